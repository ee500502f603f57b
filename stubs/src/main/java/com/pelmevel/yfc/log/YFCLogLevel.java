// Stand-in for the order-management server's API: a log level.
package com.pelmevel.yfc.log;

import java.util.logging.Level;

public final class YFCLogLevel {
    public static final YFCLogLevel ERROR = new YFCLogLevel(Level.SEVERE);

    final Level level;

    private YFCLogLevel(Level level) {
        this.level = level;
    }
}
