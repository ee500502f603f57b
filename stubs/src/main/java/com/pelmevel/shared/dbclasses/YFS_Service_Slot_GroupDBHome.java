// Stand-in for the order-management server's API: reads service slot groups from the stand-in
// server's ServiceSlotGroup records.
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Service_Slot_Group;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCDBContext;

import standin.StandInEnvironment;

public final class YFS_Service_Slot_GroupDBHome {
    private static final YFS_Service_Slot_GroupDBHome INSTANCE = new YFS_Service_Slot_GroupDBHome();

    private YFS_Service_Slot_GroupDBHome() {
    }

    public static YFS_Service_Slot_GroupDBHome getInstance() {
        return INSTANCE;
    }

    /** A group when a ServiceSlotGroup record meets every condition, else null. */
    public YFS_Service_Slot_Group selectWithWhere(YFCDBContext context, PLTQueryBuilder query) {
        if (!((StandInEnvironment) context).getRecords("ServiceSlotGroup", query.getConditions()).isEmpty()) {
            return new YFS_Service_Slot_Group();
        }
        return null;
    }
}
