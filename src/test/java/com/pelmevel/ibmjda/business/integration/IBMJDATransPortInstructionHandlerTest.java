/*
 * Checks how IBMJDATransPortInstructionHandler turns a Load's shipments into shipment APIs sent
 * together in one multiApi call. handleCreateCancel maps HostAction ADD to createShipment and
 * CANCEL to changeShipment, per shipment, and does nothing for CHANGE. handleChange first reads
 * the manifest's stored shipments. It then deletes stored shipments the load no longer lists,
 * recreates the ones it keeps and creates new ones.
 */
package com.pelmevel.ibmjda.business.integration;

import static com.pelmevel.ibmjda.business.integration.Xml.calls;
import static com.pelmevel.ibmjda.business.integration.Xml.doc;
import static com.pelmevel.ibmjda.business.integration.Xml.env;
import static com.pelmevel.ibmjda.business.integration.Xml.input;
import static com.pelmevel.ibmjda.business.integration.Xml.xpath;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import standin.StandInEnvironment;

class IBMJDATransPortInstructionHandlerTest {
    /**
     * Every shipment built here is on manifest L1 of seller E, so only ShipmentNo and ShipNode
     * tell them apart.
     */
    private static Document load(String hostAction, String shipments) {
        return doc("<Load ManifestNo=\"L1\" HostAction=\"" + hostAction + "\">" + shipments + "</Load>");
    }

    private static String shipment(String shipmentNo, String shipNode) {
        return "<Shipment ShipmentNo=\"" + shipmentNo + "\" ManifestNo=\"L1\" SellerOrganizationCode=\"E\" ShipNode=\"" + shipNode + "\"/>";
    }

    @Test
    void addCreatesAndCancelChangesEveryShipmentInOneMultiApi() throws Exception {
        StandInEnvironment env = env("<R/>");
        IBMJDATransPortInstructionHandler handler = new IBMJDATransPortInstructionHandler();
        Document add = load("ADD", shipment("S1", "N") + shipment("S2", "N"));
        // Shipments become APIs in document order: the second createShipment carries S2.
        assertSame(add, handler.handleCreateCancel(env, add));
        assertEquals("createShipment,createShipment", xpath(input(env, "multiApi"), "concat(/MultiApi/API[1]/@Name,',',/MultiApi/API[2]/@Name)"));
        assertEquals("S2", xpath(input(env, "multiApi"), "/MultiApi/API[2]/Input/Shipment/@ShipmentNo"));

        env = env("<R/>");
        handler.handleCreateCancel(env, load("CANCEL", shipment("S1", "N") + shipment("S2", "N")));
        // CANCEL wraps each shipment in a changeShipment input; the Action it sets is not asserted
        // here.
        assertEquals("2", xpath(input(env, "multiApi"), "count(/MultiApi/API[@Name='changeShipment']/Input/Shipment)"));

        env = env("<R/>");
        // handleCreateCancel makes no call at all for CHANGE.
        handler.handleCreateCancel(env, load("CHANGE", shipment("S1", "N")));
        assertEquals("", calls(env));
    }

    @Test
    void changeRecreatesStoredShipmentsCreatesNewOnesAndDeletesMissingOnes() throws Exception {
        // Stored S1 sits on node OLD and S2 on N2; the load keeps S1, now on NEW, drops S2 and
        // adds S3.
        StandInEnvironment env = env("<R>" + shipment("S1", "OLD") + shipment("S2", "N2") + "</R>");
        Document in = load("CHANGE", shipment("S1", "NEW") + shipment("S3", "N"));
        assertSame(in, new IBMJDATransPortInstructionHandler().handleChange(env, in));
        assertEquals("getShipmentList,multiApi", calls(env));
        Document multi = input(env, "multiApi");
        // Four APIs: delete and recreate S1, create S3, delete S2.
        assertEquals("4", xpath(multi, "count(/MultiApi/API)"));
        String s1 = "/MultiApi/API[Input/Shipment/@ShipmentNo='S1']";
        // S1's first API is a changeShipment delete carrying the incoming ShipNode NEW, not the
        // stored OLD, followed by a createShipment on NEW, so for a kept shipment the delete
        // precedes the create.
        assertEquals("changeShipment,Delete,NEW;createShipment,NEW", xpath(multi, "concat(" + s1 + "[1]/@Name,',',"
                + s1 + "[1]/Input/Shipment/@Action,',',"+ s1 + "[1]/Input/Shipment/@ShipNode,';',"
                + s1 + "[2]/@Name,',',"+ s1 + "[2]/Input/Shipment/@ShipNode)"));
        assertEquals("createShipment", xpath(multi, "/MultiApi/API[Input/Shipment/@ShipmentNo='S3']/@Name"));
        // S2, absent from the load, is deleted from its stored copy and so keeps node N2.
        assertEquals("changeShipment,Delete,N2", xpath(multi, "concat(/MultiApi/API[Input/Shipment/@ShipmentNo='S2']/@Name,',',"
                + "//Shipment[@ShipmentNo='S2']/@Action,',',//Shipment[@ShipmentNo='S2']/@ShipNode)"));

        StandInEnvironment none = env("<R/>");
        // Nothing stored and no shipments sent gives only the lookup, without an empty multiApi.
        new IBMJDATransPortInstructionHandler().handleChange(none, load("CHANGE", ""));
        assertEquals("getShipmentList", calls(none));
    }

    @Test
    void changeOfALoadWithoutManifestNoDeletesNoStoredShipment() throws Exception {
        StandInEnvironment env = env("<R>" + shipment("S1", "N") + "<Shipment ShipmentNo=\"S2\" ManifestNo=\"L2\"/></R>");
        // With no ManifestNo on the Load, getShipmentList is not called: S1 is created though it
        // is stored, and neither it nor S2 on L2 is deleted.
        new IBMJDATransPortInstructionHandler().handleChange(env, doc("<Load HostAction=\"CHANGE\">" + shipment("S1", "N") + "</Load>"));
        assertEquals("multiApi", calls(env));
        assertEquals("1 createShipment", xpath(input(env, "multiApi"), "concat(count(/MultiApi/API),' ',/MultiApi/API/@Name)"));
    }
}
