// Stand-in for the order-management server's API: an XML document over org.w3c.dom.
package com.pelmevel.yfc.dom;

import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class YFCDocument {
    private final Document document;

    private YFCDocument(Document document) {
        this.document = document;
    }

    /** Wraps the same DOM, no copy. */
    public static YFCDocument getDocumentFor(Document document) {
        return new YFCDocument(document);
    }

    public static YFCDocument getDocumentFor(String xml) {
        return parse(new InputSource(new StringReader(xml)));
    }

    public static YFCDocument parse(InputStream in) {
        return parse(new InputSource(in));
    }

    private static YFCDocument parse(InputSource source) {
        try {
            return new YFCDocument(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(source));
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot parse XML: " + e.getMessage(), e);
        }
    }

    public static YFCDocument createDocument(String rootName) {
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            document.appendChild(document.createElement(rootName));
            return new YFCDocument(document);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public Document getDocument() {
        return document;
    }

    public YFCElement getDocumentElement() {
        return new YFCElement(document.getDocumentElement());
    }

    public YFCNodeList<YFCElement> getElementsByTagName(String name) {
        return YFCNodeList.of(document.getElementsByTagName(name));
    }

    public YFCElement importNode(YFCElement element, boolean deep) {
        return new YFCElement((Element) document.importNode(element.element, deep));
    }

    @Override
    public String toString() {
        return serialize(document);
    }

    static String serialize(Node node) {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter out = new StringWriter();
            transformer.transform(new DOMSource(node), new StreamResult(out));
            return out.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
