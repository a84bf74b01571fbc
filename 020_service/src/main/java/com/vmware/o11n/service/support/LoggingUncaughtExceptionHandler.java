package com.vmware.o11n.service.support;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs the exceptions that end a thread.
 */
public class LoggingUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final Logger log = LoggerFactory.getLogger(LoggingUncaughtExceptionHandler.class);

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Logs at error level with the thread name and the full stack trace; the thread still
        // ends.
        log.error("Uncaught exception in thread '" + t.getName() + "'", e);
    }
}
