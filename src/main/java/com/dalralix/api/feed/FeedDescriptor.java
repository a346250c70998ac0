/*
 * Holds a mutable set of fourteen feed parameters, any of which may be null, with equality and
 * hashing defined over all of them so two descriptors with the same settings match. Constructors
 * fill some fields from arguments or copy every field from another descriptor, and setters change
 * single fields afterwards. Because equals and hashCode read these mutable fields, a descriptor
 * changed after being placed in a hash-based collection is no longer found under its old hash.
 * toString lists the type, instrument and side, then only those optional parameters that are set.
 */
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

import java.util.Objects;

/**
 * A feed descriptor with settable fields; descriptors with equal fields are equal, so they serve
 * as cache keys.
 */
public class FeedDescriptor implements IFeedDescriptor {
    /**
     * Every field starts null and stays so until set; neither constructors nor setters check
     * values, so equals, hashCode and toString are written to tolerate nulls throughout.
     */
    private DataType dataType;
    private Instrument instrument;
    private OfferSide offerSide;
    private TickBarSize tickBarSize;
    private PriceRange priceRange;
    private Period period;
    private Period timeSession;
    private CreationPoint creationPoint;
    private ReversalAmount reversalAmount;
    private LineBreakLookback lineBreakLookback;
    private RenkoType renkoType;
    private CalculationMethod calculationMethod;
    private DataInterpolationDescriptor dataInterpolationDescriptor;
    private Filter filter;

    /**
     * Leaves every field null; callers set what the feed needs through the setters.
     */
    public FeedDescriptor() {
    }

    /**
     * Sets eight parameters; the time session, creation point, lookback, Renko type, calculation
     * method and interpolation source stay null.
     */
    public FeedDescriptor(DataType dataType, Instrument instrument, Period period, OfferSide offerSide,
            PriceRange priceRange, ReversalAmount reversalAmount, TickBarSize tickBarSize, Filter filter) {
        this.dataType = dataType;
        this.instrument = instrument;
        this.period = period;
        this.offerSide = offerSide;
        this.priceRange = priceRange;
        this.reversalAmount = reversalAmount;
        this.tickBarSize = tickBarSize;
        this.filter = filter;
    }

    /**
     * A copy of the descriptor.
     */
    public FeedDescriptor(IFeedDescriptor descriptor) {
        // Copies the eight parameters this constructor chain takes, then the six it does not. When
        // the source is itself a FeedDescriptor, the copy therefore equals it.
        this(descriptor.getDataType(), descriptor.getInstrument(), descriptor.getPeriod(), descriptor.getOfferSide(),
                descriptor.getPriceRange(), descriptor.getReversalAmount(), descriptor.getTickBarSize(), descriptor.getFilter());
        this.timeSession = descriptor.getTimeSession();
        this.creationPoint = descriptor.getCreationPoint();
        this.lineBreakLookback = descriptor.getLineBreakLookback();
        this.renkoType = descriptor.getRenkoType();
        this.calculationMethod = descriptor.getCalculationMethod();
        this.dataInterpolationDescriptor = descriptor.getDataInterpolationDescriptor();
    }

    public FeedDescriptor(DataType dataType, Instrument instrument, Period period, OfferSide offerSide) {
        // Sets the four core fields; the remaining ten stay null.
        this(dataType, instrument, period, offerSide, null, null, null, null);
    }

    @Override
    public DataType getDataType() {
        return dataType;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    @Override
    public Instrument getInstrument() {
        return instrument;
    }

    public void setInstrument(Instrument instrument) {
        this.instrument = instrument;
    }

    @Override
    public OfferSide getOfferSide() {
        return offerSide;
    }

    public void setOfferSide(OfferSide offerSide) {
        this.offerSide = offerSide;
    }

    @Override
    public TickBarSize getTickBarSize() {
        return tickBarSize;
    }

    public void setTickBarSize(TickBarSize tickBarSize) {
        this.tickBarSize = tickBarSize;
    }

    @Override
    public PriceRange getPriceRange() {
        return priceRange;
    }

    public void setPriceRange(PriceRange priceRange) {
        this.priceRange = priceRange;
    }

    @Override
    public Period getPeriod() {
        return period;
    }

    @Override
    public void setPeriod(Period period) {
        this.period = period;
    }

    @Override
    public Period getTimeSession() {
        return timeSession;
    }

    @Override
    public void setTimeSession(Period timeSession) {
        this.timeSession = timeSession;
    }

    @Override
    public CreationPoint getCreationPoint() {
        return creationPoint;
    }

    public void setCreationPoint(CreationPoint creationPoint) {
        this.creationPoint = creationPoint;
    }

    @Override
    public ReversalAmount getReversalAmount() {
        return reversalAmount;
    }

    public void setReversalAmount(ReversalAmount reversalAmount) {
        this.reversalAmount = reversalAmount;
    }

    @Override
    public LineBreakLookback getLineBreakLookback() {
        return lineBreakLookback;
    }

    public void setLineBreakLookback(LineBreakLookback lineBreakLookback) {
        this.lineBreakLookback = lineBreakLookback;
    }

    @Override
    public RenkoType getRenkoType() {
        return renkoType;
    }

    public void setRenkoType(RenkoType renkoType) {
        this.renkoType = renkoType;
    }

    @Override
    public CalculationMethod getCalculationMethod() {
        return calculationMethod;
    }

    public void setCalculationMethod(CalculationMethod calculationMethod) {
        this.calculationMethod = calculationMethod;
    }

    @Override
    public DataInterpolationDescriptor getDataInterpolationDescriptor() {
        return dataInterpolationDescriptor;
    }

    @Override
    public void setDataInterpolationDescriptor(DataInterpolationDescriptor dataInterpolationDescriptor) {
        this.dataInterpolationDescriptor = dataInterpolationDescriptor;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Any FeedDescriptor subclass, such as FeedInfo, can equal a plain FeedDescriptor with the
        // same fields, since only this type check and the field values are compared.
        if (!(o instanceof FeedDescriptor)) {
            return false;
        }
        FeedDescriptor other = (FeedDescriptor) o;
        // Fields compared with == match only the same object or two nulls. The value classes go
        // through Objects.equals, so two separately built PriceRange.valueOf(10) results still
        // match.
        return dataType == other.dataType && instrument == other.instrument && offerSide == other.offerSide
                && Objects.equals(tickBarSize, other.tickBarSize) && Objects.equals(priceRange, other.priceRange)
                && Objects.equals(period, other.period) && Objects.equals(timeSession, other.timeSession)
                && creationPoint == other.creationPoint && Objects.equals(reversalAmount, other.reversalAmount)
                && Objects.equals(lineBreakLookback, other.lineBreakLookback) && renkoType == other.renkoType
                && calculationMethod == other.calculationMethod
                && dataInterpolationDescriptor == other.dataInterpolationDescriptor
                && Objects.equals(filter, other.filter);
    }

    @Override
    public int hashCode() {
        // Hashes the same fourteen fields that equals compares, so equal descriptors always give
        // equal hashes.
        return Objects.hash(dataType, instrument, offerSide, tickBarSize, priceRange, period, timeSession, creationPoint,
                reversalAmount, lineBreakLookback, renkoType, calculationMethod, dataInterpolationDescriptor, filter);
    }

    @Override
    public String toString() {
        // Optional parts appear only when set. For example, a descriptor holding just a type, an
        // instrument, a side and a 10-pip range prints those three joined by spaces, then " 10
        // Pips". Unset core fields print as "null", and the interpolation source and filter are
        // never printed, so distinct descriptors can print alike.
        return dataType + " " + instrument + " " + offerSide
                + (tickBarSize != null ? " " + tickBarSize : "") + (priceRange != null ? " " + priceRange : "")
                + (reversalAmount != null ? " " + reversalAmount : "") + (lineBreakLookback != null ? " " + lineBreakLookback : "")
                + (timeSession != null ? " session " + timeSession : "") + (creationPoint != null ? " " + creationPoint : "")
                + (calculationMethod != null ? " " + calculationMethod : "") + (renkoType != null ? " " + renkoType : "")
                + (period != null ? " base " + period : "");
    }
}
