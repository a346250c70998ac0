/*
 * Writes a chart period description into a preferences node and rebuilds it from one.
 * saveJForexPeriod stores the data type, only the size fields that this type uses, and the
 * period's unit and count. restoreJForexPeriod reads the data type back and picks the matching
 * per-chart keys from the given node. It takes the base period, time session, creation point,
 * interpolation and calculation method from the shared chart-settings node through load2, which
 * also writes each parsed value into ChartSettings. The rebuilt period is passed through
 * ChartSettings.applySavedSettingsToPeriods before it is returned.
 */
package com.dalralix.dds2.greed.gui.settings;

import com.dalralix.api.DataType;
import com.dalralix.api.JFTimeZone;
import com.dalralix.api.LineBreakLookback;
import com.dalralix.api.Period;
import com.dalralix.api.PriceRange;
import com.dalralix.api.ReversalAmount;
import com.dalralix.api.TickBarSize;
import com.dalralix.api.Unit;
import com.dalralix.api.feed.CalculationMethod;
import com.dalralix.api.feed.CreationPoint;
import com.dalralix.api.feed.DataInterpolationDescriptor;
import com.dalralix.api.feed.RenkoType;
import com.dalralix.charts.data.datacache.JForexPeriod;

import java.util.Arrays;
import java.util.prefs.Preferences;

public class JForexPeriodPreferences {

    /**
     * Same as the three-argument form with single-copy mode off, so no time zone key is written.
     */
    public static void saveJForexPeriod(Preferences node, JForexPeriod jfPeriod) {
        saveJForexPeriod(node, jfPeriod, false);
    }

    /**
     * Returns without writing anything when either argument is null. isSingleCopyMode only decides
     * whether a non-tick period's time zone is stored.
     */
    public static void saveJForexPeriod(Preferences node, JForexPeriod jfPeriod, boolean isSingleCopyMode) {
        if (node == null || jfPeriod == null) {
            return;
        }
        // Restore parses this value with DataType.valueOf, so a round trip relies on toString
        // giving the enum constant name.
        node.put("dataType", jfPeriod.getDataType().toString());
        // Range bars, point-and-figure and Renko share the priceRangeValue key. Kagi keeps its
        // range under kagiTurnaroundAmount instead.
        if (DataType.PRICE_RANGE_AGGREGATION.equals(jfPeriod.getDataType()) ||
            DataType.POINT_AND_FIGURE.equals(jfPeriod.getDataType()) || DataType.RENKO.equals(jfPeriod.getDataType())) {
            node.putInt("priceRangeValue", jfPeriod.getPriceRange().getPipCount());
        }
        if (DataType.POINT_AND_FIGURE.equals(jfPeriod.getDataType())) {
            node.putInt("reversalAmount", jfPeriod.getReversalAmount().getAmount());
        }
        if (DataType.TICK_BAR.equals(jfPeriod.getDataType())) {
            node.putInt("tradeBarSize", jfPeriod.getTickBarSize().getSize());
        }
        if (DataType.LINE_BREAK.equals(jfPeriod.getDataType())) {
            node.putInt("lineBreakLookbackValue", jfPeriod.getLineBreakLookback().getNumOfLines());
        }
        // A null brick type is stored as REGULAR's ordinal, so a Renko entry always has this key.
        // Because the ordinal is stored, the saved data depends on the declaration order of
        // RenkoType.
        if (DataType.RENKO.equals(jfPeriod.getDataType())) {
            node.putInt("renkoBrickType",
                        jfPeriod.getRenkoType() != null ? jfPeriod.getRenkoType().ordinal() :
                        RenkoType.REGULAR.ordinal());
        }
        if (DataType.KAGI.equals(jfPeriod.getDataType())) {
            node.putInt("kagiTurnaroundAmount", jfPeriod.getPriceRange().getPipCount());
        }

        // A tick-based period gets the literal string "null" as its unit, which restore checks for
        // as a marker.
        if (!jfPeriod.getPeriod().isTickBasedPeriod()) {
            node.put("periodUnit", jfPeriod.getPeriod().getUnit().toString());
            node.put("periodUnitsCount", String.valueOf(jfPeriod.getPeriod().getNumOfUnits()));
            // Without this key, restore uses UTC, or EET for periods that can carry a non-zero
            // offset.
            if (isSingleCopyMode) {
                node.put("periodTimeZone", jfPeriod.getPeriod().getJFTimeZone().name());
            }
        } else {
            node.put("periodUnit", "null");
            node.put("periodUnitsCount", String.valueOf(jfPeriod.getPeriod().getNumOfUnits()));
        }
    }

    /**
     * Unlike the save method, node must be non-null. A missing dataType defaults to time-period
     * aggregation. An unknown name makes DataType.valueOf throw IllegalArgumentException.
     */
    public static JForexPeriod restoreJForexPeriod(Preferences node) {
        String dataTypeStr = node.get("dataType", DataType.TIME_PERIOD_AGGREGATION.toString());
        // A stored TRADE_BAR value is read as TICK_BAR before parsing.
        dataTypeStr = "TRADE_BAR".equals(dataTypeStr) ? DataType.TICK_BAR.name() : dataTypeStr;
        DataType dataType = DataType.valueOf(dataTypeStr);

        // Fields that the chosen data type does not use stay null and are passed to the
        // constructor as null.
        PriceRange priceRange = null;
        Period period = null;
        ReversalAmount reversalAmount = null;
        TickBarSize tickBarSize = null;
        LineBreakLookback lookbackLines = null;
        RenkoType renkoType = null;

        Period timeSession = null;
        CreationPoint creationPoint = null;
        DataInterpolationDescriptor interpolationDescriptor = null;

        CalculationMethod calculationMethod = null;

        // Each branch reads its own size keys from node, falling back to a default value. The base
        // period and other options are read by load2 from the chart settings node, not from node.
        if (DataType.PRICE_RANGE_AGGREGATION.equals(dataType)) {
            priceRange = PriceRange.valueOf(node.getInt("priceRangeValue", PriceRange.ONE_PIP.getPipCount()));
            period = (Period)load2(ChartSettings.Option.RANGE_BARS_BASE_PERIOD);
            interpolationDescriptor = (DataInterpolationDescriptor)load2(ChartSettings.Option.DATA_INTERPOLATION_DESCRIPTOR);
        } else if (DataType.POINT_AND_FIGURE.equals(dataType)) {
            priceRange = PriceRange.valueOf(node.getInt("priceRangeValue", PriceRange.ONE_PIP.getPipCount()));
            reversalAmount = ReversalAmount.valueOf(node.getInt("reversalAmount", ReversalAmount.THREE.getAmount()));
            period = (Period)load2(ChartSettings.Option.PNF_BASE_PERIOD);
            timeSession = (Period)load2(ChartSettings.Option.PNF_TIME_SESSION);
            calculationMethod = (CalculationMethod)load2(ChartSettings.Option.PNF_CALCULATION_METHOD);
        } else if (DataType.RENKO.equals(dataType)) {
            priceRange = PriceRange.valueOf(node.getInt("priceRangeValue", PriceRange.ONE_PIP.getPipCount()));
            period = (Period)load2(ChartSettings.Option.RENKO_NLINE_BREAK_KAGI_BASE_PERIOD);
            timeSession = (Period)load2(ChartSettings.Option.RENKO_NLINE_BREAK_KAGI_TIME_SESSION);
            creationPoint = (CreationPoint)load2(ChartSettings.Option.RENKO_NLINE_BREAK_KAGI_CREATION_POINT);
            // When the key is absent, the default 0 selects the first RenkoType constant.
            int type = node.getInt("renkoBrickType", 0);
            // fall back to REGULAR when the stored ordinal is out of range
            renkoType = type >= 0 && type < RenkoType.values().length ? RenkoType.values()[type] : RenkoType.REGULAR;
        } else if (DataType.LINE_BREAK.equals(dataType)) {
            lookbackLines = LineBreakLookback.valueOf(node.getInt("lineBreakLookbackValue",
                                                                  LineBreakLookback.THREE_LINES.getNumOfLines()));
            period = (Period)load2(ChartSettings.Option.RENKO_NLINE_BREAK_KAGI_BASE_PERIOD);
            timeSession = (Period)load2(ChartSettings.Option.RENKO_NLINE_BREAK_KAGI_TIME_SESSION);
            creationPoint = (CreationPoint)load2(ChartSettings.Option.RENKO_NLINE_BREAK_KAGI_CREATION_POINT);
        } else if (DataType.KAGI.equals(dataType)) {
            priceRange = PriceRange.valueOf(node.getInt("kagiTurnaroundAmount", PriceRange.ONE_PIP.getPipCount()));
            period = (Period)load2(ChartSettings.Option.RENKO_NLINE_BREAK_KAGI_BASE_PERIOD);
            timeSession = (Period)load2(ChartSettings.Option.RENKO_NLINE_BREAK_KAGI_TIME_SESSION);
            creationPoint = (CreationPoint)load2(ChartSettings.Option.RENKO_NLINE_BREAK_KAGI_CREATION_POINT);
        } else if (DataType.TICK_BAR.equals(dataType)) {
            int tickBarSizeInt = node.getInt("tradeBarSize", TickBarSize.THREE.getSize());
            tickBarSize = TickBarSize.valueOf(tickBarSizeInt);
            period = (Period)load2(ChartSettings.Option.TICK_BARS_BASE_PERIOD);
        } else if (DataType.TICKS.equals(dataType)) {
            // Plain ticks read no keys, because the period is fixed.
            period = Period.TICK;
        } else if (DataType.TIME_PERIOD_AGGREGATION.equals(dataType)) {
            // Missing keys default to unit Second and count 10.
            String periodUnit = node.get("periodUnit", Unit.Second.toString());
            String periodUnitsCount = node.get("periodUnitsCount", String.valueOf(10));

            // The "null" unit written for tick-based periods, or a count of -1, yields ONE_MIN
            // here. The block below may replace it.
            if (periodUnit == null || periodUnit.equalsIgnoreCase("null") ||
                periodUnitsCount == null || periodUnitsCount.equalsIgnoreCase("-1")) {
                period = Period.ONE_MIN;
            } else {
                // This zone-less period only feeds the canHaveNonZeroOffset check below, and the
                // final period is rebuilt with a zone. A count that is not a number throws
                // NumberFormatException.
                period = Period.createCustomPeriod(Unit.valueOf(periodUnit), new Integer(periodUnitsCount));
            }

            // saveJForexPeriod never writes periodName, so it is only used when some other writer
            // has stored it.
            String periodName = node.get("periodName", null);
            // By precedence this reads as: the name is TICK, or there is no name and the count is
            // "-1".
            if (periodName != null && Period.TICK.name().equals(periodName) ||
                periodName == null && periodUnitsCount != null && periodUnitsCount.equals("-1")) {
                period = Period.TICK;
            } else if ("null".equals(periodUnit)) {
                period = Period.valueOf(periodName);
            } else {
                // Only periods that can be offset read a zone. With no saved zone they get EET,
                // and all other periods get UTC.
                JFTimeZone zone = JFTimeZone.UTC;
                if (Period.canHaveNonZeroOffset(period)) {
                    zone = JFTimeZone.valueOf(node.get("periodTimeZone", "EET"));
                }
                period = Period.createCustomPeriod(Unit.valueOf(periodUnit), Integer.parseInt(periodUnitsCount), zone);
            }
            // A tick period restored under time aggregation switches the data type to TICKS so the
            // type and period agree.
            if (Period.TICK.equals(period)) {
                dataType = DataType.TICKS;
            }
        }
        JForexPeriod jForexPeriod =
            new JForexPeriod(dataType, period, priceRange, reversalAmount, tickBarSize, timeSession,
                             creationPoint, lookbackLines, interpolationDescriptor, renkoType, calculationMethod);

        // The new period goes through applySavedSettingsToPeriods as a one-element list before it
        // is returned.
        ChartSettings.applySavedSettingsToPeriods(Arrays.asList(jForexPeriod));
        return jForexPeriod;
    }

    /**
     * Looks the option up in the chart settings node. A non-empty string is parsed by
     * ChartSettings.valueOf and also stored with ChartSettings.set, so each restore updates the
     * current settings as a side effect. A missing or empty string, or a parse that yields null,
     * returns ChartSettings.getDefaultValue instead.
     */
    private static Object load2(ChartSettings.Option option) {
        Object settingsOption = null;
        String objectString = load(option);
        if (objectString != null && !"".equals(objectString)) {
            settingsOption = ChartSettings.valueOf(option, objectString);
            ChartSettings.set(option, settingsOption);
        }
        if (settingsOption == null) {
            return ChartSettings.getDefaultValue(option);
        }
        return settingsOption;
    }

    /**
     * The key is the option's enum name. The result is null when the key is absent.
     */
    static String load(ChartSettings.Option option) {
        Preferences node = MainPreferenceNodes.getChartSettingsNode();
        return node.get(option.name(), null);
    }
}
