/*
 * Stand-in for the holiday-schedule model that the schedule server sends. No schedule is loaded
 * here, so the type carries nothing.
 */
package com.dalralix.holiday;

public interface HolidaySchedule {
}
