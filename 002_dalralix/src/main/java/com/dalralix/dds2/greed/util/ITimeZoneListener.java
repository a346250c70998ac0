package com.dalralix.dds2.greed.util;

import com.dalralix.api.JFTimeZone;

/**
 * Told the platform time zone when it is registered and each time the zone changes.
 */
public interface ITimeZoneListener {

    void updateTimeZone(JFTimeZone jfTimeZone);
}
