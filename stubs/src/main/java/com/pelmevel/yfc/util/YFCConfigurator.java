// Stand-in for the order-management server's API: the server's settings.
package com.pelmevel.yfc.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

public final class YFCConfigurator {
    private static final YFCConfigurator INSTANCE = new YFCConfigurator();
    private final Properties properties = new Properties();

    private YFCConfigurator() {
        try (InputStream in = YFCConfigurator.class.getResourceAsStream("/integration.properties")) {
            if (in != null) {
                properties.load(in);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static YFCConfigurator getInstance() {
        return INSTANCE;
    }

    /** A JVM system property of that name if set, else integration.properties on the classpath, else null. */
    public String getProperty(String name) {
        return System.getProperty(name, properties.getProperty(name));
    }
}
