/*
 * Checks that CheckMessageSequence lets an order or load message through only when its last-update
 * timestamp is later than the one stored for the matching records, and throws otherwise. An
 * accepted message comes back as the very same Document. Each test builds an environment over a
 * small record set, runs the check, then reads back the API calls it made. That also fixes when a
 * lookup happens: order messages are validated before getOrderList is called, while a load whose
 * date has another type skips getShipmentList entirely. On both paths, stored dates of any other
 * DateTypeId play no part in the comparison.
 */
package com.pelmevel.ibmjda.business.integration;

import static com.pelmevel.ibmjda.business.integration.Xml.calls;
import static com.pelmevel.ibmjda.business.integration.Xml.doc;
import static com.pelmevel.ibmjda.business.integration.Xml.env;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelmevel.yfc.util.YFCException;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import standin.StandInEnvironment;

class CheckMessageSequenceTest {
    /**
     * Stored order 5 was last updated at 10:00:05 at offset -05:00, that is 15:00:05 UTC; the
     * order tests send times one second either side of it.
     */
    private static final String ORDERS = "<R><Order OrderNo=\"5\"><OrderDates><OrderDate DateTypeId=\"JDA_LASTUPDATETIME_ORD\""
            + " ActualDate=\"2026-12-01T10:00:05-05:00\"/></OrderDates></Order></R>";
    /**
     * Two stored shipments on different manifests: S9 on L9 carries a far later date, so a load on
     * L1 passing at 10:00:01-05:00 shows only the shipments of the load's own manifest are
     * compared.
     */
    private static final String SHIPMENTS = "<R>" + shipment("S9", "L9", "2026-12-09T00:00:00Z")
            + shipment("S1", "L1", "2026-12-01T10:00:00-05:00") + "</R>";

    private static String shipment(String shipmentNo, String manifestNo, String actualDate) {
        return "<Shipment ShipmentNo=\"" + shipmentNo + "\" ManifestNo=\"" + manifestNo + "\"><AdditionalDates><AdditionalDate"
                + " DateTypeId=\"JDA_LASTUPDATETIME\" ActualDate=\"" + actualDate + "\"/></AdditionalDates></Shipment>";
    }

    /**
     * Order message with exactly one OrderDate; passing a type other than JDA_LASTUPDATETIME_ORD
     * drives the refusal path.
     */
    private static Document order(String orderNo, String dateType, String actualDate) {
        return doc("<Order OrderNo=\"" + orderNo + "\"><OrderDates><OrderDate DateTypeId=\"" + dateType
                + "\" ActualDate=\"" + actualDate + "\"/></OrderDates></Order>");
    }

    /**
     * Load message for manifest L1 with one AdditionalDate; its type decides whether the check
     * runs at all.
     */
    private static Document load(String dateType, String actualDate) {
        return doc("<Load ManifestNo=\"L1\"><AdditionalDates><AdditionalDate DateTypeId=\"" + dateType
                + "\" ActualDate=\"" + actualDate + "\"/></AdditionalDates></Load>");
    }

    @Test
    void orderMessageMustBeNewerThanTheStoredOrder() throws Exception {
        CheckMessageSequence check = new CheckMessageSequence();
        StandInEnvironment env = env(ORDERS);
        // An equal timestamp is refused just like an older one, so the message must be strictly
        // later.
        assertThrows(YFCException.class, () -> check.checkOrderSequence(env, order("5", "JDA_LASTUPDATETIME_ORD", "2026-12-01T10:00:05-05:00")));
        assertThrows(YFCException.class, () -> check.checkOrderSequence(env, order("5", "JDA_LASTUPDATETIME_ORD", "2026-12-01T10:00:04-05:00")));
        Document newer = order("5", "JDA_LASTUPDATETIME_ORD", "2026-12-01T10:00:06-05:00");
        // The accepted message is handed back as the same object.
        assertSame(newer, check.checkOrderSequence(env, newer));
        // Each of the three checks read the stored order with one getOrderList call, the two
        // refused ones included.
        assertEquals("getOrderList,getOrderList,getOrderList", calls(env));
        // Order 6 has no stored record, so even a 2020 date is accepted.
        Document unknown = order("6", "JDA_LASTUPDATETIME_ORD", "2020-01-01T00:00:00Z");
        assertSame(unknown, check.checkOrderSequence(env, unknown));
    }

    @Test
    void orderMessageWithoutTheLastUpdateDateIsRefused() {
        CheckMessageSequence check = new CheckMessageSequence();
        StandInEnvironment env = env(ORDERS);
        // An order with no OrderDates at all is refused with its own message.
        YFCException noDate = assertThrows(YFCException.class, () -> check.checkOrderSequence(env, doc("<Order OrderNo=\"5\"/>")));
        assertTrue(noDate.getMessage().contains("Last Modified Date not found"), noDate.getMessage());
        YFCException otherType = assertThrows(YFCException.class,
                () -> check.checkOrderSequence(env, order("5", "OTHER", "2026-12-09T00:00:00Z")));
        assertTrue(otherType.getMessage().contains("DateTypeId is not JDA_LASTUPDATETIME_ORD"), otherType.getMessage());
        // Both refusals come before any API call.
        assertEquals("", calls(env));
    }

    @Test
    void loadMessageMustBeNewerThanTheStoredShipmentsOfItsManifest() throws Exception {
        CheckMessageSequence check = new CheckMessageSequence();
        StandInEnvironment env = env(SHIPMENTS);
        // 09:59:59 is one second before S1's stored 10:00:00-05:00; only Exception is asserted on
        // this path, not YFCException.
        assertThrows(Exception.class, () -> check.checkLoadSequence(env, load("JDA_LASTUPDATETIME", "2026-12-01T09:59:59-05:00")));
        Document newer = load("JDA_LASTUPDATETIME", "2026-12-01T10:00:01-05:00");
        assertSame(newer, check.checkLoadSequence(env, newer));
        assertEquals("getShipmentList,getShipmentList", calls(env));
        // Unlike an order, a load whose date has another type passes unchecked, with no further
        // getShipmentList call, despite a year-2000 date.
        Document otherType = load("OTHER", "2000-01-01T00:00:00Z");
        assertSame(otherType, check.checkLoadSequence(env, otherType));
        assertEquals(2, env.getCalls().size());
    }

    @Test
    void eachStoredRecordIsComparedByItsOwnLastUpdateDate() throws Exception {
        CheckMessageSequence check = new CheckMessageSequence();
        // Order 7 lists an OTHER date later than any message ahead of its last-update date; order
        // 8 has no dates at all.
        StandInEnvironment orders = env("<R><Order OrderNo=\"7\"><OrderDates><OrderDate DateTypeId=\"OTHER\" ActualDate=\"2030-01-01T00:00:00Z\"/>"
                + "<OrderDate DateTypeId=\"JDA_LASTUPDATETIME_ORD\" ActualDate=\"2026-12-01T10:00:05-05:00\"/></OrderDates></Order>"
                + "<Order OrderNo=\"8\"/></R>");
        Document newer = order("7", "JDA_LASTUPDATETIME_ORD", "2026-12-01T10:00:06-05:00");
        // Passing at 10:00:06 shows the 2030 OTHER date is not the one compared.
        assertSame(newer, check.checkOrderSequence(orders, newer));
        Document undated = order("8", "JDA_LASTUPDATETIME_ORD", "2026-12-01T10:00:06-05:00");
        // A stored order without a last-update date does not block the message.
        assertSame(undated, check.checkOrderSequence(orders, undated));

        StandInEnvironment shipments = env("<R><Shipment ShipmentNo=\"S2\" ManifestNo=\"L1\"><AdditionalDates><AdditionalDate DateTypeId=\"OTHER\""
                + " ActualDate=\"2020-01-01T00:00:00Z\"/><AdditionalDate DateTypeId=\"JDA_LASTUPDATETIME\" ActualDate=\"2026-12-05T00:00:00Z\"/>"
                + "</AdditionalDates></Shipment>" + shipment("S1", "L1", "2026-12-01T10:00:00-05:00") + "</R>");
        // S2 on L1 was last updated on 2026-12-05 UTC; 10:00:01-05:00 on 2026-12-01 beats S1 but
        // not S2, so every shipment of the manifest must be older, each judged by its
        // JDA_LASTUPDATETIME date rather than its first date.
        assertThrows(Exception.class, () -> check.checkLoadSequence(shipments, load("JDA_LASTUPDATETIME", "2026-12-01T10:00:01-05:00")));
    }
}
