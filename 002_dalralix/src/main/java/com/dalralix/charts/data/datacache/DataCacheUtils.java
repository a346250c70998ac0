package com.dalralix.charts.data.datacache;

import com.dalralix.api.Period;
import com.dalralix.api.Unit;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;

/**
 * Time arithmetic of candles. A candle of n units starts at a multiple of n units, counted from
 * the start of the day for seconds, minutes and hours, from the epoch for days, and from the start
 * of the year for months; weeks start on Monday. All of it is in the period's time zone.
 */
public final class DataCacheUtils {

    private DataCacheUtils() {
    }

    /**
     * Start of the candle that holds the time.
     */
    public static long getCandleStartFast(Period period, long time) {
        Unit unit = period.getUnit();
        if (unit == null) {
            return time;
        }
        int numOfUnits = period.getNumOfUnits();
        if (unit == Unit.Millisecond) {
            return time - Math.floorMod(time, (long) numOfUnits);
        }
        ZoneId zone = period.getJFTimeZone().getTimeZone().toZoneId();
        ZonedDateTime date = Instant.ofEpochMilli(time).atZone(zone);
        ZonedDateTime dayStart = date.truncatedTo(ChronoUnit.DAYS);
        switch (unit) {
            case Second:
            case Minute:
            case Hour: {
                long dayStartTime = dayStart.toInstant().toEpochMilli();
                long sinceDayStart = time - dayStartTime;
                return dayStartTime + sinceDayStart - sinceDayStart % period.getInterval();
            }
            case Day:
                return dayStart.minusDays(Math.floorMod(dayStart.toLocalDate().toEpochDay(), (long) numOfUnits))
                        .toInstant().toEpochMilli();
            case Week:
                return dayStart.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).toInstant().toEpochMilli();
            case Month:
                return dayStart.withDayOfMonth(1).minusMonths((date.getMonthValue() - 1) % numOfUnits)
                        .toInstant().toEpochMilli();
            case Year:
                return dayStart.withDayOfYear(1).minusYears(Math.floorMod(date.getYear(), numOfUnits))
                        .toInstant().toEpochMilli();
            default:
                throw new IllegalArgumentException("Unsupported period " + period);
        }
    }

    /**
     * Start of the candle after the one that holds the time.
     */
    public static long getNextCandleStartFast(Period period, long time) {
        Unit unit = period.getUnit();
        if (unit == null) {
            return time + 1;
        }
        long candleStart = getCandleStartFast(period, time);
        if (unit == Unit.Millisecond) {
            return candleStart + period.getNumOfUnits();
        }
        ZonedDateTime start = Instant.ofEpochMilli(candleStart).atZone(period.getJFTimeZone().getTimeZone().toZoneId());
        return getCandleStartFast(period, start.plus(period.getNumOfUnits(), toChronoUnit(unit)).toInstant().toEpochMilli());
    }

    /**
     * Start of the candle before the one that holds the time.
     */
    public static long getPreviousCandleStartFast(Period period, long time) {
        return getCandleStartFast(period, getCandleStartFast(period, time) - 1);
    }

    /**
     * Number of candles from the one that holds from to the one that holds to, both counted.
     */
    public static long getCandlesCountBetweenFast(Period period, long from, long to) {
        long fromStart = getCandleStartFast(period, from);
        long toStart = getCandleStartFast(period, to);
        Unit unit = period.getUnit();
        if (unit == Unit.Millisecond || unit == Unit.Second || unit == Unit.Minute || unit == Unit.Hour) {
            return (toStart - fromStart) / period.getInterval() + 1;
        }
        ZoneId zone = period.getJFTimeZone().getTimeZone().toZoneId();
        long units = toChronoUnit(unit).between(Instant.ofEpochMilli(fromStart).atZone(zone),
                Instant.ofEpochMilli(toStart).atZone(zone));
        return units / period.getNumOfUnits() + 1;
    }

    private static ChronoUnit toChronoUnit(Unit unit) {
        switch (unit) {
            case Millisecond:
                return ChronoUnit.MILLIS;
            case Second:
                return ChronoUnit.SECONDS;
            case Minute:
                return ChronoUnit.MINUTES;
            case Hour:
                return ChronoUnit.HOURS;
            case Day:
                return ChronoUnit.DAYS;
            case Week:
                return ChronoUnit.WEEKS;
            case Month:
                return ChronoUnit.MONTHS;
            default:
                return ChronoUnit.YEARS;
        }
    }
}
