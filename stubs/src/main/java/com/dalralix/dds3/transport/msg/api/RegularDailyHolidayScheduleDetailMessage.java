/*
 * Stand-in for the transport message of a daily break.
 */
package com.dalralix.dds3.transport.msg.api;

public class RegularDailyHolidayScheduleDetailMessage extends RegularHourlyHolidayScheduleDetailMessage {
    private Integer startHour;
    private Integer endHour;

    public Integer getStartHour() {
        return startHour;
    }

    public void setStartHour(Integer startHour) {
        this.startHour = startHour;
    }

    public Integer getEndHour() {
        return endHour;
    }

    public void setEndHour(Integer endHour) {
        this.endHour = endHour;
    }
}
