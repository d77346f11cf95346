// Stand-in for the host portal's logger: hands on to java.util.logging.
package com.axemble.vdoc.sdk.utils;

import java.util.logging.Level;

public class Logger {

    private final java.util.logging.Logger logger;

    private Logger(Class<?> type) {
        logger = java.util.logging.Logger.getLogger(type.getName());
    }

    public static Logger getLogger(Class<?> type) {
        return new Logger(type);
    }

    public void error(Object message) {
        logger.severe(String.valueOf(message));
    }

    public void error(String message, Throwable e) {
        logger.log(Level.SEVERE, message, e);
    }
}
