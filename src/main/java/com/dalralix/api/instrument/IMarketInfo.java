package com.dalralix.api.instrument;

import java.time.Instant;

/**
 * The trading hours of the market an instrument is traded on.
 */
public interface IMarketInfo {
    String getShortName();

    String getName();

    /**
     * Both take an instant, so callers never convert to the market's zone themselves.
     */
    boolean isOpenAt(Instant instant);

    boolean isWeekendAt(Instant instant);
}
