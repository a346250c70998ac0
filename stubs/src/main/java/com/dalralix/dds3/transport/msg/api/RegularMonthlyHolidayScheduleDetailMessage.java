/*
 * Stand-in for the transport message of a monthly break.
 */
package com.dalralix.dds3.transport.msg.api;

public class RegularMonthlyHolidayScheduleDetailMessage extends RegularDailyHolidayScheduleDetailMessage {
    private Integer startDayOfMonth;
    private Integer endDayOfMonth;

    public Integer getStartDayOfMonth() {
        return startDayOfMonth;
    }

    public void setStartDayOfMonth(Integer startDayOfMonth) {
        this.startDayOfMonth = startDayOfMonth;
    }

    public Integer getEndDayOfMonth() {
        return endDayOfMonth;
    }

    public void setEndDayOfMonth(Integer endDayOfMonth) {
        this.endDayOfMonth = endDayOfMonth;
    }
}
