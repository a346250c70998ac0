/*
 * Error, warning and info notifications go straight to the matching level of the logger given at
 * construction. A remote-log message looks up the platform's remote log afresh on each call, so a
 * remote log set after this object was built is picked up without rebuilding it.
 */
package com.dalralix.dds2.greed.util;

import com.dalralix.dds2.greed.remotelog.AlsMessageBean;
import com.dalralix.dds2.greed.remotelog.IRemoteLog;
import com.dalralix.dds2.greed.service.PlatformServiceProvider;

import org.slf4j.Logger;

/**
 * Notifications written to a log, where no window shows them; messages for the remote log go to
 * the platform's remote log once the client has set it.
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

    @Override
    public void postInfoMessage(String message) {
        logger.info(message);
    }

    @Override
    public void postMessage(AlsMessageBean message) {
        IRemoteLog remoteLog = PlatformServiceProvider.getInstance().getRemoteLog();
        // The message falls back to a debug line when no remote log is set yet or when the message
        // asks not to be sent; only its text is logged in that case.
        if (remoteLog == null || message.isDoNotSend()) {
            logger.debug("Not sent to the remote log: " + message.getMessage());
            return;
        }
        remoteLog.getRemoteActLog().add(message.getMessage(), message.getTranslationKey(), message.getType(), message);
    }
}
