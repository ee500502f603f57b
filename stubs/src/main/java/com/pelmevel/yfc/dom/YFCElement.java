// Stand-in for the order-management server's API: an XML element over org.w3c.dom.
package com.pelmevel.yfc.dom;

import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.date.YTime;
import com.pelmevel.yfc.date.YTimestamp;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class YFCElement {
    final Element element;

    YFCElement(Element element) {
        this.element = element;
    }

    /** Null when the attribute is absent. */
    public String getAttribute(String name) {
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }

    public YTimestamp getYTimestampAttribute(String name) {
        String value = getAttribute(name);
        return value == null ? null : YTimestamp.newTimestamp(value);
    }

    public void setAttribute(String name, String value) {
        element.setAttribute(name, value);
    }

    public void setAttribute(String name, double value) {
        element.setAttribute(name, String.valueOf(value));
    }

    public void setAttribute(String name, YDate value) {
        element.setAttribute(name, value.toString());
    }

    public void setAttribute(String name, YTime value) {
        element.setAttribute(name, value.toString());
    }

    public void setAttribute(String name, YTimestamp value) {
        element.setAttribute(name, value.toString());
    }

    /** The first child element of that name, or null. */
    public YFCElement getChildElement(String name) {
        for (YFCElement child : getChildren()) {
            if (child.getNodeName().equals(name)) {
                return child;
            }
        }
        return null;
    }

    public YFCNodeList<YFCElement> getChildren() {
        return getChildren(null);
    }

    /** Child elements only; all of them when name is null. */
    public YFCNodeList<YFCElement> getChildren(String name) {
        YFCNodeList<YFCElement> children = new YFCNodeList<YFCElement>();
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (name == null || n.getNodeName().equals(name))) {
                children.add(new YFCElement((Element) n));
            }
        }
        return children;
    }

    public YFCElement createChild(String name) {
        return new YFCElement((Element) element.appendChild(element.getOwnerDocument().createElement(name)));
    }

    public void appendChild(YFCElement child) {
        element.appendChild(child.element);
    }

    public YFCNodeList<YFCElement> getElementsByTagName(String name) {
        return YFCNodeList.of(element.getElementsByTagName(name));
    }

    public String getNodeName() {
        return element.getNodeName();
    }

    /** The element's text. */
    public String getNodeValue() {
        return element.getTextContent();
    }

    public boolean hasChildNodes() {
        return element.hasChildNodes();
    }

    /** The element's XML. */
    public String getString() {
        return YFCDocument.serialize(element);
    }
}
