// Stand-in for the order-management server's API: the environment a service is called with.
package com.pelmevel.yfs.japi;

import org.w3c.dom.Document;

public interface YFSEnvironment {
    void setApiTemplate(String apiName, Document template);

    void setApiTemplate(String apiName, String templateName);

    void clearApiTemplate(String apiName);
}
