package com.dalralix.holiday;

/**
 * A daily break from the start hour and minute to the end hour and minute, the end minute
 * included.
 */
public interface RegularDailyHolidayScheduleDetail extends RegularHolidayScheduleDetail {
    /**
     * Hours run from 0 to 23 and minutes from 0 to 59, as ZonedDateTime.withHour and withMinute
     * accept.
     */
    Integer getStartHour();

    Integer getStartMinute();

    Integer getEndHour();

    Integer getEndMinute();
}
