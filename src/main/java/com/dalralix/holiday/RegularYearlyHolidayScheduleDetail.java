package com.dalralix.holiday;

/**
 * A yearly break, such as a public holiday.
 */
public interface RegularYearlyHolidayScheduleDetail extends RegularMonthlyHolidayScheduleDetail {
    /**
     * Months run from 1 (January) to 12 (December), as ZonedDateTime.withMonth accepts.
     */
    Integer getStartMonth();

    Integer getEndMonth();
}
