/*
 * Turns the daily detail into a weekly one: each cycle starts at local midnight on Monday, and
 * days of the week are offsets from it, 1 for Monday to 7 for Sunday, with the inherited hour and
 * minute. A break whose end day and time come before its start, such as Sunday into Monday, takes
 * its end from the next week.
 */
package com.dalralix.holiday;

import java.time.DayOfWeek;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;

import org.threeten.extra.Interval;

public class RegularWeeklyHolidayScheduleDetailImpl extends RegularDailyHolidayScheduleDetailImpl implements RegularWeeklyHolidayScheduleDetail {
    private final Integer startDayOfWeek;
    private final Integer endDayOfWeek;

    public RegularWeeklyHolidayScheduleDetailImpl(Integer id, ZoneId timezone, Interval detailInterval, Integer startDayOfWeek, Integer startHour,
            Integer startMinute, Integer endDayOfWeek, Integer endHour, Integer endMinute) {
        super(id, timezone, detailInterval, startHour, startMinute, endHour, endMinute);
        this.startDayOfWeek = startDayOfWeek;
        this.endDayOfWeek = endDayOfWeek;
    }

    @Override
    protected ZonedDateTime getCycleStart(ZonedDateTime time) {
        return time.truncatedTo(ChronoUnit.DAYS).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
    }

    @Override
    protected ZonedDateTime getNextCycleStart(ZonedDateTime cycleStart) {
        return cycleStart.plusWeeks(1);
    }

    @Override
    protected ZonedDateTime getBreakStart(ZonedDateTime cycleStart) {
        // Example: day 5 at 22:00 is Monday plus four days, Friday 22:00; end day 7 at 21:59 gives
        // an end of Sunday 22:00.
        return atTime(cycleStart.plusDays(startDayOfWeek - 1), getStartHour(), getStartMinute());
    }

    @Override
    protected ZonedDateTime getBreakEnd(ZonedDateTime cycleStart) {
        return atTime(cycleStart.plusDays(endDayOfWeek - 1), getEndHour(), getEndMinute());
    }

    @Override
    public Integer getStartDayOfWeek() {
        return startDayOfWeek;
    }

    @Override
    public Integer getEndDayOfWeek() {
        return endDayOfWeek;
    }

    @Override
    public String toReportString() {
        return super.toReportString() + "[days " + startDayOfWeek + "-" + endDayOfWeek + "]";
    }
}
