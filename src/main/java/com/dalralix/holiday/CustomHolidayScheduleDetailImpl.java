/*
 * Rebuilds one fixed interval from the stored local times on each query and answers both point and
 * range questions against it. Either query returns that whole interval, not clipped to the query.
 */
package com.dalralix.holiday;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;

import org.threeten.extra.Interval;

/**
 * A holiday from the start date to the end date (not included), local times of its time zone.
 */
public class CustomHolidayScheduleDetailImpl implements CustomHolidayScheduleDetail {
    private final Integer id;
    private final ZoneId timezone;
    private final LocalDateTime startDate;
    private final LocalDateTime endDate;

    public CustomHolidayScheduleDetailImpl(Integer id, ZoneId timezone, LocalDateTime startDate, LocalDateTime endDate) {
        this.id = id;
        this.timezone = timezone;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    private Interval getInterval() {
        // Local times become instants in the detail's zone, so the same dates give different
        // instants for different zones.
        return Interval.of(startDate.atZone(timezone).toInstant(), endDate.atZone(timezone).toInstant());
    }

    @Override
    public Interval getHolidayInterval(long time) {
        Interval holiday = getInterval();
        return holiday.contains(Instant.ofEpochMilli(time)) ? holiday : null;
    }

    @Override
    public List<Interval> getHolidayIntervals(long from, long to) {
        Interval holiday = getInterval();
        // The range end is moved one millisecond on so that to itself is included; for example,
        // from and to both equal to the start instant still find the holiday.
        return holiday.overlaps(Interval.of(Instant.ofEpochMilli(from), Instant.ofEpochMilli(to + 1))) ? List.of(holiday) : List.of();
    }

    @Override
    public Integer getId() {
        return id;
    }

    @Override
    public String toReportString() {
        return "CustomHolidayScheduleDetail[id=" + id + ", timezone=" + timezone + ", " + startDate + " - " + endDate + "]";
    }
}
