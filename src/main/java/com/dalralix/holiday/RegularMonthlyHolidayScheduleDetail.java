package com.dalralix.holiday;

/**
 * A monthly break; a day past the end of a short month is its last day.
 */
public interface RegularMonthlyHolidayScheduleDetail extends RegularDailyHolidayScheduleDetail {
    Integer getStartDayOfMonth();

    /**
     * Day 31 in a 30-day month means the 30th. A day below 1 still throws DateTimeException.
     */
    Integer getEndDayOfMonth();
}
