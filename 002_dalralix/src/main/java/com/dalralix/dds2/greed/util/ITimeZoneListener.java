package com.dalralix.dds2.greed.util;

import com.dalralix.api.JFTimeZone;

/**
 * Told by PlatformTimeZoneManager when the platform's display time zone changes.
 */
public interface ITimeZoneListener {
    void updateTimeZone(JFTimeZone jfTimeZone);
}
