/*
 * Stand-in for the transport message of a weekly break (days 1, Monday, to 7, Sunday).
 */
package com.dalralix.dds3.transport.msg.api;

public class RegularWeeklyHolidayScheduleDetailMessage extends RegularDailyHolidayScheduleDetailMessage {
    private Integer startDayOfWeek;
    private Integer endDayOfWeek;

    public Integer getStartDayOfWeek() {
        return startDayOfWeek;
    }

    public void setStartDayOfWeek(Integer startDayOfWeek) {
        this.startDayOfWeek = startDayOfWeek;
    }

    public Integer getEndDayOfWeek() {
        return endDayOfWeek;
    }

    public void setEndDayOfWeek(Integer endDayOfWeek) {
        this.endDayOfWeek = endDayOfWeek;
    }
}
