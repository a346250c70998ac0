package com.dalralix.dds2.greed.util;

import org.slf4j.LoggerFactory;

/**
 * The notifications of the running program; they go to the log unless another is set.
 */
public class NotificationUtilsProvider {
    /**
     * volatile, so a replacement set on one thread is seen by the others on their next get.
     */
    private static volatile INotificationUtils notificationUtils =
            new LoggerNotificationUtils(LoggerFactory.getLogger(NotificationUtilsProvider.class));

    public static INotificationUtils getNotificationUtils() {
        return notificationUtils;
    }

    /**
     * The value is stored as given; a null makes getNotificationUtils return null.
     */
    public static void setNotificationUtils(INotificationUtils utils) {
        notificationUtils = utils;
    }
}
