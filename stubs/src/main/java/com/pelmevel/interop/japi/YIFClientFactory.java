// Stand-in for the order-management server's API: hands out the API of the stand-in server,
// which answers from the records of the environment it is called with.
package com.pelmevel.interop.japi;

import standin.StandInEnvironment;

public final class YIFClientFactory {
    private static final YIFClientFactory INSTANCE = new YIFClientFactory();

    private YIFClientFactory() {
    }

    public static YIFClientFactory getInstance() {
        return INSTANCE;
    }

    public YIFApi getApi() {
        return (env, apiName, input) -> ((StandInEnvironment) env).invoke(apiName, input);
    }
}
