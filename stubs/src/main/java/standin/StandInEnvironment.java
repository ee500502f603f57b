// A plain stand-in for the order-management server, which is not rebuilt here. It keeps the
// server's records (the child elements of the root of one XML document), the templates set on
// it and every API call made through it, and answers those calls: a get...List API returns a copy
// of every record named like the input's root whose attributes include each non-empty attribute
// of the input's root with the same value (an empty one is no criterion); every other API answers
// its input. Templates do not filter.
package standin;

import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfs.japi.YFSEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class StandInEnvironment implements YFSEnvironment, YFCDBContext {
    /** One API call: its name and its input. */
    public record Call(String apiName, Document input) {
    }

    private final List<Element> records = new ArrayList<Element>();
    private final Map<String, Object> templates = new HashMap<String, Object>();
    private final List<Call> calls = new ArrayList<Call>();

    /** records may be null: no records. */
    public StandInEnvironment(Document records) {
        if (records != null) {
            for (Node n = records.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    this.records.add((Element) n);
                }
            }
        }
    }

    @Override
    public void setApiTemplate(String apiName, Document template) {
        templates.put(apiName, template);
    }

    @Override
    public void setApiTemplate(String apiName, String templateName) {
        templates.put(apiName, templateName);
    }

    @Override
    public void clearApiTemplate(String apiName) {
        templates.remove(apiName);
    }

    public List<Call> getCalls() {
        return calls;
    }

    /** The records of that name that have each of these attributes with the same value. */
    public List<Element> getRecords(String name, Map<String, String> attributes) {
        List<Element> found = new ArrayList<Element>();
        for (Element record : records) {
            if (record.getNodeName().equals(name) && hasAttributes(record, attributes)) {
                found.add(record);
            }
        }
        return found;
    }

    public Document invoke(String apiName, Document input) {
        calls.add(new Call(apiName, input));
        if (!apiName.startsWith("get") || !apiName.endsWith("List")) {
            return input;
        }
        Document answer = YFCDocument.createDocument(apiName.substring(3)).getDocument();
        Element query = input.getDocumentElement();
        Map<String, String> attributes = new HashMap<String, String>();
        NamedNodeMap queryAttributes = query.getAttributes();
        for (int i = 0; i < queryAttributes.getLength(); i++) {
            if (!queryAttributes.item(i).getNodeValue().isEmpty()) {
                attributes.put(queryAttributes.item(i).getNodeName(), queryAttributes.item(i).getNodeValue());
            }
        }
        for (Element record : getRecords(query.getNodeName(), attributes)) {
            answer.getDocumentElement().appendChild(answer.importNode(record, true));
        }
        return answer;
    }

    private static boolean hasAttributes(Element record, Map<String, String> attributes) {
        for (Map.Entry<String, String> attribute : attributes.entrySet()) {
            if (!record.hasAttribute(attribute.getKey()) || !record.getAttribute(attribute.getKey()).equals(attribute.getValue())) {
                return false;
            }
        }
        return true;
    }
}
