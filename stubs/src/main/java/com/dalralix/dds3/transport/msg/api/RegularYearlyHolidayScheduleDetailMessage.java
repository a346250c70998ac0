/*
 * Stand-in for the transport message of a yearly break.
 */
package com.dalralix.dds3.transport.msg.api;

public class RegularYearlyHolidayScheduleDetailMessage extends RegularMonthlyHolidayScheduleDetailMessage {
    private Integer startMonth;
    private Integer endMonth;

    public Integer getStartMonth() {
        return startMonth;
    }

    public void setStartMonth(Integer startMonth) {
        this.startMonth = startMonth;
    }

    public Integer getEndMonth() {
        return endMonth;
    }

    public void setEndMonth(Integer endMonth) {
        this.endMonth = endMonth;
    }
}
