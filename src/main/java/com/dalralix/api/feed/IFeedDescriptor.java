package com.dalralix.api.feed;

import com.dalralix.api.DataType;
import com.dalralix.api.Filter;
import com.dalralix.api.Instrument;
import com.dalralix.api.LineBreakLookback;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.PriceRange;
import com.dalralix.api.ReversalAmount;
import com.dalralix.api.TickBarSize;
import com.dalralix.api.Unit;

/**
 * Describes a feed: its data type, instrument, side and the parameters of its bars.
 */
public interface IFeedDescriptor {
    /**
     * Base period of price-aggregation bars that start again each trading week.
     */
    Period DEFAULT_BASE_PERIOD = Period.createCustomPeriod(Unit.Week, 1);
    /**
     * Base period of price-aggregation bars that run on from the beginning of the history.
     */
    Period INFINITE_BASE_PERIOD = Period.INFINITY;

    /**
     * The data type decides which of the other properties apply. The util descriptors set only the
     * properties of their own type.
     */
    DataType getDataType();

    void setDataType(DataType dataType);

    /**
     * Its getter, getFilter, is at the end of the interface. Only the time-period descriptors pass
     * a filter.
     */
    void setFilter(Filter filter);

    Instrument getInstrument();

    void setInstrument(Instrument instrument);

    OfferSide getOfferSide();

    void setOfferSide(OfferSide offerSide);

    TickBarSize getTickBarSize();

    void setTickBarSize(TickBarSize tickBarSize);

    /**
     * Holds the range size of range bars, the box size of point-and-figure, the brick size of
     * Renko and the turnaround amount of Kagi.
     */
    PriceRange getPriceRange();

    void setPriceRange(PriceRange priceRange);

    /**
     * The base period of price-aggregation bars: {@link #DEFAULT_BASE_PERIOD} or
     * {@link #INFINITE_BASE_PERIOD}.
     */
    Period getPeriod();

    void setPeriod(Period period);

    /**
     * The period of the session candles Kagi, Renko, line-break and point-and-figure bars are
     * built from; {@link Period#TICK} builds them from ticks.
     */
    Period getTimeSession();

    void setTimeSession(Period timeSession);

    CreationPoint getCreationPoint();

    void setCreationPoint(CreationPoint creationPoint);

    ReversalAmount getReversalAmount();

    void setReversalAmount(ReversalAmount reversalAmount);

    LineBreakLookback getLineBreakLookback();

    void setLineBreakLookback(LineBreakLookback lineBreakLookback);

    RenkoType getRenkoType();

    void setRenkoType(RenkoType renkoType);

    CalculationMethod getCalculationMethod();

    void setCalculationMethod(CalculationMethod calculationMethod);

    /**
     * The util descriptors set ALL_TICKS unless a range-bar or point-and-figure constructor is
     * given another interpolation.
     */
    DataInterpolationDescriptor getDataInterpolationDescriptor();

    void setDataInterpolationDescriptor(DataInterpolationDescriptor dataInterpolationDescriptor);

    /**
     * The filter of time-period candles.
     */
    Filter getFilter();
}
