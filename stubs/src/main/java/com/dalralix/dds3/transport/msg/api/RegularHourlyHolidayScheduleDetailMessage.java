/*
 * Stand-in for the transport message of an hourly break.
 */
package com.dalralix.dds3.transport.msg.api;

public class RegularHourlyHolidayScheduleDetailMessage extends HolidayScheduleDetailMessage {
    private Integer startMinute;
    private Integer endMinute;

    public Integer getStartMinute() {
        return startMinute;
    }

    public void setStartMinute(Integer startMinute) {
        this.startMinute = startMinute;
    }

    public Integer getEndMinute() {
        return endMinute;
    }

    public void setEndMinute(Integer endMinute) {
        this.endMinute = endMinute;
    }
}
