// Stand-in for the order-management server's API: reads service slot groups from the stand-in
// server's ServiceSlotGroup records.
package com.pelmevel.shared.dbclasses;

import com.pelmevel.shared.dbi.YFS_Service_Slot_Group;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCDBContext;

import org.w3c.dom.Element;

import standin.StandInEnvironment;

public final class YFS_Service_Slot_GroupDBHome {
    private static final YFS_Service_Slot_GroupDBHome INSTANCE = new YFS_Service_Slot_GroupDBHome();

    private YFS_Service_Slot_GroupDBHome() {
    }

    public static YFS_Service_Slot_GroupDBHome getInstance() {
        return INSTANCE;
    }

    /** The first group that meets every condition, else null. */
    public YFS_Service_Slot_Group selectWithWhere(YFCDBContext context, PLTQueryBuilder query) {
        for (Element record : ((StandInEnvironment) context).getRecords("ServiceSlotGroup")) {
            if (query.matches(record)) {
                return new YFS_Service_Slot_Group();
            }
        }
        return null;
    }
}
