/*
 * Stand-in for the transport's description of a market: its name, time zone and working hours,
 * the open and close given as seconds of the UTC day.
 */
package com.dalralix.dds3.transport.msg.api;

public class MarketInfo {
    private String shortName;
    private String name;
    private String timeZone;
    private Integer workHoursOpen;
    private Integer workHoursClose;

    public MarketInfo(String shortName, String name, String timeZone, Integer workHoursOpen, Integer workHoursClose) {
        this.shortName = shortName;
        this.name = name;
        this.timeZone = timeZone;
        this.workHoursOpen = workHoursOpen;
        this.workHoursClose = workHoursClose;
    }

    public String getShortName() {
        return shortName;
    }

    public String getName() {
        return name;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public Integer getWorkHoursOpen() {
        return workHoursOpen;
    }

    public Integer getWorkHoursClose() {
        return workHoursClose;
    }
}
