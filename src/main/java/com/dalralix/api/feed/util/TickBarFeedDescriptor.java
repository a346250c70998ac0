/*
 * Describes a tick-bar feed by its data type, instrument, tick bar size, side and base period. The
 * short constructor supplies DEFAULT_BASE_PERIOD, and interpolation has no parameter at all.
 */
package com.dalralix.api.feed.util;

import com.dalralix.api.DataType;
import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.TickBarSize;
import com.dalralix.api.feed.DataInterpolationDescriptor;
import com.dalralix.api.feed.FeedDescriptor;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.api.feed.ITickBar;

public class TickBarFeedDescriptor extends FeedDescriptor implements ITailoredFeedDescriptor<ITickBar> {
    /**
     * Tick bars that start again each trading week.
     */
    public TickBarFeedDescriptor(Instrument instrument, TickBarSize tickBarSize, OfferSide offerSide) {
        this(instrument, tickBarSize, offerSide, DEFAULT_BASE_PERIOD);
    }

    /**
     * A null base period takes the default.
     */
    public TickBarFeedDescriptor(Instrument instrument, TickBarSize tickBarSize, OfferSide offerSide, Period basePeriod) {
        setDataType(DataType.TICK_BAR);
        setInstrument(instrument);
        setTickBarSize(tickBarSize);
        setOfferSide(offerSide);
        // A null from TickBarFeedInfo or from History's getTickBar path ends up as
        // DEFAULT_BASE_PERIOD here too.
        setPeriod(basePeriod != null ? basePeriod : DEFAULT_BASE_PERIOD);
        // Fixed for every tick-bar descriptor; unlike range bars, no constructor accepts another
        // interpolation.
        setDataInterpolationDescriptor(DataInterpolationDescriptor.ALL_TICKS);
    }
}
