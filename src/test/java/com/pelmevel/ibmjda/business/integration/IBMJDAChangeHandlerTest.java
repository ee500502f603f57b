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

class IBMJDAChangeHandlerTest {
    private static final String STORED = "<R><Order OrderNo=\"5\" EnterpriseCode=\"E\"><OrderLines>"
            + "<OrderLine PrimeLineNo=\"1\"><Item ItemID=\"A\"/></OrderLine><OrderLine PrimeLineNo=\"2\"><Item ItemID=\"B\"/></OrderLine>"
            + "<OrderLine PrimeLineNo=\"3\"><Item ItemID=\"C\"/></OrderLine></OrderLines></Order></R>";

    private static Document order(String orderNo, String lines) {
        // Each message carries an OrderDate of type JDA_LASTUPDATETIME_ORD without ActualDate,
        // which the changeOrder input keeps.
        return doc("<Order OrderNo=\"" + orderNo + "\" EnterpriseCode=\"E\"><OrderDates><OrderDate DateTypeId=\"JDA_LASTUPDATETIME_ORD\"/>"
                + "</OrderDates><OrderLines>" + lines + "</OrderLines></Order>");
    }

    private static String line(String primeLineNo, String item) {
        return "<OrderLine PrimeLineNo=\"" + primeLineNo + "\"><Item ItemID=\"" + item + "\"/></OrderLine>";
    }

    @Test
    void storedOrderLinesAreDeletedOrChangedAndAnUnknownOrderIsCreated() throws Exception {
        StandInEnvironment env = env(STORED);
        // Against the stored lines: 1 is unchanged, 2 switches item B to X, 3 is dropped and 4 is
        // new; the call order is getOrderList, then deleteOrder before changeOrder.
        Document in = order("5", line("1", "A") + line("2", "X") + line("4", "D"));
        assertSame(in, new IBMJDAChangeHandler().handleChangeOrder(env, in));
        assertEquals("getOrderList,deleteOrder,changeOrder", calls(env));
        Document delete = input(env, "deleteOrder");
        assertEquals("2", xpath(delete, "count(//OrderLine)"));
        assertEquals("B", xpath(delete, "//OrderLine[@PrimeLineNo='2']/Item/@ItemID"));
        assertEquals("DELETE", xpath(delete, "//OrderLine[@PrimeLineNo='3']/@Action"));
        Document change = input(env, "changeOrder");
        assertEquals("3", xpath(change, "count(//OrderLine)"));
        assertEquals("X", xpath(change, "//OrderLine[@PrimeLineNo='2']/Item/@ItemID"));
        assertEquals("1", xpath(change, "count(//OrderLine[@PrimeLineNo='4'])"));
        assertEquals("Modify|Y|0006|JDA_LASTUPDATETIME_ORD", xpath(change, "concat(/Order/@Action,'|',/Order/@Override,'|',"
                + "/Order/@DocumentType,'|',/Order/OrderDates/OrderDate/@DateTypeId)"));

        // With no stored order, the input object itself is passed to createOrder.
        StandInEnvironment empty = env("<R/>");
        Document unknown = order("6", line("1", "A"));
        new IBMJDAChangeHandler().handleChangeOrder(empty, unknown);
        assertEquals("getOrderList,createOrder", calls(empty));
        assertSame(unknown, input(empty, "createOrder"));
    }

    @Test
    void noDeleteWhenEveryStoredLineIsKept() throws Exception {
        StandInEnvironment env = env(STORED);
        // Same prime line numbers and items as stored, so deleteOrder is skipped.
        new IBMJDAChangeHandler().handleChangeOrder(env, order("5", line("1", "A") + line("2", "B") + line("3", "C")));
        assertEquals("getOrderList,changeOrder", calls(env));
    }

    @Test
    void inputWithoutDatesOrLinesAndNewLinesWithoutPrimeLineNo() throws Exception {
        StandInEnvironment env = env(STORED);
        // Lines without PrimeLineNo match no stored line and are sent as new ones; the input has
        // no OrderDates and the change adds none.
        new IBMJDAChangeHandler().handleChangeOrder(env, doc("<Order OrderNo=\"5\" EnterpriseCode=\"E\"><OrderLines>" + line("1", "A")
                + line("2", "B") + line("3", "C") + "<OrderLine><Item ItemID=\"N1\"/></OrderLine><OrderLine><Item ItemID=\"N2\"/></OrderLine>"
                + "</OrderLines></Order>"));
        assertEquals("getOrderList,changeOrder", calls(env));
        assertEquals("5|1|1|0", xpath(input(env, "changeOrder"), "concat(count(//OrderLine),'|',count(//Item[@ItemID='N1']),'|',"
                + "count(//Item[@ItemID='N2']),'|',count(//OrderDates))"));

        StandInEnvironment headerOnly = env(STORED);
        // A message with dates but no OrderLines ends after the lookup, with neither deleteOrder
        // nor changeOrder.
        Document dates = doc("<Order OrderNo=\"5\" EnterpriseCode=\"E\"><OrderDates><OrderDate DateTypeId=\"JDA_LASTUPDATETIME_ORD\"/></OrderDates></Order>");
        assertSame(dates, new IBMJDAChangeHandler().handleChangeOrder(headerOnly, dates));
        assertEquals("getOrderList", calls(headerOnly));
    }
}
