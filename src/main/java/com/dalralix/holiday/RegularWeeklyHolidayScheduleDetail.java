package com.dalralix.holiday;

/**
 * A weekly break; days of the week from 1 (Monday) to 7 (Sunday).
 */
public interface RegularWeeklyHolidayScheduleDetail extends RegularDailyHolidayScheduleDetail {
    /**
     * The numbers match DayOfWeek.getValue(): 1 is Monday and 7 is Sunday.
     */
    Integer getStartDayOfWeek();

    Integer getEndDayOfWeek();
}
