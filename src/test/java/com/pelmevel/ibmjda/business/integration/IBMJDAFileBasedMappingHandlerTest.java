/*
 * Checks that IBMJDAFileBasedMappingHandler answers lookups in both directions from the value-map
 * XML file named by the valueMapXML property, once setContext, setProperties and initialize have
 * run.
 */
package com.pelmevel.ibmjda.business.integration;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelmevel.ibmjda.business.integration.interfaces.IBMJDAMappingHandler;
import com.pelmevel.shared.ycp.YFSContext;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IBMJDAFileBasedMappingHandlerTest {
    @Test
    void looksUpValuesAndKeysOfANamedMap(@TempDir Path dir) throws Exception {
        // Elements carry a namespace prefix, and the UOM map is split over two Map elements with
        // an Other map between them.
        Path file = Files.writeString(dir.resolve("maps.xml"), "<mm:Maps xmlns:mm=\"urn:m\"><mm:Map name=\"UOM\">"
                + "<mm:Entry key=\"EA\">EACH</mm:Entry></mm:Map><mm:Map name=\"Other\"><mm:Entry key=\"X\">Y</mm:Entry></mm:Map>"
                + "<mm:Map name=\"UOM\"><mm:Entry key=\"CS\">CASE</mm:Entry></mm:Map></mm:Maps>");
        Properties properties = new Properties();
        // The path is padded with spaces, and initialize still finds the file.
        properties.setProperty("valueMapXML", " " + file + " ");
        IBMJDAMappingHandler handler = new IBMJDAFileBasedMappingHandler();
        handler.setContext(new YFSContext());
        handler.setProperties(properties);
        handler.initialize();
        assertEquals("EACH", handler.getMapValue(null, "UOM", "EA"));
        // CS comes from the second UOM element, so same-named maps are searched together; the
        // organization name, null or ORG, does not change the answer.
        assertEquals("CASE", handler.getMapValue("ORG", "UOM", "CS"));
        assertEquals("CS", handler.getValueForMapKey(null, "UOM", "CASE"));
        // A miss gives an empty string, not null, whether the key belongs to another map, the
        // value is absent or the map does not exist.
        assertEquals("", handler.getMapValue(null, "UOM", "X"));
        assertEquals("", handler.getValueForMapKey(null, "UOM", "Y"));
        assertEquals("", handler.getMapValue(null, "Missing", "EA"));
    }
}
