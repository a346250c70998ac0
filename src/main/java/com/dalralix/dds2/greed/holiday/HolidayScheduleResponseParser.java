/*
 * Converts a holiday schedule response message into domain holiday schedules, grouped first by
 * schedule type and then by instrument. parseResponse walks the nested type-to-instrument map of
 * schedule messages. It hands each distinct schedule id to parseHolidaySchedule only once and
 * shares the resulting object among every instrument and type that refers to it.
 * parseHolidaySchedule sends each of the six detail kinds through its own private factory into a
 * builder. A detail that fails to convert is logged, counted and skipped instead of failing the
 * whole schedule. Every factory resolves a zone from its name, and all but the custom one build a
 * validity interval through createDetailInterval.
 */
package com.dalralix.dds2.greed.holiday;

import com.dalralix.api.Instrument;
import com.dalralix.dds3.transport.msg.api.CustomHolidayScheduleDetailMessage;
import com.dalralix.dds3.transport.msg.api.HolidayScheduleMessage;
import com.dalralix.dds3.transport.msg.api.HolidayScheduleResponseMessage;
import com.dalralix.dds3.transport.msg.api.RegularDailyHolidayScheduleDetailMessage;
import com.dalralix.dds3.transport.msg.api.RegularHourlyHolidayScheduleDetailMessage;
import com.dalralix.dds3.transport.msg.api.RegularMonthlyHolidayScheduleDetailMessage;
import com.dalralix.dds3.transport.msg.api.RegularWeeklyHolidayScheduleDetailMessage;
import com.dalralix.dds3.transport.msg.api.RegularYearlyHolidayScheduleDetailMessage;
import com.dalralix.dds4.common.ExceptionsStatisticService;
import com.dalralix.holiday.CustomHolidayScheduleDetailImpl;
import com.dalralix.holiday.HolidayScheduleImpl;
import com.dalralix.holiday.HolidayScheduleType;
import com.dalralix.holiday.RegularDailyHolidayScheduleDetail;
import com.dalralix.holiday.RegularDailyHolidayScheduleDetailImpl;
import com.dalralix.holiday.RegularHourlyHolidayScheduleDetailImpl;
import com.dalralix.holiday.RegularMonthlyHolidayScheduleDetail;
import com.dalralix.holiday.RegularMonthlyHolidayScheduleDetailImpl;
import com.dalralix.holiday.RegularWeeklyHolidayScheduleDetail;
import com.dalralix.holiday.RegularWeeklyHolidayScheduleDetailImpl;
import com.dalralix.holiday.RegularYearlyHolidayScheduleDetail;
import com.dalralix.holiday.RegularYearlyHolidayScheduleDetailImpl;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.threeten.extra.Interval;

/**
 * Holds no instance state, only the static logger, so one parser can be reused for any number of
 * responses.
 */
public class HolidayScheduleResponseParser {

    private final static Logger LOGGER = LoggerFactory.getLogger(HolidayScheduleResponseParser.class);

    /**
     * Builds a fresh result map on each call, and the id cache below lives only for that call. A
     * response with no entries yields an empty map, not null.
     */
    public Map<HolidayScheduleType, Map<Instrument, HolidayScheduleImpl>> parseResponse(
        HolidayScheduleResponseMessage response) {

        Map<HolidayScheduleType, Map<Instrument, HolidayScheduleImpl>> result = new HashMap<>();
        // schedules with the same id are parsed once and shared between instruments
        Map<Integer, HolidayScheduleImpl> holidaySchedules = new HashMap<>();

        for (Map.Entry<String, Map<String, HolidayScheduleMessage>> entry : response.getScheduleByTypeByInstrument().entrySet()) {
            // The outer keys must spell a HolidayScheduleType constant exactly. valueOf throws
            // IllegalArgumentException otherwise, and since this is outside any try block that
            // aborts the whole parse, unlike a bad detail.
            HolidayScheduleType holidayScheduleType = HolidayScheduleType.valueOf(entry.getKey());
            Map<String, HolidayScheduleMessage> scheduleByInstrument = entry.getValue();
            for (Map.Entry<String, HolidayScheduleMessage> entry2 : scheduleByInstrument.entrySet()) {
                String instrumentName = entry2.getKey();
                HolidayScheduleMessage holidayScheduleMessage = entry2.getValue();
                Integer holidayScheduleId = holidayScheduleMessage.getId();
                // The cache is keyed by id alone. If two messages carry the same id but different
                // contents, only the first one met in HashMap iteration order is parsed, and the
                // rest get that object. For example, if type A maps instruments X and Y to id 7
                // and type B maps Z to id 7, all three entries point to one HolidayScheduleImpl.
                HolidayScheduleImpl holidaySchedule = holidaySchedules.computeIfAbsent(holidayScheduleId, (id) -> parseHolidaySchedule(holidayScheduleMessage));
                // The inner map is created only when a type has its first instrument, so a type
                // whose instrument map is empty gets no entry at all. putIfAbsent keeps the first
                // schedule if two instrument names resolve to equal Instrument values.
                result.computeIfAbsent(holidayScheduleType, (type) -> new HashMap<>()).putIfAbsent(Instrument.fromString(instrumentName), holidaySchedule);
            }
        }
        return result;
    }


    /**
     * Details are added in a fixed order: custom, hourly, daily, weekly, monthly, yearly. Each
     * detail's conversion and add sit in their own try block. The loops and their getters are
     * outside those blocks, so only failures for a single detail are absorbed.
     */
    public HolidayScheduleImpl parseHolidaySchedule(HolidayScheduleMessage holidayScheduleMessage) {
        HolidayScheduleImpl.Builder holidayScheduleBuilder = new HolidayScheduleImpl.Builder(holidayScheduleMessage.getId());

        for (CustomHolidayScheduleDetailMessage customHolidayScheduleDetail : holidayScheduleMessage.getCustomHolidayScheduleDetails()) {
            try {
                CustomHolidayScheduleDetailImpl customDetail = createCustomDetail(customHolidayScheduleDetail);
                holidayScheduleBuilder.addCustomHolidayScheduleDetail(customDetail);
            } catch (Exception e) {
                // Logging the message with the exception keeps the stack trace. The statistics
                // service is told as well, so errors that were swallowed here can still be
                // counted.
                LOGGER.error(e.getMessage(), e);
                ExceptionsStatisticService.registerError(e);
            }

        }

        for (RegularHourlyHolidayScheduleDetailMessage regularHourlyHolidayScheduleDetail : holidayScheduleMessage.getRegularHourlyHolidayScheduleDetails()) {
            try {
                RegularHourlyHolidayScheduleDetailImpl regularDetail = createRegularHourlyDetail(regularHourlyHolidayScheduleDetail);
                holidayScheduleBuilder.addRegularHourlyHolidayScheduleDetail(regularDetail);
            } catch (Exception e) {
                LOGGER.error(e.getMessage(), e);
                ExceptionsStatisticService.registerError(e);
            }
        }

        for (RegularDailyHolidayScheduleDetailMessage regularDailyHolidayScheduleDetail : holidayScheduleMessage.getRegularDailyHolidayScheduleDetails()) {
            try {
                RegularDailyHolidayScheduleDetail regularDetail = createRegularDailyDetail(regularDailyHolidayScheduleDetail);
                holidayScheduleBuilder.addRegularDailyHolidayScheduleDetail(regularDetail);
            } catch (Exception e) {
                LOGGER.error(e.getMessage(), e);
                ExceptionsStatisticService.registerError(e);
            }
        }

        for (RegularWeeklyHolidayScheduleDetailMessage regularWeeklyHolidayScheduleDetail : holidayScheduleMessage.getRegularWeeklyHolidayScheduleDetails()) {
            try {
                RegularWeeklyHolidayScheduleDetail regularDetail = createRegularWeeklyDetail(regularWeeklyHolidayScheduleDetail);
                holidayScheduleBuilder.addRegularWeeklyHolidayScheduleDetail(regularDetail);
            } catch (Exception e) {
                LOGGER.error(e.getMessage(), e);
                ExceptionsStatisticService.registerError(e);
            }
        }

        for (RegularMonthlyHolidayScheduleDetailMessage regularMonthlyHolidayScheduleDetail : holidayScheduleMessage.getRegularMonthlyHolidayScheduleDetails()) {
            try {
                RegularMonthlyHolidayScheduleDetail regularDetail = createRegularMonthlyDetail(regularMonthlyHolidayScheduleDetail);
                holidayScheduleBuilder.addRegularMonthlyHolidayScheduleDetail(regularDetail);
            } catch (Exception e) {
                LOGGER.error(e.getMessage(), e);
                ExceptionsStatisticService.registerError(e);
            }
        }

        for (RegularYearlyHolidayScheduleDetailMessage regularYearlyHolidayScheduleDetail : holidayScheduleMessage.getRegularYearlyHolidayScheduleDetails()) {
            try {
                RegularYearlyHolidayScheduleDetail regularDetail = createRegularYearlyDetail(regularYearlyHolidayScheduleDetail);
                holidayScheduleBuilder.addRegularYearlyHolidayScheduleDetail(regularDetail);
            } catch (Exception e) {
                LOGGER.error(e.getMessage(), e);
                ExceptionsStatisticService.registerError(e);
            }
        }

        // build runs even if every detail failed or none were present, which yields a schedule
        // that carries only its id.
        return holidayScheduleBuilder.build();
    }

    /**
     * Unlike the regular kinds, a custom detail keeps its bounds as wall-clock date-times in its
     * own zone, not as an Interval. Both bounds are required: a null Long fails on unboxing, and
     * the caller catches that. For example, 0 millis gives 1970-01-01T00:00 in UTC but
     * 1970-01-01T01:00 in Europe/Berlin.
     */
    private CustomHolidayScheduleDetailImpl createCustomDetail(CustomHolidayScheduleDetailMessage customHolidayScheduleDetail) {
        Integer id = customHolidayScheduleDetail.getId();
        String timezoneName = customHolidayScheduleDetail.getTimezone();
        // ZoneId.of throws a DateTimeException for a malformed or unknown zone id, and
        // parseHolidaySchedule logs it and drops this detail.
        ZoneId timezone = ZoneId.of(timezoneName);
        Long holidayIntervalStart = customHolidayScheduleDetail.getDetailIntervalStart();
        LocalDateTime startDate = LocalDateTime.ofInstant(Instant.ofEpochMilli(holidayIntervalStart), timezone);
        Long holidayIntervalEnd = customHolidayScheduleDetail.getDetailIntervalEnd();
        LocalDateTime endDate = LocalDateTime.ofInstant(Instant.ofEpochMilli(holidayIntervalEnd), timezone);
        return new CustomHolidayScheduleDetailImpl(id, timezone, startDate, endDate);
    }

    /**
     * Passes the start and end minutes through unchanged. No range check happens here, so any
     * validation is up to the detail's constructor.
     */
    private RegularHourlyHolidayScheduleDetailImpl createRegularHourlyDetail(RegularHourlyHolidayScheduleDetailMessage regularHourlyHolidayScheduleDetail) {
        Integer id = regularHourlyHolidayScheduleDetail.getId();
        String timezoneName = regularHourlyHolidayScheduleDetail.getTimezone();
        ZoneId timezone = ZoneId.of(timezoneName);
        // Unlike the custom detail, the validity bounds here may be null and then become
        // open-ended.
        Interval detailInterval = createDetailInterval(regularHourlyHolidayScheduleDetail.getDetailIntervalStart(), regularHourlyHolidayScheduleDetail.getDetailIntervalEnd());
        Integer startMinute = regularHourlyHolidayScheduleDetail.getStartMinute();
        Integer endMinute = regularHourlyHolidayScheduleDetail.getEndMinute();
        return new RegularHourlyHolidayScheduleDetailImpl(id, timezone, detailInterval, startMinute, endMinute);
    }

    /**
     * Same shape as the hourly factory, adding an hour to each end. The values are copied
     * unchanged from the message.
     */
    private RegularDailyHolidayScheduleDetail createRegularDailyDetail(RegularDailyHolidayScheduleDetailMessage regularDailyHolidayScheduleDetail) {
        Integer id = regularDailyHolidayScheduleDetail.getId();
        String timezoneName = regularDailyHolidayScheduleDetail.getTimezone();
        ZoneId timezone = ZoneId.of(timezoneName);
        Interval detailInterval = createDetailInterval(regularDailyHolidayScheduleDetail.getDetailIntervalStart(), regularDailyHolidayScheduleDetail.getDetailIntervalEnd());
        Integer startHour = regularDailyHolidayScheduleDetail.getStartHour();
        Integer startMinute = regularDailyHolidayScheduleDetail.getStartMinute();
        Integer endHour = regularDailyHolidayScheduleDetail.getEndHour();
        Integer endMinute = regularDailyHolidayScheduleDetail.getEndMinute();
        return new RegularDailyHolidayScheduleDetailImpl(id, timezone, detailInterval, startHour, startMinute, endHour, endMinute);
    }

    /**
     * Day-of-week values stay as plain integers from the message. No mapping to
     * java.time.DayOfWeek happens here, so the numbering is whatever the message and the
     * constructor agree on.
     */
    private RegularWeeklyHolidayScheduleDetail createRegularWeeklyDetail(RegularWeeklyHolidayScheduleDetailMessage regularWeeklyHolidayScheduleDetail) {
        Integer id = regularWeeklyHolidayScheduleDetail.getId();
        String timezoneName = regularWeeklyHolidayScheduleDetail.getTimezone();
        ZoneId timezone = ZoneId.of(timezoneName);
        Interval detailInterval = createDetailInterval(regularWeeklyHolidayScheduleDetail.getDetailIntervalStart(), regularWeeklyHolidayScheduleDetail.getDetailIntervalEnd());
        Integer startDayOfWeek = regularWeeklyHolidayScheduleDetail.getStartDayOfWeek();
        Integer startHour = regularWeeklyHolidayScheduleDetail.getStartHour();
        Integer startMinute = regularWeeklyHolidayScheduleDetail.getStartMinute();
        Integer endDayOfWeek = regularWeeklyHolidayScheduleDetail.getEndDayOfWeek();
        Integer endHour = regularWeeklyHolidayScheduleDetail.getEndHour();
        Integer endMinute = regularWeeklyHolidayScheduleDetail.getEndMinute();
        return new RegularWeeklyHolidayScheduleDetailImpl(id, timezone, detailInterval, startDayOfWeek, startHour, startMinute, endDayOfWeek, endHour, endMinute);
    }

    /**
     * Same pattern with day-of-month in place of day-of-week. Whether a day that some months lack
     * is accepted is decided beyond this method.
     */
    private RegularMonthlyHolidayScheduleDetail createRegularMonthlyDetail(RegularMonthlyHolidayScheduleDetailMessage regularMonthlyHolidayScheduleDetail) {
        Integer id = regularMonthlyHolidayScheduleDetail.getId();
        String timezoneName = regularMonthlyHolidayScheduleDetail.getTimezone();
        ZoneId timezone = ZoneId.of(timezoneName);
        Interval detailInterval = createDetailInterval(regularMonthlyHolidayScheduleDetail.getDetailIntervalStart(), regularMonthlyHolidayScheduleDetail.getDetailIntervalEnd());
        Integer startDayOfMonth = regularMonthlyHolidayScheduleDetail.getStartDayOfMonth();
        Integer startHour = regularMonthlyHolidayScheduleDetail.getStartHour();
        Integer startMinute = regularMonthlyHolidayScheduleDetail.getStartMinute();
        Integer endDayOfMonth = regularMonthlyHolidayScheduleDetail.getEndDayOfMonth();
        Integer endHour = regularMonthlyHolidayScheduleDetail.getEndHour();
        Integer endMinute = regularMonthlyHolidayScheduleDetail.getEndMinute();
        return new RegularMonthlyHolidayScheduleDetailImpl(id, timezone, detailInterval, startDayOfMonth, startHour, startMinute, endDayOfMonth, endHour, endMinute);
    }

    /**
     * The widest regular kind: month, day, hour and minute for each end, passed unchanged in that
     * order. The order of the constructor arguments must match the order of the getters read
     * above.
     */
    private RegularYearlyHolidayScheduleDetail createRegularYearlyDetail(RegularYearlyHolidayScheduleDetailMessage regularYearlyHolidayScheduleDetail) {
        Integer id = regularYearlyHolidayScheduleDetail.getId();
        String timezoneName = regularYearlyHolidayScheduleDetail.getTimezone();
        ZoneId timezone = ZoneId.of(timezoneName);
        Interval detailInterval = createDetailInterval(regularYearlyHolidayScheduleDetail.getDetailIntervalStart(), regularYearlyHolidayScheduleDetail.getDetailIntervalEnd());
        Integer startMonth = regularYearlyHolidayScheduleDetail.getStartMonth();
        Integer startDayOfMonth = regularYearlyHolidayScheduleDetail.getStartDayOfMonth();
        Integer startHour = regularYearlyHolidayScheduleDetail.getStartHour();
        Integer startMinute = regularYearlyHolidayScheduleDetail.getStartMinute();
        Integer endMonth = regularYearlyHolidayScheduleDetail.getEndMonth();
        Integer endDayOfMonth = regularYearlyHolidayScheduleDetail.getEndDayOfMonth();
        Integer endHour = regularYearlyHolidayScheduleDetail.getEndHour();
        Integer endMinute = regularYearlyHolidayScheduleDetail.getEndMinute();
        return new RegularYearlyHolidayScheduleDetailImpl(id, timezone, detailInterval, startMonth, startDayOfMonth, startHour, startMinute, endMonth, endDayOfMonth, endHour, endMinute);
    }

    // a missing bound leaves that side of the interval unbounded
    private Interval createDetailInterval(Long start, Long end) {
        // A present value is read as epoch milliseconds in UTC. For example, start null and end
        // 86400000 give an interval from the unbounded start to 1970-01-02T00:00Z.
        Instant detailIntervalStart = start == null ? Instant.MIN : Instant.ofEpochMilli(start);
        Instant detailIntervalEnd = end == null ? Instant.MAX : Instant.ofEpochMilli(end);
        // Interval.of throws a DateTimeException when the end is before the start. That surfaces
        // as a failed detail in parseHolidaySchedule, not as an empty interval.
        return Interval.of(detailIntervalStart, detailIntervalEnd);
    }
}
