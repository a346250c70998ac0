package com.dalralix.dds2.greed.util;

import com.dalralix.api.JFTimeZone;

/**
 * Told the platform time zone when it is added to PlatformTimeZoneManager and when the zone
 * changes.
 */
public interface ITimeZoneListener {
    /**
     * Also called once on registration with the current zone, so a listener needs no separate
     * first read.
     */
    void updateTimeZone(JFTimeZone timeZone);
}
