/*
 * Stand-in for the transport messages' common fields of a holiday schedule's rule: its id, time
 * zone and the interval (UTC milliseconds, null for no bound) in which it applies.
 */
package com.dalralix.dds3.transport.msg.api;

public class HolidayScheduleDetailMessage {
    private Integer id;
    private String timezone;
    private Long detailIntervalStart;
    private Long detailIntervalEnd;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public Long getDetailIntervalStart() {
        return detailIntervalStart;
    }

    public void setDetailIntervalStart(Long detailIntervalStart) {
        this.detailIntervalStart = detailIntervalStart;
    }

    public Long getDetailIntervalEnd() {
        return detailIntervalEnd;
    }

    public void setDetailIntervalEnd(Long detailIntervalEnd) {
        this.detailIntervalEnd = detailIntervalEnd;
    }
}
