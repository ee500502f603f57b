// Stand-in for the order-management server's API: a database context.
package com.pelmevel.yfc.dblayer;

public interface YFCDBContext {
}
