// Stand-in for the order-management server's API: a list of nodes.
package com.pelmevel.yfc.dom;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class YFCNodeList<T> implements Iterable<T> {
    private final List<T> items = new ArrayList<T>();

    YFCNodeList() {
    }

    static YFCNodeList<YFCElement> of(NodeList nodes) {
        YFCNodeList<YFCElement> list = new YFCNodeList<YFCElement>();
        for (int i = 0; i < nodes.getLength(); i++) {
            list.add(new YFCElement((Element) nodes.item(i)));
        }
        return list;
    }

    void add(T item) {
        items.add(item);
    }

    /** Null past the end. */
    public T item(int index) {
        return index < items.size() ? items.get(index) : null;
    }

    public int getLength() {
        return items.size();
    }

    public int getTotalCount() {
        return items.size();
    }

    @Override
    public Iterator<T> iterator() {
        return items.iterator();
    }
}
