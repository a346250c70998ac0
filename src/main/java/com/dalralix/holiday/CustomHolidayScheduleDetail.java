package com.dalralix.holiday;

/**
 * A holiday given once, from a start to an end in the detail's time zone.
 */
public interface CustomHolidayScheduleDetail extends HolidayScheduleDetail {
}
