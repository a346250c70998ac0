package com.dalralix.dds2.greed.util;

import org.slf4j.Logger;

/**
 * Notifications written to a log, where no window shows them.
 */
public class LoggerNotificationUtils implements INotificationUtils {
    private final Logger logger;

    public LoggerNotificationUtils(Logger logger) {
        this.logger = logger;
    }

    @Override
    public void postErrorMessage(String message, boolean showOnce) {
        logger.error(message);
    }

    @Override
    public void postErrorMessage(String message, Throwable t, boolean showOnce) {
        logger.error(message, t);
    }

    @Override
    public void postWarningMessage(String message) {
        logger.warn(message);
    }
}
