package com.dalralix.api.feed.util;

import com.dalralix.api.DataType;
import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.PriceRange;
import com.dalralix.api.feed.CreationPoint;
import com.dalralix.api.feed.DataInterpolationDescriptor;
import com.dalralix.api.feed.FeedDescriptor;
import com.dalralix.api.feed.IRenkoBar;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.api.feed.RenkoType;

/**
 * Element type IRenkoBar. The brick size is stored as the price range.
 */
public class RenkoFeedDescriptor extends FeedDescriptor implements ITailoredFeedDescriptor<IRenkoBar> {
    /**
     * @param brickSize the height of one brick
     * @param timeSession the session candles the bricks are built from, or {@link Period#TICK}
     * @param creationPoint the price of a session candle that is used
     * @param basePeriod {@link #DEFAULT_BASE_PERIOD} or {@link #INFINITE_BASE_PERIOD}
     */
    /**
     * Regular Renko bricks built from ticks, that start again each trading week.
     */
    public RenkoFeedDescriptor(Instrument instrument, PriceRange brickSize, OfferSide offerSide) {
        this(instrument, brickSize, offerSide, Period.TICK, CreationPoint.CLOSE, DEFAULT_BASE_PERIOD);
    }

    /**
     * Regular Renko bricks.
     */
    public RenkoFeedDescriptor(Instrument instrument, PriceRange brickSize, OfferSide offerSide, Period timeSession,
            CreationPoint creationPoint, Period basePeriod) {
        // Every shorter constructor ends in the seven-argument one with REGULAR, the only
        // RenkoType.
        this(instrument, brickSize, offerSide, timeSession, creationPoint, basePeriod, RenkoType.REGULAR);
    }

    public RenkoFeedDescriptor(Instrument instrument, PriceRange brickSize, OfferSide offerSide, Period timeSession,
            CreationPoint creationPoint, Period basePeriod, RenkoType renkoType) {
        setDataType(DataType.RENKO);
        setInstrument(instrument);
        setPriceRange(brickSize);
        setOfferSide(offerSide);
        setTimeSession(timeSession);
        setCreationPoint(creationPoint);
        setPeriod(basePeriod);
        setRenkoType(renkoType);
        // Always ALL_TICKS; no constructor takes another interpolation.
        setDataInterpolationDescriptor(DataInterpolationDescriptor.ALL_TICKS);
    }
}
