package com.dalralix.charts.data.datacache.metadata;

import com.dalralix.api.Instrument;
import com.dalralix.api.Period;

/**
 * What is known of a feed's history before it is loaded: the time of its first data.
 */
public interface IFeedMetadataManager {
    /**
     * The time of the instrument's first tick, or null when it is not known yet.
     */
    Long getTimeOfFirstTickFast(Instrument instrument);

    /**
     * Takes the time of the first data of the period that the server sent; Long.MAX_VALUE when
     * there is none.
     */
    void setTimeOfFirstData(Instrument instrument, Period period, long time);
}
