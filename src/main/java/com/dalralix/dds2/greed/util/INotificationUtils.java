package com.dalralix.dds2.greed.util;

import com.dalralix.dds2.greed.remotelog.AlsMessageBean;

/**
 * Tells the user of errors and warnings; showOnce asks not to repeat a message already shown.
 */
public interface INotificationUtils {

    void postErrorMessage(String message, boolean showOnce);

    /**
     * Same as the method above, with the error t attached to the message.
     */
    void postErrorMessage(String message, Throwable t, boolean showOnce);

    void postWarningMessage(String message);

    void postInfoMessage(String message);

    /**
     * Sends the message to the remote log.
     */
    void postMessage(AlsMessageBean message);
}
