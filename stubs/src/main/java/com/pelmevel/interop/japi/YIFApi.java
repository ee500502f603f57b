// Stand-in for the order-management server's API: the API a service calls.
package com.pelmevel.interop.japi;

import com.pelmevel.yfs.japi.YFSEnvironment;

import org.w3c.dom.Document;

public interface YIFApi {
    Document invoke(YFSEnvironment env, String apiName, Document input) throws Exception;
}
