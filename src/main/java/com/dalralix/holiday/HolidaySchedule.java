package com.dalralix.holiday;

import java.util.List;

import org.threeten.extra.Interval;

/**
 * The holidays of an instrument: the times in which it is not read (or not traded), made of
 * custom and regularly repeating details.
 */
public interface HolidaySchedule {
    boolean isHoliday(long time);

    /**
     * The holiday that holds the time, joined with the holidays that touch it; null outside one.
     */
    Interval getHolidayInterval(long time);

    /**
     * The holidays overlapping from to to (both included), sorted by start, with overlapping or
     * touching holidays joined into one.
     */
    List<Interval> getHolidayIntervalsSortedAndMerged(long from, long to);

    List<RegularDailyHolidayScheduleDetail> getRegularDailyHolidayScheduleDetails();

    List<RegularWeeklyHolidayScheduleDetail> getRegularWeeklyHolidayScheduleDetails();
}
