package com.dalralix.api.feed.util;

import com.dalralix.api.DataType;
import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.PriceRange;
import com.dalralix.api.feed.CreationPoint;
import com.dalralix.api.feed.DataInterpolationDescriptor;
import com.dalralix.api.feed.FeedDescriptor;
import com.dalralix.api.feed.IKagi;
import com.dalralix.api.feed.ITailoredFeedDescriptor;

/**
 * Element type IKagi. The turnaround amount is stored as the descriptor's price range.
 */
public class KagiFeedDescriptor extends FeedDescriptor implements ITailoredFeedDescriptor<IKagi> {
    /**
     * Lines built from ticks, that start again each trading week.
     */
    public KagiFeedDescriptor(Instrument instrument, OfferSide offerSide, PriceRange turnaroundAmount) {
        this(instrument, offerSide, turnaroundAmount, Period.TICK, CreationPoint.CLOSE, DEFAULT_BASE_PERIOD);
    }

    /**
     * @param turnaroundAmount the move against the line that turns it
     * @param timeSession the session candles the lines are built from, or {@link Period#TICK}
     * @param creationPoint the price of a session candle that is used
     * @param basePeriod {@link #DEFAULT_BASE_PERIOD} or {@link #INFINITE_BASE_PERIOD}
     */
    public KagiFeedDescriptor(Instrument instrument, OfferSide offerSide, PriceRange turnaroundAmount, Period timeSession,
            CreationPoint creationPoint, Period basePeriod) {
        setDataType(DataType.KAGI);
        setInstrument(instrument);
        setOfferSide(offerSide);
        // getPriceRange returns this turnaround amount.
        setPriceRange(turnaroundAmount);
        setTimeSession(timeSession);
        setCreationPoint(creationPoint);
        setPeriod(basePeriod);
        // Every Kagi descriptor uses all ticks; no constructor takes another interpolation.
        setDataInterpolationDescriptor(DataInterpolationDescriptor.ALL_TICKS);
    }
}
