package com.dalralix.holiday;

/**
 * READ schedules tell when an instrument has no data, TRADE schedules when it can not be traded.
 */
public enum HolidayScheduleType {
    READ,
    /**
     * Declaration order fixes ordinal() and the natural ordering, so new constants go at the end.
     */
    TRADE
}
