/*
 * Gives the monthly schedule base class a yearly cycle: each cycle starts at midnight on day 1 of
 * the year of the given time, in that time's zone, and the next one starts a year later. The
 * break's start and end take their month from startMonth or endMonth, and their day, hour and
 * minute from the inherited fields. So a break from month 12 day 24 to month 12 day 26 falls
 * inside each cycle year.
 */
package com.dalralix.holiday;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;

import org.threeten.extra.Interval;

public class RegularYearlyHolidayScheduleDetailImpl extends RegularMonthlyHolidayScheduleDetailImpl implements RegularYearlyHolidayScheduleDetail {
    private final Integer startMonth;
    private final Integer endMonth;

    public RegularYearlyHolidayScheduleDetailImpl(Integer id, ZoneId timezone, Interval detailInterval, Integer startMonth, Integer startDayOfMonth,
            Integer startHour, Integer startMinute, Integer endMonth, Integer endDayOfMonth, Integer endHour, Integer endMinute) {
        super(id, timezone, detailInterval, startDayOfMonth, startHour, startMinute, endDayOfMonth, endHour, endMinute);
        this.startMonth = startMonth;
        this.endMonth = endMonth;
    }

    @Override
    protected ZonedDateTime getCycleStart(ZonedDateTime time) {
        return time.truncatedTo(ChronoUnit.DAYS).withDayOfYear(1);
    }

    @Override
    protected ZonedDateTime getNextCycleStart(ZonedDateTime cycleStart) {
        return cycleStart.plusYears(1);
    }

    @Override
    protected ZonedDateTime getBreakStart(ZonedDateTime cycleStart) {
        // The cycle start is always on the 1st, so withMonth never has to clamp the day before
        // atDay sets it.
        return atTime(atDay(cycleStart.withMonth(startMonth), getStartDayOfMonth()), getStartHour(), getStartMinute());
    }

    @Override
    protected ZonedDateTime getBreakEnd(ZonedDateTime cycleStart) {
        return atTime(atDay(cycleStart.withMonth(endMonth), getEndDayOfMonth()), getEndHour(), getEndMinute());
    }

    @Override
    public Integer getStartMonth() {
        return startMonth;
    }

    @Override
    public Integer getEndMonth() {
        return endMonth;
    }

    @Override
    public String toReportString() {
        return super.toReportString() + "[months " + startMonth + "-" + endMonth + "]";
    }
}
