package com.pelmevel.ibmjda.business.integration.interfaces;

import com.pelmevel.shared.ycp.YFSContext;

import java.util.Properties;

/**
 * A value-map handler: the server hands it a context and its properties, calls initialize() once,
 * then looks values up by map name and key, or keys by map name and value.
 */
public interface IBMJDAMappingHandler
{
    /**
     * Called before initialize().
     */
    void setContext(YFSContext context);

    void setProperties(Properties props);

    void initialize() throws Exception;

    String getMapValue(String orgName, String mapName, String mapKey);

    /**
     * Reverse lookup: gives the key whose value in the named map equals mapValue.
     */
    String getValueForMapKey(String orgName, String mapName, String mapValue);
}
