package com.dalralix.holiday;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

import org.threeten.extra.Interval;

/**
 * The repeating part of the regular details: each cycle (hour, day, week, month or year, in the
 * detail's time zone) holds one break, which ends after its end minute and may run into the next
 * cycle when it ends before it starts.
 */
public abstract class AbstractRegularHolidayScheduleDetail implements RegularHolidayScheduleDetail {
    private final Integer id;
    private final ZoneId timezone;
    private final Interval detailInterval;

    protected AbstractRegularHolidayScheduleDetail(Integer id, ZoneId timezone, Interval detailInterval) {
        this.id = id;
        this.timezone = timezone;
        this.detailInterval = detailInterval;
    }

    /**
     * The start of the cycle that holds the time.
     */
    protected abstract ZonedDateTime getCycleStart(ZonedDateTime time);

    protected abstract ZonedDateTime getNextCycleStart(ZonedDateTime cycleStart);

    /**
     * The start of the cycle's break. It is compared with the end to detect a break that runs into
     * the next cycle.
     */
    protected abstract ZonedDateTime getBreakStart(ZonedDateTime cycleStart);

    /**
     * The start of the break's last minute.
     */
    protected abstract ZonedDateTime getBreakEnd(ZonedDateTime cycleStart);

    /**
     * For example, a daily break starting at 22:00 with last minute 01:59 ends at 02:00. That time
     * is not after 22:00, so the end is taken from the next day's cycle.
     */
    private Interval getBreak(ZonedDateTime cycleStart) {
        ZonedDateTime start = getBreakStart(cycleStart);
        ZonedDateTime end = getBreakEnd(cycleStart).plusMinutes(1);
        if (!end.isAfter(start)) {
            end = getBreakEnd(getNextCycleStart(cycleStart)).plusMinutes(1);
        }
        return Interval.of(start.toInstant(), end.toInstant());
    }

    @Override
    public List<Interval> getHolidayIntervals(long from, long to) {
        List<Interval> holidays = new ArrayList<>();
        // Interval is half-open, so adding one millisecond makes to inclusive.
        Interval range = Interval.of(Instant.ofEpochMilli(from), Instant.ofEpochMilli(to + 1));
        ZonedDateTime cycleStart = getCycleStart(ZonedDateTime.ofInstant(range.getStart(), timezone));
        // the break of the cycle before may run into the range
        cycleStart = getCycleStart(cycleStart.minusNanos(1));
        // Stops at the first cycle that starts at or after the end of the range.
        while (cycleStart.toInstant().isBefore(range.getEnd())) {
            Interval holiday = getBreak(cycleStart);
            if (holiday.overlaps(range) && holiday.overlaps(detailInterval)) {
                // A break that is only partly inside the detail interval is cut to it.
                holidays.add(holiday.intersection(detailInterval));
            }
            cycleStart = getNextCycleStart(cycleStart);
        }
        return holidays;
    }

    @Override
    public Interval getHolidayInterval(long time) {
        // Queries a range of just this millisecond. contains excludes the end, so a break ending
        // exactly at time is not returned, and null means no break covers it.
        for (Interval holiday : getHolidayIntervals(time, time)) {
            if (holiday.contains(Instant.ofEpochMilli(time))) {
                return holiday;
            }
        }
        return null;
    }

    @Override
    public Integer getId() {
        return id;
    }

    public ZoneId getTimezone() {
        return timezone;
    }

    @Override
    public Interval getDetailInterval() {
        return detailInterval;
    }

    @Override
    public String toReportString() {
        return getClass().getSimpleName() + "[id=" + id + ", timezone=" + timezone + ", detailInterval=" + detailInterval + "]";
    }
}
