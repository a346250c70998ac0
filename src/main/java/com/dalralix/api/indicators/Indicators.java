/*
 * Answers a strategy's indicator requests by building one calculation object per call and running
 * it once. The history and the single cache made in the constructor are passed to every
 * calculation, together with this instance. The shift form turns the shift into a bar time, reuses
 * the before/after form for one bar and keeps only the last value of each output.
 */
package com.dalralix.api.indicators;

import com.dalralix.api.Filter;
import com.dalralix.api.IBar;
import com.dalralix.api.IIndicators;
import com.dalralix.api.Instrument;
import com.dalralix.api.JFException;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.feed.IFeedDescriptor;
import com.dalralix.api.impl.History;
import com.dalralix.dds2.greed.util.IndicatorHelper;
import com.dalralix.dds2.greed.util.NotificationUtilsProvider;

/**
 * The indicators of a strategy's context: each call is one of the IndicatorCalc classes over the
 * context's history, sharing one IndicatorCache of indicator instances and results.
 */
public class Indicators implements IIndicators {

    private final History history;
    /**
     * Made once per instance, so all calculations and custom registrations of this instance share
     * it.
     */
    private final IndicatorCache indicatorCache;

    public Indicators(History history) {
        this.history = history;
        this.indicatorCache = new IndicatorCache(history, NotificationUtilsProvider.getNotificationUtils());
    }

    public History getHistory() {
        return history;
    }

    /**
     * The bar at the shift is the one bar up to its time; each output's value is the last of its
     * array.
     */
    @Override
    public Object[] calculateIndicator(Instrument instrument, Period period, OfferSide[] side, String functionName,
            AppliedPrice[] inputTypes, Object[] optParams, int shift) throws JFException {
        // Checked first, so a negative shift fails before any history lookup.
        if (shift < 0) {
            throw new JFException("Shift parameter must not be negative");
        }
        long time;
        // Shift 0 takes the start time of the current bar from the history; any other shift looks
        // the bar up.
        if (shift == 0) {
            time = history.getStartTimeOfCurrentBar(instrument, period);
        } else {
            // Uses the first side given, or BID when the array is null, empty or starts with null;
            // a side of {null, ASK} still gives BID.
            IBar bar = history.getBar(instrument, period, side != null && side.length > 0 && side[0] != null
                    ? side[0] : OfferSide.BID, shift);
            if (bar == null) {
                throw new JFException("No bar of " + instrument + " " + period + " at shift " + shift);
            }
            time = bar.getTime();
        }
        Object[] values = calculateIndicator(instrument, period, side, functionName, inputTypes, optParams,
                Filter.NO_FILTER, 1, time, 0);
        Object[] ret = new Object[values.length];
        for (int i = 0; i < values.length; i++) {
            Object array = values[i];
            // Read reflectively because an output may be a double[], an int[] or another array
            // type; for an output {1.2, 1.3}, the result keeps 1.3.
            int length = java.lang.reflect.Array.getLength(array);
            if (length > 0) {
                ret[i] = java.lang.reflect.Array.get(array, length - 1);
            } else {
                // The (Object) cast keeps this a reference conditional; without it,
                // Integer.MIN_VALUE would widen to a double and the null branch would be unboxed,
                // throwing NullPointerException.
                ret[i] = array instanceof double[] ? Double.NaN : array instanceof int[] ? (Object) Integer.MIN_VALUE : null;
            }
        }
        return ret;
    }

    @Override
    public Object[] calculateIndicator(Instrument instrument, Period period, OfferSide[] side, String functionName,
            AppliedPrice[] inputTypes, Object[] optParams, long from, long to) throws JFException {
        return new IndicatorCalcFromTo(history, indicatorCache, this, functionName, instrument, period, side, null,
                inputTypes, optParams, from, to).calculate();
    }

    @Override
    public Object[] calculateIndicator(Instrument instrument, Period period, OfferSide[] side, String functionName,
            AppliedPrice[] inputTypes, Object[] optParams, Filter filter, int numberOfCandlesBefore, long time,
            int numberOfCandlesAfter) throws JFException {
        return new IndicatorCalcBeforeAfter(history, indicatorCache, this, functionName, instrument, period, side, null,
                inputTypes, optParams, numberOfCandlesBefore, time, numberOfCandlesAfter, filter).calculate();
    }

    @Override
    public Object[] calculateIndicator(IFeedDescriptor feedDescriptor, OfferSide[] side, String functionName,
            AppliedPrice[] inputTypes, Object[] optParams, int shift) throws JFException {
        // Here the feed descriptor, not an instrument and period, selects the bars, and the
        // calculation class handles the shift itself.
        return new IndicatorCalcShiftPA(history, indicatorCache, this, functionName, feedDescriptor, side, null,
                inputTypes, optParams, shift).calculate();
    }

    /**
     * Registers a custom indicator class under the name its info gives; it is then calculated by
     * that name like a built-in one.
     */
    public IndicatorInfo registerCustomIndicator(Class<? extends IIndicator> indicatorClass) throws JFException {
        IndicatorInfo info;
        try {
            // The instance is made and started only to read its info; the cache stores just the
            // class, so it needs an accessible no-argument constructor.
            IIndicator indicator = indicatorClass.getDeclaredConstructor().newInstance();
            indicator.onStart(IndicatorHelper.createIndicatorContext(history, NotificationUtilsProvider.getNotificationUtils()));
            info = indicator.getIndicatorInfo();
        } catch (Exception e) {
            throw new JFException("Error while creating custom indicator [" + indicatorClass.getName() + "] instance");
        }
        indicatorCache.getCustomIndicators().put(info.getName(), indicatorClass);
        return info;
    }
}
