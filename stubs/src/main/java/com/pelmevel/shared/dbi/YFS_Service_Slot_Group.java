// Stand-in for the order-management server's API: a service slot group row; only the type is used.
package com.pelmevel.shared.dbi;

public class YFS_Service_Slot_Group {
}
