/*
 * Each test passes env() a document whose children are the stored records, then uses calls() and
 * input() to learn which APIs the code under test invoked, in what order and with which document.
 */
package com.pelmevel.ibmjda.business.integration;

import com.pelmevel.yfc.dom.YFCDocument;

import java.util.stream.Collectors;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import standin.StandInEnvironment;

/** Test helpers: XML from a string, XPath on a result or a node of it, and the API calls an environment saw. */
final class Xml {
    private Xml() {
    }

    static Document doc(String xml) {
        return YFCDocument.getDocumentFor(xml).getDocument();
    }

    static StandInEnvironment env(String records) {
        return new StandInEnvironment(doc(records));
    }

    /**
     * Gives the string value, so a path matching nothing yields an empty string and count() a
     * whole number such as 2.
     */
    static String xpath(Object node, String expression) throws Exception {
        return XPathFactory.newInstance().newXPath().evaluate(expression, node);
    }

    /**
     * First match in document order, or null when none.
     */
    static Node node(Object context, String expression) throws Exception {
        return (Node) XPathFactory.newInstance().newXPath().evaluate(expression, context, XPathConstants.NODE);
    }

    /**
     * API names in call order, comma-joined; an environment never called gives an empty string.
     */
    static String calls(StandInEnvironment env) {
        return env.getCalls().stream().map(StandInEnvironment.Call::apiName).collect(Collectors.joining(","));
    }

    /**
     * Input of the first call to that API; throws NoSuchElementException when it was never called.
     */
    static Document input(StandInEnvironment env, String apiName) {
        return env.getCalls().stream().filter(c -> c.apiName().equals(apiName)).findFirst().orElseThrow().input();
    }
}
