// Stand-in for the order-management server's API: a log category over java.util.logging.
package com.pelmevel.yfc.log;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.logging.Level;
import java.util.logging.Logger;

public class YFCLogCategory {
    private final Logger logger;
    private final ThreadLocal<Deque<Long>> timers = ThreadLocal.withInitial(ArrayDeque::new);

    private YFCLogCategory(Logger logger) {
        this.logger = logger;
    }

    public static YFCLogCategory instance(Class<?> owner) {
        return new YFCLogCategory(Logger.getLogger(owner.getName()));
    }

    public void debug(String message) {
        logger.fine(message);
    }

    public void verbose(String message) {
        logger.finer(message);
    }

    public void warn(String message) {
        logger.warning(message);
    }

    public void log(YFCLogLevel level, String message) {
        logger.log(level.level, message);
    }

    public boolean isVerboseEnabled() {
        return logger.isLoggable(Level.FINER);
    }

    public void beginTimer(String name) {
        timers.get().push(System.nanoTime());
        verbose(name);
    }

    /** Logs the time since the latest open beginTimer. */
    public void endTimer(String name) {
        Long start = timers.get().poll();
        verbose(start == null ? name : name + " " + (System.nanoTime() - start) / 1_000_000 + " ms");
    }
}
