/*
 * Stand-in for the holiday-schedule server, which the client reaches through the transport: no
 * schedule is served, so no instrument has a holiday and every time is a working time.
 */
package com.dalralix.server;

import com.dalralix.api.Instrument;
import com.dalralix.api.Period;
import com.dalralix.dds2.greed.holiday.ClientHolidayScheduleService;
import com.dalralix.dds3.transport.msg.api.HolidayScheduleMessage;
import com.dalralix.holiday.HolidaySchedule;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import org.threeten.extra.Interval;

public class HolidayScheduleServer implements ClientHolidayScheduleService {

    @Override
    public void init() {
    }

    @Override
    public void shutdown() {
    }

    @Override
    public void loadSchedule(Set<String> instrumentNames, boolean printReport) {
    }

    @Override
    public CompletableFuture<Void> loadScheduleAsync(Set<String> instrumentNames, boolean printReport) {
        return CompletableFuture.completedFuture(null);
    }

    @Override
    public CompletableFuture<Void> loadScheduleAsync(Set<String> instrumentNames, boolean printReport, Executor executor) {
        return CompletableFuture.completedFuture(null);
    }

    @Override
    public void processLoadedScheduleData(Instrument instrument, Map<String, HolidayScheduleMessage> rules) {
    }

    @Override
    public boolean isHoliday(Instrument instrument, long time) {
        return false;
    }

    @Override
    public boolean isHolidayFullPeriod(Instrument instrument, long time, Period period) {
        return false;
    }

    @Override
    public boolean isTradeHoliday(Instrument instrument, long time) {
        return false;
    }

    @Override
    public boolean hasHolidaysScheduleLoaded(Instrument instrument) {
        return false;
    }

    @Override
    public Interval getHolidayInterval(Instrument instrument, long time) {
        return null;
    }

    @Override
    public Interval getTradeHolidayInterval(Instrument instrument, long time) {
        return null;
    }

    @Override
    public List<Interval> getHolidayIntervals(Instrument instrument, long from, long to) {
        return List.of();
    }

    @Override
    public List<Interval> getTradeHolidayIntervals(Instrument instrument, long from, long to) {
        return List.of();
    }

    @Override
    public HolidaySchedule getHolidaySchedule(Instrument instrument) {
        return null;
    }

    @Override
    public HolidaySchedule getTradeHolidaySchedule(Instrument instrument) {
        return null;
    }

    @Override
    public float getApproximateWorkingRatio(Instrument instrument, Period period, long from, long to) {
        return 1;
    }
}
