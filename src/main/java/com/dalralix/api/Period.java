package com.dalralix.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A bar period: a number of time units in a time zone. Periods are equal when their unit, number
 * of units and time zone are; TICK has no unit.
 */
public final class Period implements Comparable<Period> {

    /**
     * TICK and INFINITY are the only periods without a unit; createCustomPeriod rejects a null
     * unit, so they come only from these constants.
     */
    public static final Period TICK = new Period(null, 0);
    public static final Period ONE_SEC = new Period(Unit.Second, 1);
    public static final Period ONE_MIN = new Period(Unit.Minute, 1);
    public static final Period FIVE_MINS = new Period(Unit.Minute, 5);
    public static final Period TEN_MINS = new Period(Unit.Minute, 10);
    public static final Period THIRTY_MINS = new Period(Unit.Minute, 30);
    public static final Period ONE_HOUR = new Period(Unit.Hour, 1);
    public static final Period DAILY = new Period(Unit.Day, 1);
    /**
     * Daily candles without the Sunday candle, and daily candles with Sunday's ticks in Monday's
     * candle; both are read from the daily candles.
     */
    public static final Period DAILY_SKIP_SUNDAY = new Period(Unit.Day, 1);
    public static final Period DAILY_SUNDAY_IN_MONDAY = new Period(Unit.Day, 1);
    /**
     * No end: price-aggregation bars of this base period run on from the beginning of the history
     * instead of starting again each trading week.
     */
    public static final Period INFINITY = new Period(null, -1);

    /**
     * For each unit, the numbers of units that divide the next larger unit evenly.
     */
    private static final int[][] COMPLIANT_UNITS = {
            {1, 2, 3, 4, 5, 6, 10, 12, 15, 20, 30},
            {1, 2, 3, 4, 5, 6, 10, 12, 15, 20, 30},
            {1, 2, 3, 4, 6, 8, 12},
            {1},
            {1},
            {1, 2, 3, 4, 6},
            {1}
    };
    /**
     * Row i of COMPLIANT_UNITS belongs to unit i here; both hold seven entries and must keep the
     * same order.
     */
    private static final Unit[] COMPLIANT_UNIT_ORDER = {Unit.Second, Unit.Minute, Unit.Hour, Unit.Day, Unit.Week, Unit.Month, Unit.Year};

    /**
     * Must list names in the order values() returns its periods, since name() and valueOf find one
     * through the other's index.
     */
    private static final String[] PREDEFINED_NAMES = {"TICK", "ONE_SEC", "ONE_MIN", "ONE_HOUR", "DAILY"};

    private final Unit unit;
    private final int numOfUnits;
    private final JFTimeZone timeZone;

    private Period(Unit unit, int numOfUnits) {
        this(unit, numOfUnits, JFTimeZone.UTC);
    }

    private Period(Unit unit, int numOfUnits, JFTimeZone timeZone) {
        this.unit = unit;
        this.numOfUnits = numOfUnits;
        this.timeZone = timeZone;
    }

    /**
     * Parses the text form of toString, such as "1 Minute", "4 Hours EET" or "Ticks".
     */
    public static Period valueOfToString(String text) {
        // "4 Hours EET" splits into a count, a unit with its plural s dropped, and a zone; any
        // single word other than "Ticks" gives INFINITY.
        String[] parts = text.trim().split(" ");
        if (parts.length == 1) {
            return parts[0].equals("Ticks") ? TICK : INFINITY;
        }
        String unit = parts[1].endsWith("s") ? parts[1].substring(0, parts[1].length() - 1) : parts[1];
        return createCustomPeriod(Unit.valueOf(unit), Integer.parseInt(parts[0]),
                parts.length > 2 ? JFTimeZone.valueOf(parts[2]) : JFTimeZone.UTC);
    }

    public static Period createCustomPeriod(Unit unit, int numOfUnits) {
        return createCustomPeriod(unit, numOfUnits, JFTimeZone.UTC);
    }

    public static Period createCustomPeriod(Unit unit, int numOfUnits, JFTimeZone timeZone) {
        if (unit == null || numOfUnits <= 0) {
            throw new IllegalArgumentException("Invalid period: " + numOfUnits + " " + unit);
        }
        // A null time zone means UTC.
        return new Period(unit, numOfUnits, timeZone == null ? JFTimeZone.UTC : timeZone);
    }

    public static List<Period> generateAllCompliantPeriods() {
        List<Period> periods = new ArrayList<>();
        // Gives 37 UTC periods, such as 15 Minutes and 6 Months, none in another zone.
        for (int i = 0; i < COMPLIANT_UNIT_ORDER.length; i++) {
            for (int numOfUnits : COMPLIANT_UNITS[i]) {
                periods.add(new Period(COMPLIANT_UNIT_ORDER[i], numOfUnits));
            }
        }
        return periods;
    }

    public Unit getUnit() {
        return unit;
    }

    public int getNumOfUnits() {
        return numOfUnits;
    }

    public JFTimeZone getJFTimeZone() {
        return timeZone;
    }

    /**
     * Length of one bar in milliseconds; 0 for TICK.
     */
    public long getInterval() {
        // FIVE_MINS: 5 × 60,000 = 300,000 ms.
        return unit == null ? 0 : unit.getInterval() * numOfUnits;
    }

    public boolean isTickBasedPeriod() {
        // INFINITY has no unit either, but its count is -1, so it is not tick based.
        return unit == null && numOfUnits == 0;
    }

    /**
     * The predefined periods, TICK to DAILY.
     */
    public static Period[] values() {
        return new Period[] {TICK, ONE_SEC, ONE_MIN, ONE_HOUR, DAILY};
    }

    /**
     * The constant name of a predefined period, such as "ONE_MIN"; for another period its unit,
     * number of units and time zone, such as "Minute_5_UTC".
     */
    public String name() {
        // Found by equals, so createCustomPeriod(Unit.Minute, 1) is named "ONE_MIN" as well.
        int ordinal = ordinal();
        if (ordinal >= 0) {
            return PREDEFINED_NAMES[ordinal];
        }
        return (unit == null ? "null" : unit.name()) + "_" + numOfUnits + "_" + timeZone.name();
    }

    /**
     * The period of a name that {@link #name()} gives.
     */
    public static Period valueOf(String name) {
        int index = java.util.Arrays.asList(PREDEFINED_NAMES).indexOf(name);
        if (index >= 0) {
            return values()[index];
        }
        // Checked before splitting, because INFINITY's name starts with "null", which the split
        // branch rejects.
        if (INFINITY.name().equals(name)) {
            return INFINITY;
        }
        String[] parts = name.split("_");
        if (parts.length != 3 || "null".equals(parts[0])) {
            throw new IllegalArgumentException("No period named " + name);
        }
        return createCustomPeriod(Unit.valueOf(parts[0]), Integer.parseInt(parts[1]), JFTimeZone.valueOf(parts[2]));
    }

    /**
     * The index of the period in {@link #values()}, -1 for another period.
     */
    public int ordinal() {
        return java.util.Arrays.asList(values()).indexOf(this);
    }

    /**
     * Whether bars of the unit may start in the time zone: bars shorter than a day start in UTC.
     */
    public static boolean isTimeZoneValid(Unit unit, int numOfUnits, JFTimeZone timeZone) {
        // An hour period needs UTC; a daily or weekly one may take any zone.
        return timeZone == JFTimeZone.UTC || unit.getInterval() >= Unit.Day.getInterval();
    }

    /**
     * Whether bars of the period may start at another time than 00:00 UTC: those of a day or
     * longer, which start in their time zone.
     */
    public static boolean canHaveNonZeroOffset(Period period) {
        // TICK and INFINITY have no unit and give false.
        return period.getUnit() != null && period.getUnit().getInterval() >= Unit.Day.getInterval();
    }

    /**
     * The UTC period whose candles a custom period of a day or longer is built from: daily
     * candles; for a shorter one, one unit of it.
     */
    public static Period getBasicPeriodForCustom(Period period) {
        // 4 Hours gives 1 Hour and 2 Weeks gives DAILY; TICK and INFINITY have no unit and throw
        // NullPointerException.
        return period.getUnit().getInterval() >= Unit.Day.getInterval() ? DAILY : createCustomPeriod(period.getUnit(), 1);
    }

    public static boolean isInfinity(Period period) {
        return INFINITY.equals(period);
    }

    @Override
    public int compareTo(Period other) {
        // Ordered by bar length, then time zone; the unit itself is not compared, so 60 Seconds
        // and 1 Minute rank together though equals tells them apart.
        int result = Long.compare(getInterval(), other.getInterval());
        return result != 0 ? result : timeZone.compareTo(other.timeZone);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Period)) {
            return false;
        }
        Period other = (Period) o;
        // The time zone takes part, so 1 Day UTC and 1 Day in another zone differ.
        return unit == other.unit && numOfUnits == other.numOfUnits && timeZone == other.timeZone;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares.
        return Objects.hash(unit, numOfUnits, timeZone);
    }

    @Override
    public String toString() {
        if (unit == null) {
            return numOfUnits == 0 ? "Ticks" : "Infinity";
        }
        // Plural s only above one unit, and the zone only outside UTC; this is the form
        // valueOfToString reads back.
        String result = numOfUnits + " " + unit.name() + (numOfUnits > 1 ? "s" : "");
        return timeZone == JFTimeZone.UTC ? result : result + " " + timeZone.name();
    }
}
