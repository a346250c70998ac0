/*
 * Gives the base an hour-long cycle that starts at each whole hour in the detail's zone, with the
 * break placed by minute offsets from that hour.
 */
package com.dalralix.holiday;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;

import org.threeten.extra.Interval;

/**
 * A break each hour from the start minute to the end minute.
 */
public class RegularHourlyHolidayScheduleDetailImpl extends AbstractRegularHolidayScheduleDetail {
    private final Integer startMinute;
    private final Integer endMinute;

    public RegularHourlyHolidayScheduleDetailImpl(Integer id, ZoneId timezone, Interval detailInterval, Integer startMinute, Integer endMinute) {
        super(id, timezone, detailInterval);
        this.startMinute = startMinute;
        this.endMinute = endMinute;
    }

    @Override
    protected ZonedDateTime getCycleStart(ZonedDateTime time) {
        return time.truncatedTo(ChronoUnit.HOURS);
    }

    @Override
    protected ZonedDateTime getNextCycleStart(ZonedDateTime cycleStart) {
        return cycleStart.plusHours(1);
    }

    @Override
    protected ZonedDateTime getBreakStart(ZonedDateTime cycleStart) {
        // Example: start 50 and end 9 give 13:50 to 14:10, since an end before the start is taken
        // from the next hour and the end minute counts whole.
        return cycleStart.plusMinutes(startMinute);
    }

    @Override
    protected ZonedDateTime getBreakEnd(ZonedDateTime cycleStart) {
        // Offsets are added, not set, so a value of 60 or more moves past the hour.
        return cycleStart.plusMinutes(endMinute);
    }

    @Override
    public String toReportString() {
        return super.toReportString() + "[minutes " + startMinute + "-" + endMinute + "]";
    }
}
