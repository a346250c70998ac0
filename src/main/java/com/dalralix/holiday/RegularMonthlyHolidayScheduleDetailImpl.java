/*
 * Turns the daily detail into a monthly one: each cycle starts at local midnight on the first of
 * the month, and the break's start and end each take a day of the month plus the inherited hour
 * and minute. Days past a short month's end fall on its last day, and a break ending before it
 * starts takes its end from the next month.
 */
package com.dalralix.holiday;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;

import org.threeten.extra.Interval;

public class RegularMonthlyHolidayScheduleDetailImpl extends RegularDailyHolidayScheduleDetailImpl implements RegularMonthlyHolidayScheduleDetail {
    private final Integer startDayOfMonth;
    private final Integer endDayOfMonth;

    public RegularMonthlyHolidayScheduleDetailImpl(Integer id, ZoneId timezone, Interval detailInterval, Integer startDayOfMonth, Integer startHour,
            Integer startMinute, Integer endDayOfMonth, Integer endHour, Integer endMinute) {
        super(id, timezone, detailInterval, startHour, startMinute, endHour, endMinute);
        this.startDayOfMonth = startDayOfMonth;
        this.endDayOfMonth = endDayOfMonth;
    }

    @Override
    protected ZonedDateTime getCycleStart(ZonedDateTime time) {
        // Truncating to the day before setting day 1 puts the cycle start at midnight.
        return time.truncatedTo(ChronoUnit.DAYS).withDayOfMonth(1);
    }

    @Override
    protected ZonedDateTime getNextCycleStart(ZonedDateTime cycleStart) {
        return cycleStart.plusMonths(1);
    }

    @Override
    protected ZonedDateTime getBreakStart(ZonedDateTime cycleStart) {
        return atTime(atDay(cycleStart, startDayOfMonth), getStartHour(), getStartMinute());
    }

    @Override
    protected ZonedDateTime getBreakEnd(ZonedDateTime cycleStart) {
        return atTime(atDay(cycleStart, endDayOfMonth), getEndHour(), getEndMinute());
    }

    /**
     * The day of the month, or its last day when the month is shorter.
     */
    protected static ZonedDateTime atDay(ZonedDateTime month, int dayOfMonth) {
        // Example: day 31 gives the 30th in April and the 28th in a non-leap February;
        // lengthOfMonth reads the month's length from its date.
        return month.withDayOfMonth(Math.min(dayOfMonth, month.toLocalDate().lengthOfMonth()));
    }

    @Override
    public Integer getStartDayOfMonth() {
        return startDayOfMonth;
    }

    @Override
    public Integer getEndDayOfMonth() {
        return endDayOfMonth;
    }

    @Override
    public String toReportString() {
        return super.toReportString() + "[days of month " + startDayOfMonth + "-" + endDayOfMonth + "]";
    }
}
