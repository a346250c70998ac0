/*
 * Declares a service that loads per-instrument holiday schedules of two kinds, read and trade, and
 * answers questions about them at millisecond times: whether a time is a holiday, the holiday
 * interval around it, merged intervals over a range, whether a whole bar period falls inside a
 * holiday, and an approximate working-time ratio.
 */
package com.dalralix.dds2.greed.holiday;

import com.dalralix.api.Instrument;
import com.dalralix.api.Period;
import com.dalralix.dds3.transport.msg.api.HolidayScheduleMessage;
import com.dalralix.holiday.HolidaySchedule;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import org.threeten.extra.Interval;

public interface ClientHolidayScheduleService {
    void init() throws Exception;

    void shutdown() throws Exception;

    /**
     * Blocking load of schedules for the named instruments; printReport asks for a log summary of
     * what was loaded.
     */
    void loadSchedule(Set<String> instrumentNames, boolean printReport) throws Exception;

    CompletableFuture<Void> loadScheduleAsync(Set<String> instrumentNames, boolean printReport);

    CompletableFuture<Void> loadScheduleAsync(Set<String> instrumentNames, boolean printReport, Executor executor);

    /**
     * Accepts schedule messages for one instrument keyed by schedule type name, as an alternative
     * to requesting them.
     */
    void processLoadedScheduleData(Instrument instrument, Map<String,HolidayScheduleMessage> rules);

    boolean isHoliday(Instrument instrument, long time);

    boolean isHolidayFullPeriod(Instrument instrument, long time, Period period);

    boolean isTradeHoliday(Instrument instrument, long time);

    boolean hasHolidaysScheduleLoaded(Instrument instrument);

    Interval getHolidayInterval(Instrument instrument, long time);

    Interval getTradeHolidayInterval(Instrument instrument, long time);

    List<Interval> getHolidayIntervals(Instrument instrument, long from, long to);

    List<Interval> getTradeHolidayIntervals(Instrument instrument, long from, long to);

    HolidaySchedule getHolidaySchedule(Instrument instrument);

    HolidaySchedule getTradeHolidaySchedule(Instrument instrument);

    float getApproximateWorkingRatio(Instrument instrument, Period period, long from, long to);
}
