package com.dalralix.api.feed.util;

import com.dalralix.api.DataType;
import com.dalralix.api.Instrument;
import com.dalralix.api.LineBreakLookback;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.feed.CreationPoint;
import com.dalralix.api.feed.DataInterpolationDescriptor;
import com.dalralix.api.feed.FeedDescriptor;
import com.dalralix.api.feed.ILineBreak;
import com.dalralix.api.feed.ITailoredFeedDescriptor;

/**
 * Element type ILineBreak. No price range is set: the lookback line count decides how far a
 * reversal has to break.
 */
public class LineBreakFeedDescriptor extends FeedDescriptor implements ITailoredFeedDescriptor<ILineBreak> {
    /**
     * Lines of the session's closes that break through the default number of lines and start
     * again each trading week.
     */
    public LineBreakFeedDescriptor(Instrument instrument, OfferSide offerSide, Period timeSession) {
        this(instrument, offerSide, timeSession, CreationPoint.CLOSE, LineBreakLookback.getDefault(), DEFAULT_BASE_PERIOD);
    }

    /**
     * @param timeSession the session candles the lines are built from, or {@link Period#TICK}
     * @param creationPoint the price of a session candle that is used
     * @param lookbackLines how many lines a reversal has to break through
     * @param basePeriod {@link #DEFAULT_BASE_PERIOD} or {@link #INFINITE_BASE_PERIOD}
     */
    public LineBreakFeedDescriptor(Instrument instrument, OfferSide offerSide, Period timeSession, CreationPoint creationPoint,
            LineBreakLookback lookbackLines, Period basePeriod) {
        setDataType(DataType.LINE_BREAK);
        setInstrument(instrument);
        setOfferSide(offerSide);
        setTimeSession(timeSession);
        setCreationPoint(creationPoint);
        setLineBreakLookback(lookbackLines);
        setPeriod(basePeriod);
        // Always ALL_TICKS; no constructor takes another interpolation.
        setDataInterpolationDescriptor(DataInterpolationDescriptor.ALL_TICKS);
    }
}
