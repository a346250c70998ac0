package com.dalralix.api.feed.util;

import com.dalralix.api.DataType;
import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.PriceRange;
import com.dalralix.api.ReversalAmount;
import com.dalralix.api.feed.CalculationMethod;
import com.dalralix.api.feed.DataInterpolationDescriptor;
import com.dalralix.api.feed.FeedDescriptor;
import com.dalralix.api.feed.IPointAndFigure;
import com.dalralix.api.feed.ITailoredFeedDescriptor;

/**
 * Element type IPointAndFigure. The box size is stored as the price range, and a calculation
 * method takes the place of a creation point.
 */
public class PointAndFigureFeedDescriptor extends FeedDescriptor implements ITailoredFeedDescriptor<IPointAndFigure> {
    /**
     * @param boxSize the height of one box
     * @param reversalAmount how many boxes against a column start the next one
     * @param timeSession the session candles the columns are built from, or {@link Period#TICK}
     * @param calculationMethod which prices of a session candle are used
     * @param basePeriod {@link #DEFAULT_BASE_PERIOD} or {@link #INFINITE_BASE_PERIOD}
     */
    /**
     * Columns built from all ticks, by the close, that start again each trading week.
     */
    public PointAndFigureFeedDescriptor(Instrument instrument, PriceRange boxSize, ReversalAmount reversalAmount, OfferSide offerSide) {
        this(instrument, boxSize, reversalAmount, offerSide, DEFAULT_BASE_PERIOD, DataInterpolationDescriptor.ALL_TICKS);
    }

    /**
     * Columns built from ticks, by the close, with the given interpolation.
     */
    public PointAndFigureFeedDescriptor(Instrument instrument, PriceRange boxSize, ReversalAmount reversalAmount, OfferSide offerSide,
            Period basePeriod, DataInterpolationDescriptor interpolationDescriptor) {
        this(instrument, boxSize, reversalAmount, offerSide, Period.TICK, CalculationMethod.CLOSE, basePeriod);
        // This must follow the this call. The seven-argument constructor always sets ALL_TICKS, so
        // a value set before it would be overwritten.
        setDataInterpolationDescriptor(interpolationDescriptor);
    }

    public PointAndFigureFeedDescriptor(Instrument instrument, PriceRange boxSize, ReversalAmount reversalAmount, OfferSide offerSide,
            Period timeSession, CalculationMethod calculationMethod, Period basePeriod) {
        setDataType(DataType.POINT_AND_FIGURE);
        setInstrument(instrument);
        setPriceRange(boxSize);
        setReversalAmount(reversalAmount);
        setOfferSide(offerSide);
        setTimeSession(timeSession);
        setCalculationMethod(calculationMethod);
        setPeriod(basePeriod);
        // Reset to ALL_TICKS here. The six-argument constructor sets its own interpolation after
        // this constructor returns.
        setDataInterpolationDescriptor(DataInterpolationDescriptor.ALL_TICKS);
    }
}
