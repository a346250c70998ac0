package com.dalralix.holiday;

import java.util.List;

import org.threeten.extra.Interval;

/**
 * One rule of a holiday schedule.
 */
public interface HolidayScheduleDetail {
    Integer getId();

    /**
     * The holiday of this rule that holds the time, or null.
     */
    Interval getHolidayInterval(long time);

    /**
     * The holidays of this rule that overlap from to to (both included), in time order.
     */
    List<Interval> getHolidayIntervals(long from, long to);

    /**
     * One line of text naming the rule and its settings, used in reports.
     */
    String toReportString();
}
