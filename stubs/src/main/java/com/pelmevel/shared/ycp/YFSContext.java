// Stand-in for the order-management server's API: the context handed to a value-map handler;
// only the type is used.
package com.pelmevel.shared.ycp;

public class YFSContext {
}
