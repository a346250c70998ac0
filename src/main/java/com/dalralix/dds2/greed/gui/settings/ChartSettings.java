package com.dalralix.dds2.greed.gui.settings;

import com.dalralix.api.DataType;
import com.dalralix.api.Period;
import com.dalralix.api.feed.CalculationMethod;
import com.dalralix.api.feed.CreationPoint;
import com.dalralix.api.feed.DataInterpolationDescriptor;
import com.dalralix.charts.data.datacache.JForexPeriod;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The chart options that the periods of derived bar types share: their base period, time session,
 * creation point, interpolation and calculation method. The values read from the chart settings
 * node are kept here and applied to the periods of their data types.
 */
class ChartSettings {

    /**
     * Each default also fixes how valueOf parses the stored text. A Period default means a period
     * string; any other default means a constant name of that default's enum.
     */
    enum Option {
        RANGE_BARS_BASE_PERIOD(Period.TICK),
        DATA_INTERPOLATION_DESCRIPTOR(DataInterpolationDescriptor.DEFAULT),
        PNF_BASE_PERIOD(Period.TICK),
        PNF_TIME_SESSION(Period.TICK),
        PNF_CALCULATION_METHOD(CalculationMethod.CLOSE),
        RENKO_NLINE_BREAK_KAGI_BASE_PERIOD(Period.TICK),
        RENKO_NLINE_BREAK_KAGI_TIME_SESSION(Period.TICK),
        RENKO_NLINE_BREAK_KAGI_CREATION_POINT(CreationPoint.CLOSE),
        TICK_BARS_BASE_PERIOD(Period.TICK);

        private final Object defaultValue;

        Option(Object defaultValue) {
            this.defaultValue = defaultValue;
        }
    }

    /**
     * This holds only the options that were read. An absent option leaves the period's own value.
     * A ConcurrentHashMap rejects null values, so set must not be given null.
     */
    private static final Map<Option, Object> VALUES = new ConcurrentHashMap<Option, Object>();

    private ChartSettings() {
    }

    static Object getDefaultValue(Option option) {
        return option.defaultValue;
    }

    static void set(Option option, Object value) {
        VALUES.put(option, value);
    }

    /**
     * The option's value parsed from its stored text: periods as PreferenceUtils writes them, the
     * others by their names. Null when the text names no value.
     */
    static Object valueOf(Option option, String value) {
        Object defaultValue = option.defaultValue;
        try {
            if (defaultValue instanceof Period) {
                return PreferenceUtils.convertStringToPeriod(value);
            }
            // The declaring class is used so that a constant with its own body still resolves to
            // its enum type. The name must match exactly; an unknown one ends in null.
            return Enum.valueOf(((Enum<?>) defaultValue).getDeclaringClass().asSubclass(Enum.class), value);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Sets, in each period, the options of its data type that have been read.
     */
    static void applySavedSettingsToPeriods(List<JForexPeriod> periods) {
        for (JForexPeriod period : periods) {
            DataType dataType = period.getDataType();
            if (dataType == null) {
                continue;
            }
            // Renko, line break and kagi share one set of options. Other data types are left
            // unchanged.
            switch (dataType) {
                case PRICE_RANGE_AGGREGATION:
                    apply(Option.RANGE_BARS_BASE_PERIOD, period::setPeriod);
                    apply(Option.DATA_INTERPOLATION_DESCRIPTOR, period::setDataInterpolationDescriptor);
                    break;
                case POINT_AND_FIGURE:
                    apply(Option.PNF_BASE_PERIOD, period::setPeriod);
                    apply(Option.PNF_TIME_SESSION, period::setTimeSession);
                    apply(Option.PNF_CALCULATION_METHOD, period::setCalculationMethod);
                    break;
                case RENKO:
                case LINE_BREAK:
                case KAGI:
                    apply(Option.RENKO_NLINE_BREAK_KAGI_BASE_PERIOD, period::setPeriod);
                    apply(Option.RENKO_NLINE_BREAK_KAGI_TIME_SESSION, period::setTimeSession);
                    apply(Option.RENKO_NLINE_BREAK_KAGI_CREATION_POINT, period::setCreationPoint);
                    break;
                case TICK_BAR:
                    apply(Option.TICK_BARS_BASE_PERIOD, period::setPeriod);
                    break;
                default:
                    break;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> void apply(Option option, java.util.function.Consumer<T> setter) {
        Object value = VALUES.get(option);
        if (value != null) {
            // The cast is unchecked, so the stored value must match the setter's parameter type,
            // or the setter fails with ClassCastException.
            setter.accept((T) value);
        }
    }
}
