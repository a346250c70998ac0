/*
 * Stand-in for the transport message that carries one holiday schedule: its id and its rules of
 * each kind.
 */
package com.dalralix.dds3.transport.msg.api;

import java.util.ArrayList;
import java.util.List;

public class HolidayScheduleMessage {
    private Integer id;
    private final List<CustomHolidayScheduleDetailMessage> customHolidayScheduleDetails = new ArrayList<>();
    private final List<RegularHourlyHolidayScheduleDetailMessage> regularHourlyHolidayScheduleDetails = new ArrayList<>();
    private final List<RegularDailyHolidayScheduleDetailMessage> regularDailyHolidayScheduleDetails = new ArrayList<>();
    private final List<RegularWeeklyHolidayScheduleDetailMessage> regularWeeklyHolidayScheduleDetails = new ArrayList<>();
    private final List<RegularMonthlyHolidayScheduleDetailMessage> regularMonthlyHolidayScheduleDetails = new ArrayList<>();
    private final List<RegularYearlyHolidayScheduleDetailMessage> regularYearlyHolidayScheduleDetails = new ArrayList<>();

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public List<CustomHolidayScheduleDetailMessage> getCustomHolidayScheduleDetails() {
        return customHolidayScheduleDetails;
    }

    public List<RegularHourlyHolidayScheduleDetailMessage> getRegularHourlyHolidayScheduleDetails() {
        return regularHourlyHolidayScheduleDetails;
    }

    public List<RegularDailyHolidayScheduleDetailMessage> getRegularDailyHolidayScheduleDetails() {
        return regularDailyHolidayScheduleDetails;
    }

    public List<RegularWeeklyHolidayScheduleDetailMessage> getRegularWeeklyHolidayScheduleDetails() {
        return regularWeeklyHolidayScheduleDetails;
    }

    public List<RegularMonthlyHolidayScheduleDetailMessage> getRegularMonthlyHolidayScheduleDetails() {
        return regularMonthlyHolidayScheduleDetails;
    }

    public List<RegularYearlyHolidayScheduleDetailMessage> getRegularYearlyHolidayScheduleDetails() {
        return regularYearlyHolidayScheduleDetails;
    }
}
