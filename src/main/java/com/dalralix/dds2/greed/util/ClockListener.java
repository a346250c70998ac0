/*
 * Callback that ApplicationClock invokes on each tick with the current server time, or null when
 * none is available.
 */
package com.dalralix.dds2.greed.util;

public interface ClockListener {

    void updateTime(Long now);
}
