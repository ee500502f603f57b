/*
 * Checks how IBMJDAWFMRMsgMassage turns a labor forecast for one location into a MultiApi
 * document. It holds one manageNodeCost per day of the time horizon, then one resource pool API
 * per measure, changeResourcePool when that pool id is stored and createResourcePool otherwise.
 * Capacity per service slot and weekday is the sum of the metrics, and each day's cost is the mean
 * laborCost of that day's metrics. The records provide stored pool DC1_RP1 and service slot group
 * G1, whose slots run 08:00 to 14:00 and 14:00 to 20:00. The refusal tests match the message of
 * each YFCException.
 */
package com.pelmevel.ibmjda.business.integration;

import static com.pelmevel.ibmjda.business.integration.Xml.doc;
import static com.pelmevel.ibmjda.business.integration.Xml.env;
import static com.pelmevel.ibmjda.business.integration.Xml.node;
import static com.pelmevel.ibmjda.business.integration.Xml.xpath;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelmevel.yfc.util.YFCException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

class IBMJDAWFMRMsgMassageTest {
    /**
     * The service slot group id is taken from this system property, set before each test and
     * cleared after it.
     */
    private static final String GROUP_ID_PROPERTY = "ibmjda.integration.apis.WfmrIntegration.serviceSlotGroupId";
    /**
     * ShipReleases feeds pool DC1_RP1 in unit RELEASE and PickItems feeds DC1_RP2 in unit UNIT.
     */
    private static final String MEASURES = "<measure>ShipReleases</measure><measure>PickItems</measure>";

    /**
     * Sets the unit of the stored pool, so a test can break its match with the incoming RELEASE.
     */
    private static String records(String rp1UnitOfMeasure) {
        return "<R><ResourcePool ResourcePoolId=\"DC1_RP1\" Node=\"DC1\" CapacityOrganizationCode=\"E\" ItemGroupCode=\"PROD\""
                + " CapacityUnitOfMeasure=\"" + rp1UnitOfMeasure + "\"/><ServiceSlotGroup ServiceSlotGroupId=\"G1\" OrganizationKey=\"E\""
                + " ItemGroupCode=\"PROD\"><ServiceSlotList><ServiceSlot StartTime=\"08:00:00\" EndTime=\"14:00:00\"/>"
                + "<ServiceSlot StartTime=\"14:00:00\" EndTime=\"20:00:00\"/></ServiceSlotList></ServiceSlotGroup></R>";
    }

    private static Document forecast(String measures, String beginDate, String endDate, String metrics) {
        return doc("<M><laborCapacity><enterprise>E</enterprise><location>DC1</location><currencyCode>USD</currencyCode>"
                + "<measures>" + measures + "</measures><timeHorizon><beginDate>" + beginDate + "</beginDate><beginTime>08:00:00</beginTime>"
                + "<endDate>" + endDate + "</endDate><endTime>20:00:00</endTime></timeHorizon>"
                + "<laborForecast>" + metrics + "</laborForecast></laborCapacity></M>");
    }

    private static String metric(String startTime, String attributes) {
        // All metrics fall in December 2026 at offset -05:00; 06T09:00:00, for example, is Sunday
        // the 6th at 09:00.
        return "<metric startTime=\"2026-12-" + startTime + "-05:00\" " + attributes + "/>";
    }

    private static Document massage(String records, Document forecast) throws Exception {
        return new IBMJDAWFMRMsgMassage().massageWFMRForecast(env(records), forecast);
    }

    private static void assertRefused(String expected, String records, Document forecast) {
        YFCException e = assertThrows(YFCException.class, () -> massage(records, forecast));
        assertTrue(e.getMessage().contains(expected), e.getMessage());
    }

    @BeforeEach
    void setGroupId() {
        System.setProperty(GROUP_ID_PROPERTY, "G1");
    }

    @AfterEach
    void clearGroupId() {
        System.clearProperty(GROUP_ID_PROPERTY);
    }

    @Test
    void forecastBecomesNodeCostsAndResourcePools() throws Exception {
        // Horizon from Sunday the 6th to Tuesday the 15th; two metrics fall on the 6th, one per
        // slot, and one on Monday the 14th in the morning slot.
        Document multi = massage(records("RELEASE"), forecast(MEASURES, "2026-12-06-05:00", "2026-12-15-05:00",
                metric("06T09:00:00", "ShipReleases=\"2\" PickItems=\"10\" laborCost=\"100\"")
                + metric("06T15:00:00", "ShipReleases=\"3\" PickItems=\"20\" laborCost=\"50\"")
                + metric("14T09:00:00", "ShipReleases=\"4\" PickItems=\"30\" laborCost=\"30\"")));
        // The 6th to the 15th inclusive is ten days, giving ten manageNodeCost APIs ahead of the
        // pool APIs.
        assertEquals("10", xpath(multi, "count(/MultiApi/API[@Name='manageNodeCost'])"));
        Node cost = node(multi, "/MultiApi/API[1]/Input/NodeCost");
        // Day one costs the mean of 100 and 50, 75.0, over a 24-hour window from the begin time,
        // 08:00 on the 6th to 08:00 on the 7th.
        assertEquals("75.0|USD|2026-12-06T08:00:00-05:00|2026-12-07T08:00:00-05:00|DC1|E", xpath(cost, "concat(@CalculatedCost,'|',"
                + "@CostCurrency,'|',@EffectiveStartDate,'|',@EffectiveEndDate,'|',@Node,'|',@OrganizationCode)"));
        // API 9 is the 14th, whose only metric costs 30.
        assertEquals("30.0", xpath(multi, "/MultiApi/API[9]/Input/NodeCost/@CalculatedCost"));

        Node rp1 = node(multi, "/MultiApi/API[11][@Name='changeResourcePool']/Input/ResourcePool[@ResourcePoolId='DC1_RP1']");
        // The stored pool is changed, not created: it keeps unit RELEASE, gets group G1 and is
        // sent with no pool attributes.
        assertEquals("RELEASE|G1|0", xpath(rp1, "concat(@CapacityUnitOfMeasure,'|',@ServiceSlotGroupId,'|',count(ResourcePoolAttributeList/*))"));
        // The horizon splits into weeks from its begin date, the 6th to the 12th and then the 13th
        // to the end date, the 15th, so the last range is cut short.
        assertEquals("2026-12-06 2026-12-12 2026-12-13 2026-12-15", xpath(rp1, "concat(.//EffectiveDateRange[1]/@EffectiveStartDate,' ',"
                + ".//EffectiveDateRange[1]/@EffectiveEndDate,' ',.//EffectiveDateRange[2]/@EffectiveStartDate,' ',"
                + ".//EffectiveDateRange[2]/@EffectiveEndDate)"));
        String slot = "concat(@StartTime,'-',@EndTime,' ',@SundayCapacity,' ',@MondayCapacity)";
        // ShipReleases 2 at 09:00 and 3 at 15:00 on Sunday fill the two slots; Monday of the first
        // week stays 0.0.
        assertEquals("08:00:00-14:00:00 2.0 0.0", xpath(node(rp1, ".//EffectiveDateRange[1]//CapacityPerSlot[1]"), slot));
        assertEquals("14:00:00-20:00:00 3.0 0.0", xpath(node(rp1, ".//EffectiveDateRange[1]//CapacityPerSlot[2]"), slot));
        // The 14th is a Monday, so its 4 lands in MondayCapacity of the second range.
        assertEquals("08:00:00-14:00:00 0.0 4.0", xpath(node(rp1, ".//EffectiveDateRange[2]//CapacityPerSlot[1]"), slot));

        // DC1_RP2 is not stored, so it is created in unit UNIT with DeliveryMethod PICK, holding
        // PickItems 10 and 30.
        Node rp2 = node(multi, "/MultiApi/API[12][@Name='createResourcePool']/Input/ResourcePool[@ResourcePoolId='DC1_RP2']");
        assertEquals("UNIT|PICK|10.0|30.0", xpath(rp2, "concat(@CapacityUnitOfMeasure,'|',.//ResourcePoolAttribute/@DeliveryMethod,'|',"
                + ".//EffectiveDateRange[1]//CapacityPerSlot[1]/@SundayCapacity,'|',.//EffectiveDateRange[2]//CapacityPerSlot[1]/@MondayCapacity)"));
    }

    @Test
    void poolIdsFollowTheDeliveryMethodWhateverTheMeasureOrder() throws Exception {
        // Pick is listed first and there are no metrics, yet both pools are still sent and keep
        // their ids by delivery method.
        Document multi = massage(records("RELEASE"), forecast("<measure>PickItems</measure><measure>ShipReleases</measure>",
                "2026-12-06-05:00", "2026-12-07-05:00", ""));
        String api = "concat(@Name,' ',Input/ResourcePool/@ResourcePoolId)";
        assertEquals("createResourcePool DC1_RP2", xpath(node(multi, "//API[Input/ResourcePool/@CapacityUnitOfMeasure='UNIT']"), api));
        assertEquals("changeResourcePool DC1_RP1", xpath(node(multi, "//API[Input/ResourcePool/@CapacityUnitOfMeasure='RELEASE']"), api));
    }

    @Test
    void metricsBeforeTheHorizonOutsideTheSlotsOrWithoutCostAreLeftOut() throws Exception {
        // Only the 6th and 7th lie in the horizon; each metric tests one exclusion rule.
        Document multi = massage(records("RELEASE"), forecast(MEASURES, "2026-12-06-05:00", "2026-12-07-05:00",
                metric("05T09:00:00", "ShipReleases=\"7\" PickItems=\"7\" laborCost=\"700\"")
                + metric("06T21:00:00", "ShipReleases=\"5\" PickItems=\"5\" laborCost=\"40\"")
                + metric("06T09:00:00", "ShipReleases=\"1\" PickItems=\"2\"")
                + metric("06T10:00:00", "ShipReleases=\"1\" PickItems=\"2\" laborCost=\"20\"")));
        // Cost is the mean of 40 and 20: the 21:00 metric counts because it lies in the 24-hour
        // window, while the Saturday one before the horizon and the one without laborCost do not.
        assertEquals("30.0", xpath(multi, "/MultiApi/API[1]/Input/NodeCost/@CalculatedCost"));
        // API 3 is DC1_RP1: 1 at 09:00 plus 1 at 10:00 gives 2.0, the costless metric included;
        // the 21:00 metric is after the last slot and Saturday's is before the horizon, so both
        // add nothing.
        assertEquals("2.0 0.0 0.0", xpath(multi, "concat(//API[3]//CapacityPerSlot[1]/@SundayCapacity,' ',"
                + "//API[3]//CapacityPerSlot[2]/@SundayCapacity,' ',//API[3]//CapacityPerSlot[1]/@SaturdayCapacity)"));
        // API 4 is DC1_RP2, summing PickItems 2 and 2.
        assertEquals("4.0", xpath(multi, "//API[4]//CapacityPerSlot[1]/@SundayCapacity"));
    }

    @Test
    void groupIdMustBeConfiguredAndStored() {
        Document in = forecast(MEASURES, "2026-12-06-05:00", "2026-12-07-05:00", "");
        // Without the property the massage is refused; with G2, which has no ServiceSlotGroup
        // record, it is refused for a missing group.
        System.clearProperty(GROUP_ID_PROPERTY);
        assertRefused("property is not configured", records("RELEASE"), in);
        System.setProperty(GROUP_ID_PROPERTY, "G2");
        assertRefused("doesn't exist in DB", records("RELEASE"), in);
    }

    @Test
    void measuresMustBeTwoDifferentDeliveryMethods() {
        // One measure, two copies of one measure, and two measures of one delivery method are each
        // refused; ShipReleases and ShipItems are both Ship.
        assertRefused("not equal two", records("RELEASE"), forecast("<measure>ShipReleases</measure>", "2026-12-06-05:00", "2026-12-07-05:00", ""));
        assertRefused("Two equal measures", records("RELEASE"),
                forecast("<measure>PickItems</measure><measure>PickItems</measure>", "2026-12-06-05:00", "2026-12-07-05:00", ""));
        assertRefused("same delivery method", records("RELEASE"),
                forecast("<measure>ShipReleases</measure><measure>ShipItems</measure>", "2026-12-06-05:00", "2026-12-07-05:00", ""));
    }

    @Test
    void horizonDatesNeedOneZoneAndStoredPoolsTheIncomingUnit() {
        // Begin and end dates must carry the same offset, and an offset must be present.
        assertRefused("different timezones", records("RELEASE"), forecast(MEASURES, "2026-12-06-05:00", "2026-12-07Z", ""));
        assertRefused("missing the timezone", records("RELEASE"), forecast(MEASURES, "2026-12-06", "2026-12-07", ""));
        // A stored DC1_RP1 in UNIT cannot take the incoming RELEASE capacity.
        assertRefused("DC1_RP1 with DeliveryMethod=Ship doesn't match", records("UNIT"),
                forecast(MEASURES, "2026-12-06-05:00", "2026-12-07-05:00", ""));
    }
}
