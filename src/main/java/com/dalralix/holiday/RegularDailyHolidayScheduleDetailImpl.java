/*
 * Supplies the daily cycle to the shared break logic of its base: each day starts at local
 * midnight in the detail's zone, and the break is placed by hour and minute on that day. A break
 * whose end comes before its start runs past midnight, and the base then takes its end from the
 * next day. The weekly and monthly details reuse its hour and minute fields and atTime.
 */
package com.dalralix.holiday;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;

import org.threeten.extra.Interval;

public class RegularDailyHolidayScheduleDetailImpl extends AbstractRegularHolidayScheduleDetail implements RegularDailyHolidayScheduleDetail {
    private final Integer startHour;
    private final Integer startMinute;
    private final Integer endHour;
    private final Integer endMinute;

    public RegularDailyHolidayScheduleDetailImpl(Integer id, ZoneId timezone, Interval detailInterval, Integer startHour, Integer startMinute,
            Integer endHour, Integer endMinute) {
        super(id, timezone, detailInterval);
        this.startHour = startHour;
        this.startMinute = startMinute;
        this.endHour = endHour;
        this.endMinute = endMinute;
    }

    @Override
    protected ZonedDateTime getCycleStart(ZonedDateTime time) {
        // Truncating keeps the zone and leaves seconds and nanos at zero for atTime.
        return time.truncatedTo(ChronoUnit.DAYS);
    }

    @Override
    protected ZonedDateTime getNextCycleStart(ZonedDateTime cycleStart) {
        return cycleStart.plusDays(1);
    }

    @Override
    protected ZonedDateTime getBreakStart(ZonedDateTime cycleStart) {
        // Example: start 22:00 and end 01:59 give a break from 22:00 to 02:00 of the next day,
        // with the end minute counted whole.
        return atTime(cycleStart, startHour, startMinute);
    }

    @Override
    protected ZonedDateTime getBreakEnd(ZonedDateTime cycleStart) {
        return atTime(cycleStart, endHour, endMinute);
    }

    /**
     * The hour and minute of the given day.
     */
    protected static ZonedDateTime atTime(ZonedDateTime day, int hour, int minute) {
        return day.withHour(hour).withMinute(minute);
    }

    @Override
    public Integer getStartHour() {
        return startHour;
    }

    @Override
    public Integer getStartMinute() {
        return startMinute;
    }

    @Override
    public Integer getEndHour() {
        return endHour;
    }

    @Override
    public Integer getEndMinute() {
        return endMinute;
    }

    @Override
    public String toReportString() {
        return super.toReportString() + "[" + startHour + ":" + startMinute + "-" + endHour + ":" + endMinute + "]";
    }
}
