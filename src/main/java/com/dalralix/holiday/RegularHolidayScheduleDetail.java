package com.dalralix.holiday;

import org.threeten.extra.Interval;

/**
 * A holiday that comes back each hour, day, week, month or year, within its detail interval.
 */
public interface RegularHolidayScheduleDetail extends HolidayScheduleDetail {
    /**
     * The span within which the breaks recur. Outside it, this rule gives no holiday.
     */
    Interval getDetailInterval();
}
