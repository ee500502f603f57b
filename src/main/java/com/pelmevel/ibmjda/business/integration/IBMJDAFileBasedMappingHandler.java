/*
 * Loads named key/value maps from the XML file named by the "valueMapXML" property and answers
 * forward and reverse lookups on them. setProperties must run before initialize, which parses the
 * file and fills _valueMaps. The two lookup methods then only read that map and return an empty
 * string when nothing matches. The orgName argument is only logged and does not choose a map.
 */
package com.pelmevel.ibmjda.business.integration;

import com.pelmevel.ibmjda.business.integration.interfaces.IBMJDAMappingHandler;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNodeList;
import com.pelmevel.yfc.log.YFCLogCategory;

import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class IBMJDAFileBasedMappingHandler
implements IBMJDAMappingHandler
{
    private static final String KEY = "key";
    private static final String MAP_OBJECT_KEY = "name";
    private static YFCLogCategory cat = YFCLogCategory.instance(IBMJDAFileBasedMappingHandler.class);
    private YFSContext _context;
    private Properties _properties;
    /**
     * The outer key is each mm:Map element's name attribute; the inner map goes from each child's
     * key attribute to that child's node value.
     */
    private Map<String, Map<String, String>> _valueMaps;
    private static final String _VALUEMAPSFILE = "valueMapXML";
    private static final String ELEMENT_TAG = "mm:Map";
    
    public IBMJDAFileBasedMappingHandler() {
        this._valueMaps = new HashMap<String, Map<String, String>>();
    }
    
    @Override
    public void setContext(final YFSContext context) {
        this._context = context;
    }
    
    @Override
    public void setProperties(final Properties props) {
        this._properties = props;
    }
    
    @Override
    public void initialize() throws Exception {
        cat.beginTimer("IBMJDAFileBasedMappingHandler.initialize");
        // The property must be set, as a null file name fails at trim before any file is opened.
        String filename = this._properties.getProperty(_VALUEMAPSFILE);
        filename = filename.trim();
        cat.verbose("populating valueMaps object from : " + filename);
        final YFCDocument doc;
        // Try-with-resources closes the stream once parsing ends, also when parse throws.
        try (final FileInputStream is = new FileInputStream(filename)) {
            doc = YFCDocument.parse(is);
        }
        final YFCElement root = doc.getDocumentElement();
        final YFCNodeList<YFCElement> mapElems = root.getElementsByTagName(ELEMENT_TAG);
        for (final YFCElement mapElem : mapElems) {
            final String mapName = mapElem.getAttribute(MAP_OBJECT_KEY);
            Map<String, String> mapData = new HashMap<String, String>();
            // Map elements that share a name are merged into one inner map. For two mm:Map
            // name="A" elements, the first with a child of key "x" and value 1 and the second with
            // key "x" and value 2, the result holds A: x to 2.
            if (!this._valueMaps.containsKey(mapName)) {
                this._valueMaps.put(mapName, mapData);
            }
            else {
                mapData = this._valueMaps.get(mapName);
            }
            for (final YFCElement childElem : mapElem.getChildren()) {
                mapData.put(childElem.getAttribute(KEY), childElem.getNodeValue());
            }
        }
        cat.verbose("populated map is : ");
        // The dump walks every entry, so it runs only when verbose logging is on.
        if (cat.isVerboseEnabled()) {
            for (final Map.Entry<String, Map<String, String>> entry : this._valueMaps.entrySet()) {
                cat.verbose("Entries for Map : " + entry.getKey());
                for (final Map.Entry<String, String> subMap : entry.getValue().entrySet()) {
                    cat.verbose(subMap.getKey() + ":" + subMap.getValue());
                }
            }
        }
        cat.endTimer("IBMJDAFileBasedMappingHandler.initialize");
    }
    
    @Override
    public String getMapValue(final String orgName, final String mapName, final String mapKey) {
        String rv = "";
        cat.verbose("Retrieving: orgName '" + orgName + "' mapName '" + mapName + "' mapKey '" + mapKey + "'");
        // An absent map and an absent key both yield the empty string, as does a stored empty
        // value.
        if (this._valueMaps.containsKey(mapName)) {
            final Map<String, String> mapData = this._valueMaps.get(mapName);
            if (mapData.containsKey(mapKey)) {
                rv = mapData.get(mapKey);
            }
        }
        cat.verbose("Retrieved Value: '" + rv + "'");
        return rv;
    }
    
    @Override
    public String getValueForMapKey(final String orgName, final String mapName, final String mapValue) {
        String rv = "";
        cat.verbose("Retrieving: orgName '" + orgName + "' mapName '" + mapName + "' mapValue '" + mapValue + "'");
        if (this._valueMaps.containsKey(mapName)) {
            final Map<String, String> mapData = this._valueMaps.get(mapName);
            // Reverse lookup: first key whose value matches
            for (final Map.Entry<String, String> entry : mapData.entrySet()) {
                // HashMap order is unspecified, so when several keys hold the same value, the key
                // returned is not fixed.
                if (entry.getValue().equals(mapValue)) {
                    rv = entry.getKey();
                    break;
                }
            }
        }
        cat.verbose("Retrieved Key: '" + rv + "'");
        return rv;
    }
}
