/*
 * Holds one combination of feed settings as a mutable, serializable value: a data type, a period,
 * and type-specific parameters such as price range, reversal amount, tick bar size, session
 * period, creation point, lookback, renko type, calculation method and interpolation. Overloaded
 * constructors all delegate to the full constructor; values can also be copied from an
 * IFeedDescriptor or built by createJForexPeriod, which checks that the fields each data type
 * needs are present. The getters for lookback, renko type and calculation method substitute
 * defaults for their data types, and equals, compareTo and toString read through those getters, so
 * an unset field behaves like its explicit default. equals compares only the fields that matter
 * for the data type, and hashCode uses just data type and period to stay consistent with it.
 */
package com.dalralix.charts.data.datacache;

import com.dalralix.api.DataType;
import com.dalralix.api.LineBreakLookback;
import com.dalralix.api.Period;
import com.dalralix.api.PriceRange;
import com.dalralix.api.ReversalAmount;
import com.dalralix.api.TickBarSize;
import com.dalralix.api.feed.CalculationMethod;
import com.dalralix.api.feed.CreationPoint;
import com.dalralix.api.feed.DataInterpolationDescriptor;
import com.dalralix.api.feed.IFeedDescriptor;
import com.dalralix.api.feed.RenkoType;
import com.dalralix.dds2.greed.util.ObjectUtils;

import java.io.Serializable;

/**
 * Describes unique feed parameters combination
 *
 */
public class JForexPeriod implements Serializable, Comparable<JForexPeriod> {

    private static final long serialVersionUID = -3142150740562050092L;

    private DataType dataType;

    private Period period;

    private PriceRange priceRange;

    private ReversalAmount reversalAmount;

    private TickBarSize tickBarSize;
    
    /**
     * A second Period. For point and figure, renko, line break and kagi, equals requires it to
     * match, and when it is Period.TICK the creation point or calculation method is left out of
     * the comparison.
     */
    private Period timeSession;

    private CreationPoint creationPoint;

    /**
     * Compared by equals only for PRICE_RANGE_AGGREGATION. The IFeedDescriptor constructor fills
     * ALL_TICKS for other types when this is unset, while every other constructor keeps whatever
     * it is given, null included.
     */
    private DataInterpolationDescriptor interpolationDescriptor;

    private LineBreakLookback lookbackLines;

    private RenkoType renkoType;

    private CalculationMethod calculationMethod;

    /**
     * Stores every argument as given, with no checks. lookbackLines comes before
     * interpolationDescriptor here, the reverse of the field order, and the delegating
     * constructors follow this parameter order.
     */
    public JForexPeriod(DataType dataType, Period period, PriceRange priceRange, ReversalAmount reversalAmount,
                        TickBarSize tickBarSize, Period timeSession, CreationPoint creationPoint, LineBreakLookback lookbackLines,
                        DataInterpolationDescriptor interpolationDescriptor, RenkoType renkoType, CalculationMethod calculationMethod) {
        this.dataType = dataType;
        this.period = period;
        this.priceRange = priceRange;
        this.reversalAmount = reversalAmount;
        this.tickBarSize = tickBarSize;
        this.timeSession = timeSession;
        this.creationPoint = creationPoint;
        this.lookbackLines = lookbackLines;
        this.interpolationDescriptor = interpolationDescriptor;
        this.renkoType = renkoType;
        this.calculationMethod = calculationMethod;
    }
    
    /**
     * Creates a copy of a jForexPeriod object.
     *
     * @param jForexPeriod the object to copy.
     */
    public JForexPeriod(JForexPeriod jForexPeriod) {
    	// Reads the source's fields directly rather than through getters, so an unset lookback,
    	// renko type or calculation method stays null instead of taking its default; field
    	// references are assigned, so both objects point at the same field objects.
    	this.dataType = jForexPeriod.dataType;
    	this.period = jForexPeriod.period;
    	this.priceRange = jForexPeriod.priceRange;
    	this.reversalAmount = jForexPeriod.reversalAmount;
    	this.tickBarSize = jForexPeriod.tickBarSize;
    	this.timeSession = jForexPeriod.timeSession;
    	this.creationPoint = jForexPeriod.creationPoint;
    	this.lookbackLines = jForexPeriod.lookbackLines;
    	this.interpolationDescriptor = jForexPeriod.interpolationDescriptor;
    	this.renkoType = jForexPeriod.renkoType;
    	this.calculationMethod = jForexPeriod.calculationMethod;
	} 
    
    /**
     * Tick bar form; every other type-specific field is null.
     */
    public JForexPeriod(DataType dataType, Period period, TickBarSize tickBarSize) {
        this(dataType, period, null, null, tickBarSize, null, null, null, null, null, null);
     }

    /**
     * Line break form with session and creation point; this is the shape createJForexPeriod uses
     * for LINE_BREAK.
     */
    public JForexPeriod(DataType dataType, Period period, LineBreakLookback lookbackLines, Period timeSession, CreationPoint creationPoint) {
        this(dataType, period, null, null, null, timeSession, creationPoint, lookbackLines, null, null, null);
    }

    /**
     * Line break without a session or creation point. equals for LINE_BREAK requires the
     * argument's session to be set, so a value built this way never equals another LINE_BREAK
     * period.
     */
    public JForexPeriod(DataType dataType, Period period, LineBreakLookback lookbackLines) {
        this(dataType, period, lookbackLines, null, null);
    }

    /**
     * Point and figure form, used by createJForexPeriod; tick bar size, creation point, lookback,
     * interpolation and renko type stay null.
     */
    public JForexPeriod(DataType dataType, Period period, PriceRange priceRange, ReversalAmount reversalAmount, Period timeSession,
        CalculationMethod calculationMethod) {
        this(dataType, period, priceRange, reversalAmount, null, timeSession, null, null, null, null,calculationMethod);
    }

    /**
     * Leaves session and calculation method null; getCalculationMethod still reports CLOSE when
     * the type is POINT_AND_FIGURE.
     */
    public JForexPeriod(DataType dataType, Period period, PriceRange priceRange, ReversalAmount reversalAmount) {
        this(dataType, period, priceRange, reversalAmount, null,  null);
    }

    /**
     * Renko form, used by createJForexPeriod; a null renkoType is kept and later read as REGULAR
     * through getRenkoType.
     */
    public JForexPeriod(DataType dataType, Period period, PriceRange priceRange, RenkoType renkoType, Period timeSession,
                        CreationPoint creationPoint) {
        this(dataType, period, priceRange, null, null, timeSession, creationPoint, null, null, renkoType, null);
     }
    
    public JForexPeriod(DataType dataType, Period period, PriceRange priceRange, RenkoType renkoType) {
        this(dataType, period, priceRange, renkoType, null,  null);
     }
    
    /**
     * Price range, session and creation point with no renko type or reversal amount, the shape
     * createJForexPeriod uses for KAGI.
     */
    public JForexPeriod(DataType dataType, Period period, PriceRange priceRange, Period timeSession, CreationPoint creationPoint) {
        this(dataType, period, priceRange, null, null, timeSession, creationPoint, null, null, null, null);
    }

    /**
     * The shape createJForexPeriod uses for PRICE_RANGE_AGGREGATION; the interpolation descriptor
     * is kept even when null.
     */
    public JForexPeriod(DataType dataType, Period period, PriceRange priceRange, DataInterpolationDescriptor interpolationDescriptor) {
        this(dataType, period, priceRange, null, null, null, null, null, interpolationDescriptor, null, null);
     }

    public JForexPeriod(DataType dataType, Period period, PriceRange priceRange) {
        this(dataType, period, priceRange, null, null, null, null, null, null, null, null);
     }

    /**
     * Used by createJForexPeriod for TICKS and TIME_PERIOD_AGGREGATION, where no other field is
     * needed.
     */
    public JForexPeriod(DataType dataType, Period period) {
        this(dataType, period, null, null, null, null, null, null, null, null, null);
      }

    public JForexPeriod(DataType dataType) {
        this(dataType, null);
    }

    public JForexPeriod() {
        this((DataType)null, null);
    }
    
    /**
     * Copies every field from the descriptor, whether or not its data type uses it, unlike
     * createJForexPeriod, which keeps only the fields the type needs; the interpolation descriptor
     * is the only value adjusted on the way in.
     */
    public JForexPeriod(IFeedDescriptor descriptor) {
        this.dataType = descriptor.getDataType();
        this.period = descriptor.getPeriod();
        this.priceRange = descriptor.getPriceRange();
        this.reversalAmount = descriptor.getReversalAmount();
        this.tickBarSize = descriptor.getTickBarSize();
        this.timeSession = descriptor.getTimeSession();
        this.creationPoint = descriptor.getCreationPoint();
        this.lookbackLines = descriptor.getLineBreakLookback();
        this.interpolationDescriptor = validateInterpolationDescriptor(descriptor);
        this.renkoType = descriptor.getRenkoType();
        this.calculationMethod = descriptor.getCalculationMethod();
    }

    /**
     * Returns the descriptor's interpolation as is, except that a null becomes ALL_TICKS for any
     * type other than PRICE_RANGE_AGGREGATION. Example: a RENKO descriptor with none set yields
     * ALL_TICKS, while a price range descriptor with none set yields null.
     */
    private DataInterpolationDescriptor validateInterpolationDescriptor(IFeedDescriptor feedDescriptor) {
        if (feedDescriptor.getDataInterpolationDescriptor() == null) {
            if (!DataType.PRICE_RANGE_AGGREGATION.equals(feedDescriptor.getDataType())) return DataInterpolationDescriptor.ALL_TICKS;
        }
       
        return feedDescriptor.getDataInterpolationDescriptor();
    }

    /**
     * <p>Getter for the field <code>period</code>.</p>
     *
     * @return a {@link com.dalralix.api.Period} object.
     */
    public Period getPeriod() {
        return period;
    }

    /**
     * <p>Setter for the field <code>period</code>.</p>
     *
     * @param period a {@link com.dalralix.api.Period} object.
     */
    public void setPeriod(Period period) {
        this.period = period;
    }

    /**
     * <p>Getter for the field <code>dataType</code>.</p>
     *
     * @return a {@link DataType} object.
     */
    public DataType getDataType() {
        return dataType;
    }

    /**
     * <p>Setter for the field <code>dataType</code>.</p>
     *
     * @param dataType a {@link DataType} object.
     */
    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    /**
     * <p>Getter for the field <code>priceRange</code>.</p>
     *
     * @return the priceRange
     */
    public PriceRange getPriceRange() {
        return priceRange;
    }

    /**
     * <p>Setter for the field <code>priceRange</code>.</p>
     *
     * @param priceRange the priceRange to set
     */
    public void setPriceRange(PriceRange priceRange) {
        this.priceRange = priceRange;
    }

    /**
     * <p>Getter for the field <code>reversalAmount</code>.</p>
     *
     * @return the reversalAmount
     */
    public ReversalAmount getReversalAmount() {
        return reversalAmount;
    }

    /**
     * <p>Setter for the field <code>reversalAmount</code>.</p>
     *
     * @param turnaroundAmount the turnaroundAmount to set
     */
    public void setReversalAmount(ReversalAmount turnaroundAmount) {
        this.reversalAmount = turnaroundAmount;
    }

    /**
     * <p>Getter for the field <code>tickBarSize</code>.</p>
     *
     * @return the tickBarSize
     */
    public TickBarSize getTickBarSize() {
        return tickBarSize;
    }

    /**
     * <p>Setter for the field <code>tickBarSize</code>.</p>
     *
     * @param tickBarSize the tickBarSize to set
     */
    public void setTickBarSize(TickBarSize tickBarSize) {
        this.tickBarSize = tickBarSize;
    }

    public Period getTimeSession() {
        return timeSession;
    }

    public void setTimeSession(Period timeSession) {
        this.timeSession = timeSession;
    }

    public CreationPoint getCreationPoint() {
        return creationPoint;
    }

    public void setCreationPoint(CreationPoint creationPoint) {
        this.creationPoint = creationPoint;
    }
    
    public DataInterpolationDescriptor getDataInterpolationDescriptor() {
        return interpolationDescriptor;
    }
    
    public void setDataInterpolationDescriptor(DataInterpolationDescriptor interpolationDescriptor) {
        this.interpolationDescriptor = interpolationDescriptor;
    }

    /**
     * The default lookback for LINE_BREAK when none is set; the field stays as it is.
     */
    public LineBreakLookback getLineBreakLookback() {
        if(lookbackLines == null && dataType == DataType.LINE_BREAK) {
            return LineBreakLookback.getDefault();
        }
        return lookbackLines;
    }

    public void setLineBreakLookback(LineBreakLookback lookbackLines) {
        this.lookbackLines = lookbackLines;
    }

    /**
     * REGULAR for RENKO when no type is set; the field stays as it is.
     */
    public RenkoType getRenkoType() {
        if(renkoType == null && dataType == DataType.RENKO) {
            return RenkoType.REGULAR;
        }
        return renkoType;
    }

    public void setRenkoType(RenkoType renkoType) {
        this.renkoType = renkoType;
    }

    /**
     * CLOSE for POINT_AND_FIGURE when no method is set; the field stays as it is.
     */
    public CalculationMethod getCalculationMethod() {
        if(calculationMethod == null && dataType == DataType.POINT_AND_FIGURE) {
            return CalculationMethod.CLOSE;
        }
        return calculationMethod;
    }
    
    public void setCalculationMethod(CalculationMethod calculationMethod) {
        this.calculationMethod = calculationMethod;
    }
    
    /**
     * True only for TIME_PERIOD_AGGREGATION and TICKS; every other type, and a null data type,
     * gives false.
     */
    public boolean isLinear() {
        return getDataType() == DataType.TIME_PERIOD_AGGREGATION || getDataType() == DataType.TICKS;
    }
    
    @Override
    public boolean equals(Object object) {
        // Arguments that are not JForexPeriod instances, null included, fall through to false.
        if(object instanceof JForexPeriod) {
            JForexPeriod dtpw = (JForexPeriod)object;
            // Data type and period must match for every type before the per-type checks. Those
            // checks take each field from the argument, require it to be non-null there, and
            // require it to equal this object's value.
            if(ObjectUtils.isEqual(dtpw.getDataType(), getDataType()) &&
               ObjectUtils.isEqual(getPeriod(), dtpw.getPeriod())) {
                
                // Price range plus interpolation descriptor; session and creation point are not
                // consulted for this type.
                if(DataType.PRICE_RANGE_AGGREGATION.equals(dtpw.getDataType())) {
                    if(dtpw.getPriceRange() != null &&
                       dtpw.getPriceRange().equals(getPriceRange()) &&
                       ObjectUtils.isEqual(getDataInterpolationDescriptor(), dtpw.getDataInterpolationDescriptor())) {
                        return true;
                    }
                 } else if(DataType.POINT_AND_FIGURE.equals(dtpw.getDataType())) {
                    // Price range, reversal amount and session must all be set and equal. The
                    // calculation method counts only when the session is not Period.TICK, so on a
                    // TICK session differing methods still compare equal; because
                    // getCalculationMethod falls back to CLOSE, an unset method matches an
                    // explicit CLOSE.
                    if(dtpw.getPriceRange() != null && dtpw.getPriceRange().equals(getPriceRange()) &&
                       dtpw.getReversalAmount() != null && dtpw.getReversalAmount().equals(getReversalAmount()) &&
                       dtpw.getTimeSession() != null && dtpw.getTimeSession().equals(getTimeSession()) &&
                       (dtpw.getTimeSession().equals(Period.TICK) || (dtpw.getCalculationMethod() != null && dtpw.getCalculationMethod().equals(getCalculationMethod())))) {
                        return true;
                    }
                 } else if(DataType.TICK_BAR.equals(dtpw.getDataType())) {
                    // Only the tick bar size is checked beyond data type and period.
                    if(dtpw.getTickBarSize() != null && dtpw.getTickBarSize().equals(getTickBarSize())) {
                        return true;
                    }
                 } else if(DataType.RENKO.equals(dtpw.getDataType())) {
                     // The getters used here give defaults, so a null renko type on either
                     // side compares as REGULAR.
                     if(dtpw.getPriceRange() != null && dtpw.getPriceRange().equals(getPriceRange()) &&
                        dtpw.getRenkoType() != null && dtpw.getRenkoType().equals(getRenkoType()) &&
                        dtpw.getTimeSession() != null && dtpw.getTimeSession().equals(getTimeSession()) &&
                        (dtpw.getTimeSession().equals(Period.TICK) || (dtpw.getCreationPoint() != null && dtpw.getCreationPoint().equals(getCreationPoint()))) ) {
                            return true;
                        }
                  } else if(DataType.LINE_BREAK.equals(dtpw.getDataType())) {
                     // getLineBreakLookback gives the default, so a null lookback on either
                     // side matches an explicit default.
                     if(dtpw.getLineBreakLookback() != null && dtpw.getLineBreakLookback().equals(getLineBreakLookback()) &&
                        dtpw.getTimeSession() != null && dtpw.getTimeSession().equals(getTimeSession()) &&
                        (dtpw.getTimeSession().equals(Period.TICK) || (dtpw.getCreationPoint() != null && dtpw.getCreationPoint().equals(getCreationPoint()))) ) {
                            return true;
                        }
                  } else if(DataType.KAGI.equals(dtpw.getDataType())) {
                      // Price range and session must match. As in the renko and line break
                      // branches, the creation point is compared only when the session is not
                      // Period.TICK, so two kagi periods on a TICK session with different creation
                      // points are equal.
                      if(dtpw.getPriceRange() != null && dtpw.getPriceRange().equals(getPriceRange()) &&
                         dtpw.getTimeSession() != null && dtpw.getTimeSession().equals(getTimeSession()) &&
                         (dtpw.getTimeSession().equals(Period.TICK) || (dtpw.getCreationPoint() != null && dtpw.getCreationPoint().equals(getCreationPoint()))) ) {
                             return true;
                         }
                } else {
                    // TICKS, TIME_PERIOD_AGGREGATION and any type without a branch are decided by
                    // data type and period alone.
                    return true;
                 }
            }
            
         }
        
        return false;
     }
    
    /**
     * Method compares period by their time zone independent parameters.
     * This comparing is usefull when comparing TIMEPERIOD datatype for two differrent timezones.
     *  
     */
    public boolean equalsWithoutTimeZone(Object object) {
        // Widens equals for TIME_PERIOD_AGGREGATION only. When equals fails, two such periods
        // still match if both periods are set and report the same getInterval() value, whatever
        // else distinguishes the Period objects; every other type gets exactly the result of
        // equals.
        if(object instanceof JForexPeriod) {
            JForexPeriod dtpw = (JForexPeriod) object;
            // first check if all equal
            if(this.equals(object)) return true;
            
            // do something so some datatypes equal with time zone
            if(DataType.TIME_PERIOD_AGGREGATION.equals(this.getDataType()) && this.getDataType().equals(dtpw.getDataType())) {
                // check if periods are equal
                if(this.getPeriod() != null && dtpw.getPeriod() != null && this.getPeriod().getInterval() == dtpw.getPeriod().getInterval()) { 
                    return true;
                 }
             }
           
         }
        
        return false;
     }
    
    @Override
    public String toString() {
        // Each branch tests the constant against getDataType, so a null data type skips every
        // branch and reaches Object.toString at the end.
        if(DataType.PRICE_RANGE_AGGREGATION.equals(getDataType())) {
            // Uses the price range's getName, whereas the point and figure and kagi branches
            // concatenate the PriceRange object itself.
            return getDataType().toString() + (getPriceRange() == null ? 
                                               "" : getPriceRange().getName());
        }
        if(DataType.POINT_AND_FIGURE.equals(getDataType())) {
            // Format is type, price range, "x", reversal amount, then "_session" and "_method".
            // The method part always appears for this type because getCalculationMethod falls back
            // to CLOSE.
            return getDataType().toString() + (getPriceRange() == null?"": getPriceRange()) +
                    "x" + (getReversalAmount() == null ? "" : getReversalAmount()) +
                            (getTimeSession() == null ? "" : ("_" + getTimeSession())) + (getCalculationMethod() == null ? "" : ("_" + getCalculationMethod()));
        }
        if(DataType.TIME_PERIOD_AGGREGATION.equals(getDataType())) {
            // Only the period's own text; this needs period set, which createJForexPeriod requires
            // for this type.
            return getPeriod().toString();
        }
        if(DataType.TICK_BAR.equals(getDataType())) {
            return getDataType().toString() + (getTickBarSize() == null?"":getTickBarSize());
         }
        if(DataType.TICKS.equals(getDataType())) {
            return getDataType().toString();
         }
        if(DataType.RENKO.equals(getDataType())) {
            // getRenkoType falls back to REGULAR, so "_REGULAR" is appended even when no renko
            // type was set.
            return getDataType().toString() + (getPriceRange() == null?"":getPriceRange().getName())
                    + (getRenkoType() == null?"":("_" + getRenkoType())) + (getTimeSession() == null?"":("_" + getTimeSession()))
                    + (getCreationPoint() == null?"":("_" + getCreationPoint()));
          }
        if(DataType.LINE_BREAK.equals(getDataType())) {
            // The lookback text comes from getLineBreakLookback, so an unset lookback prints as
            // the default.
            return getDataType().toString() + (getLineBreakLookback() == null?"":getLineBreakLookback())
                    + (getTimeSession() == null?"":("_" + getTimeSession()))
                    + (getCreationPoint() == null?"":("_" + getCreationPoint()));
          }
        if(DataType.KAGI.equals(getDataType())) {
            return getDataType().toString() + (getPriceRange() == null?"":getPriceRange())
                + (getTimeSession() == null?"":("_" + getTimeSession()))
                + (getCreationPoint() == null?"":("_" + getCreationPoint()));
            }
        
        // Reached for types without a branch and for a null data type.
        return super.toString();
     }

    /**
     * Hashes the data type and the period, which equals compares for every type; the other fields
     * count only for some types, or with defaults, so equal periods would hash apart on them.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((dataType == null) ? 0 : dataType.hashCode());
        // Example: two RENKO periods that differ only in renko type get the same hash, which
        // equal-hash-for-equal-objects permits.
        result = prime * result + ((period == null) ? 0 : period.hashCode());

        return result;
     }
    
    /**
     * Orders two periods of the same kind by that type's own fields, and periods of different
     * kinds by data type. It calls compareTo on fields without null checks, so the fields each
     * branch uses must be set.
     */
    public int compareTo(JForexPeriod o) {
        if(DataType.TIME_PERIOD_AGGREGATION.equals(getDataType()) && 
           DataType.TIME_PERIOD_AGGREGATION.equals(o.getDataType())) {
            
            // Compares unit interval first and full Period order second. A period built on a
            // smaller unit sorts ahead of one on a larger unit even when its total length is
            // greater; only equal units fall back to Period.compareTo.
            final int compare = Long.compare(getPeriod().getUnit().getInterval(), o.getPeriod().getUnit().getInterval());
            if (compare == 0) return getPeriod().compareTo(o.getPeriod());
            return compare;
         } if(DataType.PRICE_RANGE_AGGREGATION.equals(getDataType()) &&
             DataType.PRICE_RANGE_AGGREGATION.equals(o.getDataType())) {
            // Price range alone; period and interpolation descriptor are not considered, so this
            // can return 0 where equals gives false.
            return getPriceRange().compareTo(o.getPriceRange());
         } if(DataType.RENKO.equals(getDataType()) && DataType.RENKO.equals(o.getDataType()) ) {
             // Both getRenkoType calls give REGULAR when the field is null, so a null renko
             // type is never dereferenced here.
             if (getRenkoType().equals(o.getRenkoType())) return getPriceRange().compareTo(o.getPriceRange());
             return getRenkoType().compareTo(o.getRenkoType());
         } if(DataType.TICK_BAR.equals(getDataType()) && DataType.TICK_BAR.equals(o.getDataType()) ) {
             // Tick bar size alone, so periods that differ only in period compare as 0.
             return getTickBarSize().compareTo(o.getTickBarSize());
         } if(DataType.POINT_AND_FIGURE.equals(getDataType()) && DataType.POINT_AND_FIGURE.equals(o.getDataType()) ) {
             // Period first, then price range, then reversal amount. Session and calculation
             // method, which equals does compare, are left out.
             int res = getPeriod().compareTo(o.getPeriod());
             if(res == 0) {
                 res = getPriceRange().compareTo(o.getPriceRange());
                 if(res == 0) res = getReversalAmount().compareTo(o.getReversalAmount());
             }
             return res;
         } if(DataType.LINE_BREAK.equals(getDataType()) && DataType.LINE_BREAK.equals(o.getDataType()) ) {
             // Reads through getLineBreakLookback, so an unset lookback sorts as the default.
             return getLineBreakLookback().compareTo(o.getLineBreakLookback());
         } if(DataType.KAGI.equals(getDataType()) && DataType.KAGI.equals(o.getDataType()) ) {
             // Price range alone; session and creation point do not affect the order.
             return getPriceRange().compareTo(o.getPriceRange());
         }
   
        // Mixed data types, and same-type pairs with no branch above, follow the DataType enum's
        // declaration order; for two TICKS periods that gives 0.
        return getDataType().compareTo(o.getDataType());
     }

    /**
     * Builds a period holding only the fields its data type uses, throwing
     * IllegalArgumentException when a required one is missing. Unlike the IFeedDescriptor
     * constructor, it applies no ALL_TICKS interpolation default and drops the fields of other
     * types.
     */
    public static JForexPeriod createJForexPeriod(IFeedDescriptor feedDescriptor) {
        // A switch on a null enum would throw NullPointerException, so a null type is turned into
        // an IllegalArgumentException first.
        if(feedDescriptor.getDataType() == null) throw new IllegalArgumentException("DataType is null ");
        
        JForexPeriod jForexPeriod = null;
        
        switch (feedDescriptor.getDataType()) {
        case TICKS:
            // The descriptor's period is ignored and Period.TICK is stored, so equals treats every
            // TICKS result from here as the same period.
            jForexPeriod = new JForexPeriod(feedDescriptor.getDataType(), Period.TICK);
            break;
        case TIME_PERIOD_AGGREGATION:
            if(feedDescriptor.getPeriod() == null) throw new IllegalArgumentException("Period is null ");
            jForexPeriod = new JForexPeriod(feedDescriptor.getDataType(), feedDescriptor.getPeriod());
            break;
        case PRICE_RANGE_AGGREGATION:
            if(feedDescriptor.getPriceRange() == null) throw new IllegalArgumentException("PriceRange is null ");
            // Period is passed along but not required here, and the interpolation descriptor is
            // stored as given, null included.
            jForexPeriod = new JForexPeriod(feedDescriptor.getDataType(),
                                            feedDescriptor.getPeriod(), 
                                            feedDescriptor.getPriceRange(),
                                            feedDescriptor.getDataInterpolationDescriptor());
            break;
        case POINT_AND_FIGURE:
            if(feedDescriptor.getPriceRange() == null) throw new IllegalArgumentException("PriceRange is null ");
            if(feedDescriptor.getReversalAmount() == null) throw new IllegalArgumentException("ReversalAmount is null ");
            if(feedDescriptor.getTimeSession() == null) throw new IllegalArgumentException("Time session Period is null ");
            // The calculation method is required only off a TICK session, in line with equals,
            // which ignores it on a TICK session.
            if(!feedDescriptor.getTimeSession().equals(Period.TICK) && feedDescriptor.getCalculationMethod() == null) throw new IllegalArgumentException("Calculation method is null ");
            jForexPeriod = new JForexPeriod(feedDescriptor.getDataType(), feedDescriptor.getPeriod(), feedDescriptor.getPriceRange(),
                                            feedDescriptor.getReversalAmount(), feedDescriptor.getTimeSession(), feedDescriptor.getCalculationMethod());
            break;
        case TICK_BAR:
            if(feedDescriptor.getTickBarSize() == null) throw new IllegalArgumentException("TickBarSize is null ");
            // Only the tick bar size is required; the period is passed along unchecked.
            jForexPeriod = new JForexPeriod(feedDescriptor.getDataType(), feedDescriptor.getPeriod(),
                                            feedDescriptor.getTickBarSize());
            break;
        case RENKO:
            if(feedDescriptor.getPriceRange() == null) throw new IllegalArgumentException("PriceRange is null ");
            if(feedDescriptor.getTimeSession() == null) throw new IllegalArgumentException("Time session Period is null ");
            if(!feedDescriptor.getTimeSession().equals(Period.TICK) && feedDescriptor.getCreationPoint() == null) throw new IllegalArgumentException("Creation point is null ");
            // The renko type may be null here; getRenkoType then reports REGULAR.
            jForexPeriod = new JForexPeriod(feedDescriptor.getDataType(), feedDescriptor.getPeriod(),
                    feedDescriptor.getPriceRange(), feedDescriptor.getRenkoType(), feedDescriptor.getTimeSession(), feedDescriptor.getCreationPoint());
            break;
        case LINE_BREAK:
            // The lookback must be set here even though getLineBreakLookback would otherwise
            // supply a default.
            if(feedDescriptor.getLineBreakLookback() == null) throw new IllegalArgumentException("Number of look-back lines is null ");
            if(feedDescriptor.getTimeSession() == null) throw new IllegalArgumentException("Time session Period is null ");
            if(!feedDescriptor.getTimeSession().equals(Period.TICK) && feedDescriptor.getCreationPoint() == null) throw new IllegalArgumentException("Creation point is null ");
            jForexPeriod = new JForexPeriod(feedDescriptor.getDataType(), feedDescriptor.getPeriod(),
                                            feedDescriptor.getLineBreakLookback(), feedDescriptor.getTimeSession(), feedDescriptor.getCreationPoint());
            break;
        case KAGI:
            // Kagi needs a price range, a session, and a creation point unless the session is
            // Period.TICK; the reversal amount is not used for this type.
            if(feedDescriptor.getPriceRange() == null) {
                throw new IllegalArgumentException("Turnaround amount is missing!");
             }
            if(feedDescriptor.getTimeSession() == null) throw new IllegalArgumentException("Time session Period is null ");
            if(!feedDescriptor.getTimeSession().equals(Period.TICK) && feedDescriptor.getCreationPoint() == null) throw new IllegalArgumentException("Creation point is null ");
            jForexPeriod = new JForexPeriod(feedDescriptor.getDataType(), feedDescriptor.getPeriod(),
                                     feedDescriptor.getPriceRange(), feedDescriptor.getTimeSession(), feedDescriptor.getCreationPoint());
            break;
        // Any other DataType constant is rejected.
        default:
            throw new IllegalArgumentException("Unsupported data type " + feedDescriptor.getDataType());
          }
        
        return jForexPeriod;  
     }

}
