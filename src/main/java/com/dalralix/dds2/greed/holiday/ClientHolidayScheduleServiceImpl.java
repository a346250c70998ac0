/*
 * Keeps two per-instrument holiday schedule maps, read and trade, filled either by a blocking
 * request/response over the transport client or by schedule messages pushed into
 * processLoadedScheduleData. loadSchedule asks for both types, hands the reply to the response
 * parser and stores each parsed schedule in the map for its type; loadScheduleAsync runs the same
 * call on an executor. Every query looks the instrument up in one map; with no schedule, boolean
 * queries answer false and the others return null or a ratio of 1. The maps are concurrent, so
 * queries may run while a load replaces entries.
 */
package com.dalralix.dds2.greed.holiday;

import com.dalralix.api.Instrument;
import com.dalralix.api.Period;
import com.dalralix.api.Unit;
import com.dalralix.dds3.transport.msg.api.HolidayScheduleMessage;
import com.dalralix.dds3.transport.msg.api.HolidayScheduleRequestMessage;
import com.dalralix.dds3.transport.msg.api.HolidayScheduleResponseMessage;
import com.dalralix.dds4.common.ExceptionsStatisticService;
import com.dalralix.dds4.transport.client.netty.TransportClient;
import com.dalralix.dds4.transport.msg.system.ProtocolMessage;
import com.dalralix.holiday.CustomHolidayScheduleDetail;
import com.dalralix.holiday.CustomHolidayScheduleDetailImpl;
import com.dalralix.holiday.HolidaySchedule;
import com.dalralix.holiday.HolidayScheduleImpl;
import com.dalralix.holiday.HolidayScheduleType;
import com.dalralix.holiday.RegularDailyHolidayScheduleDetail;
import com.dalralix.holiday.RegularHolidayScheduleDetail;
import com.dalralix.holiday.RegularWeeklyHolidayScheduleDetail;

import java.net.ConnectException;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.threeten.extra.Interval;

@SuppressWarnings("unchecked")
public class ClientHolidayScheduleServiceImpl implements ClientHolidayScheduleService {

    private static final Logger LOGGER = LoggerFactory.getLogger(ClientHolidayScheduleServiceImpl.class);

    private final TransportClient transportClient;
    private final HolidayScheduleResponseParser holidayScheduleResponseParser;

    /**
     * Backs isHoliday, getHolidayInterval and the other non-trade queries, while tradeSchedule
     * backs the trade variants. Entries are replaced per instrument and never removed.
     */
    private final Map<Instrument, HolidayScheduleImpl> readSchedule = new ConcurrentHashMap<>();
    private final Map<Instrument, HolidayScheduleImpl> tradeSchedule = new ConcurrentHashMap<>();
    /**
     * Filled only by processLoadedScheduleData, not by loadSchedule, so hasHolidaysScheduleLoaded
     * reports pushed data only. Cleared by shutdown.
     */
    private final Set<Instrument> loadedInstruments = ConcurrentHashMap.newKeySet();

    /**
     * Holds the executor that getExecutor creates on first use; null until then.
     */
    private final AtomicReference<ExecutorService> executorHolder = new AtomicReference<>();

    public ClientHolidayScheduleServiceImpl(TransportClient transportClient, HolidayScheduleResponseParser holidayScheduleResponseParser) {
        this.transportClient = transportClient;
        this.holidayScheduleResponseParser = holidayScheduleResponseParser;
    }

    @Override
    public void init() throws Exception {
    }

    @Override
    public void shutdown() throws Exception {
        // Only an executor created here is stopped; executors passed to the three-argument
        // loadScheduleAsync belong to the caller. Waits up to 15 seconds for a running load, then
        // clears loadedInstruments while both schedule maps keep their entries.
        ExecutorService executor = executorHolder.get();
        if(executor != null){
            executor.shutdown();
            executor.awaitTermination(15, TimeUnit.SECONDS);
        }
        loadedInstruments.clear();
    }

    @Override
    public void loadSchedule(Set<String> instrumentNames, boolean printReport) throws Exception {
        // Always asks for both READ and TRADE schedules of the named instruments in one request.
        Set<String> types = new HashSet<>();
        Collections.addAll(types, HolidayScheduleType.READ.name(), HolidayScheduleType.TRADE.name());
        HolidayScheduleRequestMessage request = new HolidayScheduleRequestMessage();
        request.setHolidayScheduleTypes(types);
        request.setInstruments(instrumentNames);
        ProtocolMessage response;
        try {
            // Blocks up to 3 seconds. Only interrupt, timeout and connection failures are logged
            // and counted before being rethrown; any other exception propagates unlogged.
            response = transportClient.sendRequest(request, 3L, TimeUnit.SECONDS);
        }catch (InterruptedException | TimeoutException | ConnectException e) {
            LOGGER.error(e.getMessage(), e);
            ExceptionsStatisticService.registerError(e);
            throw e;
        }
        // A null response also fails this check, so a missing reply raises the same exception.
        if(!(response instanceof HolidayScheduleResponseMessage)) {
            LOGGER.error("Unexpected response message class: response=" + response);
            throw new Exception("Unexpected response message class");
        }
        Map<HolidayScheduleType, Map<Instrument, HolidayScheduleImpl>> result = holidayScheduleResponseParser.parseResponse((HolidayScheduleResponseMessage) response);
        // put overwrites per instrument: instruments absent from the response keep whatever
        // schedule they had, and types other than READ and TRADE are skipped.
        for(Map.Entry<HolidayScheduleType, Map<Instrument, HolidayScheduleImpl>> entry : result.entrySet()) {
            HolidayScheduleType holidayScheduleType = entry.getKey();
            Map<Instrument, HolidayScheduleImpl> scheduleByInstrument = entry.getValue();
            for(Map.Entry<Instrument, HolidayScheduleImpl> entry2 : scheduleByInstrument.entrySet()) {
                Instrument instrument = entry2.getKey();
                HolidayScheduleImpl holidaySchedule = entry2.getValue();
                if(holidayScheduleType == HolidayScheduleType.READ) {
                    readSchedule.put(instrument, holidaySchedule);
                    continue;
                }
                
                if(holidayScheduleType == HolidayScheduleType.TRADE) {
                    tradeSchedule.put(instrument, holidaySchedule);
                    continue;
                }
            }
        }
        // The report is built from the parsed result, not from the maps, so it lists only this
        // response.
        if(printReport) {
            String report = generateReport(result);
            LOGGER.info(report);
        }
    }

    @Override
    public CompletableFuture<Void> loadScheduleAsync(Set<String> instrumentNames, boolean printReport) {
        return loadScheduleAsync(instrumentNames, printReport, getExecutor());
    }

    @Override
    public CompletableFuture<Void> loadScheduleAsync(Set<String> instrumentNames, boolean printReport, Executor executor) {
        // Checked exceptions are wrapped so the returned future completes exceptionally and
        // carries the failure.
        return CompletableFuture.runAsync(() ->{
            try {
                loadSchedule(instrumentNames, printReport);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }, executor);
    }

    private Executor getExecutor() {
        // Creates a single-thread executor on the first call and returns the same one afterwards,
        // so loads queued through the two-argument overload run one at a time in submission order.
        return executorHolder.updateAndGet(executor -> executor == null ? Executors.newSingleThreadExecutor() : executor);
    }

    @Override
    public boolean isHoliday(Instrument instrument, long time) {
        HolidaySchedule holidaySchedule = readSchedule.get(instrument);
        return holidaySchedule != null  && holidaySchedule.isHoliday(time);
    }

    @Override
    public boolean isHolidayFullPeriod(Instrument instrument, long time, Period period) {
        // Tick-based periods are checked at the single instant only.
        if(period.isTickBasedPeriod()) {
            return isHoliday(instrument, time);
        }
        
        HolidaySchedule holidaySchedule = readSchedule.get(instrument);
        if(holidaySchedule == null) return false;
        Interval holidayInterval = holidaySchedule.getHolidayInterval(time);
        // No holiday contains time, so the period cannot lie fully inside one.
        if(holidayInterval == null) return false;
        // periodInterval runs from time to one millisecond before the next bar. Day periods of one
        // or two units and Hour periods of more than one unit add calendar units in
        // America/Los_Angeles, so a day across a DST change lasts 23 or 25 hours; all others use
        // the fixed getInterval() length. For example, a one-hour period takes the last branch and
        // gives [t, t+3599999 ms].
        Instant startTime = Instant.ofEpochMilli(time);
        Interval periodInterval = null;
        if(period.getUnit() == Unit.Day && period.getNumOfUnits() <= 2) {
            ZonedDateTime zonedStartTime = ZonedDateTime.ofInstant(startTime, ZoneId.of("America/Los_Angeles"));
            periodInterval = Interval.of(startTime,
                    zonedStartTime.plus(period.getNumOfUnits(), ChronoUnit.DAYS).toInstant().minusMillis(1));
        } else if(period.getUnit() == Unit.Hour && period.getNumOfUnits() > 1) {
            ZonedDateTime zonedStartTime = ZonedDateTime.ofInstant(startTime, ZoneId.of("America/Los_Angeles"));
            periodInterval = Interval.of(startTime,
                    zonedStartTime.plus(period.getNumOfUnits(), ChronoUnit.HOURS).toInstant().minusMillis(1));
        } else {
            periodInterval = Interval.of(startTime,
                    Duration.ofMillis(period.getInterval() - 1)); 
        }
        
        // True only when the holiday around time covers the whole period, not just its start.
        return holidayInterval.encloses(periodInterval);
    }

    @Override
    public boolean isTradeHoliday(Instrument instrument, long time) {
        HolidaySchedule holidaySchedule = tradeSchedule.get(instrument);
        return holidaySchedule != null  && holidaySchedule.isHoliday(time);
    }

    @Override
    public Interval getHolidayInterval(Instrument instrument, long time) {
        HolidaySchedule holidaySchedule = readSchedule.get(instrument);
        return holidaySchedule != null ? holidaySchedule.getHolidayInterval(time) : null;
    }

    @Override
    public Interval getTradeHolidayInterval(Instrument instrument, long time) {
        HolidaySchedule holidaySchedule = tradeSchedule.get(instrument);
        return holidaySchedule != null ? holidaySchedule.getHolidayInterval(time) : null;
    }

    @Override
    public List<Interval> getHolidayIntervals(Instrument instrument, long from, long to) {
        // An inverted range gives an empty list, but an instrument with no schedule gives null, so
        // callers must handle both.
        if(from > to) {
            return Collections.emptyList();
        }
        HolidaySchedule holidaySchedule = readSchedule.get(instrument);
        return holidaySchedule != null ? holidaySchedule.getHolidayIntervalsSortedAndMerged(from, to) : null;
    }

    @Override
    public List<Interval> getTradeHolidayIntervals(Instrument instrument, long from, long to) {
        if(from > to) {
            return Collections.emptyList();
        }
        HolidaySchedule holidaySchedule = tradeSchedule.get(instrument);
        return holidaySchedule != null ? holidaySchedule.getHolidayIntervalsSortedAndMerged(from, to) : null;
    }

    @Override
    public HolidaySchedule getHolidaySchedule(Instrument instrument) {
        return readSchedule.get(instrument);
    }

    @Override
    public HolidaySchedule getTradeHolidaySchedule(Instrument instrument) {
        return tradeSchedule.get(instrument);
    }

    /**
     * Builds a multi-line log text with one block per type and one per instrument, showing the
     * schedule id and then its custom and regular details; each detail section is omitted when
     * empty. Custom details are cast to CustomHolidayScheduleDetailImpl to reach toReportString,
     * so any other implementation would throw ClassCastException.
     */
    private String generateReport(Map<HolidayScheduleType, Map<Instrument, HolidayScheduleImpl>> scheduleByTypeByInstrument) {
        StringBuilder holidayScheduleReport = new StringBuilder("Holiday schedule loaded:");

        for (Map.Entry<HolidayScheduleType, Map<Instrument, HolidayScheduleImpl>> entry : scheduleByTypeByInstrument.entrySet()) {
            HolidayScheduleType holidayScheduleType = entry.getKey();
            Map<Instrument, HolidayScheduleImpl> scheduleByInstrument = entry.getValue();

            holidayScheduleReport.append("\n\t").append(holidayScheduleType).append("=[");
            for (Map.Entry<Instrument, HolidayScheduleImpl> entry2 : scheduleByInstrument.entrySet()) {
                Instrument instrument = entry2.getKey();
                HolidayScheduleImpl holidaySchedule = entry2.getValue();
                holidayScheduleReport.append("\n\t\t[").append("name=").append(instrument.getName()).append("]=[");
                holidayScheduleReport.append("\n\t\t\tholidayScheduleId=").append(holidaySchedule.getId());
                if (!holidaySchedule.getCustomHolidayScheduleDetails().isEmpty()) {
                    holidayScheduleReport.append("\n\t\t\tcustomHolidayScheduleDetails=[");
                    for (CustomHolidayScheduleDetail holidayScheduleDetail : holidaySchedule.getCustomHolidayScheduleDetails()) {
                        holidayScheduleReport.append("\n\t\t\t\t").append(((CustomHolidayScheduleDetailImpl)holidayScheduleDetail).toReportString());
                    }
                    holidayScheduleReport.append("\n\t\t\t]");
                }

                if (!holidaySchedule.getRegularHolidayScheduleDetails().isEmpty()) {
                    holidayScheduleReport.append("\n\t\t\tregularHolidayScheduleDetails=[");
                    for (RegularHolidayScheduleDetail holidayScheduleDetail : holidaySchedule.getRegularHolidayScheduleDetails()) {
                        holidayScheduleReport.append("\n\t\t\t\t").append(holidayScheduleDetail.toReportString());
                    }
                    holidayScheduleReport.append("\n\t\t\t]");
                }
                holidayScheduleReport.append("\n\t\t]");
            }
            holidayScheduleReport.append("\n\t]");
        }
        return holidayScheduleReport.toString();
    }

    @Override
    public void processLoadedScheduleData(Instrument instrument, Map<String, HolidayScheduleMessage> rules) {
        // The instrument is marked as loaded before any rule is parsed, so an empty map still
        // marks it, and it stays marked if parsing throws.
        loadedInstruments.add(instrument);
        rules.forEach((t,h) -> {
            // Keys must be HolidayScheduleType names or valueOf throws IllegalArgumentException;
            // valid types other than READ and TRADE are parsed but not stored.
            var type = HolidayScheduleType.valueOf(t);
            var schedule = holidayScheduleResponseParser.parseHolidaySchedule(h);
            if(type == HolidayScheduleType.READ) {
                readSchedule.put(instrument, schedule);
            } else if(type == HolidayScheduleType.TRADE) {
                tradeSchedule.put(instrument, schedule);
            }
        });
    }

    @Override
    public boolean hasHolidaysScheduleLoaded(Instrument instrument) {
        return loadedInstruments.contains(instrument);
    }

    @Override
    public float getApproximateWorkingRatio(Instrument instrument, Period period, long from, long to) {
        // Periods ordered after Period.DAILY, and instruments with no read schedule, count as
        // fully working. The estimate uses only regular daily and weekly details of the read
        // schedule; custom details are not consulted.
        if(period.compareTo(Period.DAILY) > 0) {
            return 1F;
        }
        HolidaySchedule schedule = readSchedule.get(instrument);
        if(schedule == null) {
            return 1F;
        }
        // Each detail's break counts in full when its validity interval is ALL or encloses this
        // range, in proportion to the overlap when the two only partly connect, and not at all
        // otherwise.
        Interval approxInterval = Interval.of(Instant.ofEpochMilli(from), Instant.ofEpochMilli(to));
        // count daily
        float dailyWorkingRatio = 1F;
        // Daily breaks are counted only for periods ordered before Period.DAILY.
        if(period.compareTo(Period.DAILY) < 0) {
            float dailyBreakTime = 0F;
            for (RegularDailyHolidayScheduleDetail dailyDetail : schedule.getRegularDailyHolidayScheduleDetails()) {
                // Break length in milliseconds, with the +1 making the end minute inclusive: 17:00
                // to 17:05 gives 6 minutes, 360000 ms.
                float breakTime = TimeUnit.MINUTES.toMillis(dailyDetail.getEndHour() * 60 + dailyDetail.getEndMinute() + 1 
                        - dailyDetail.getStartHour() * 60 - dailyDetail.getStartMinute());
                Interval detailInterval = dailyDetail.getDetailInterval();
                if(detailInterval.equals(Interval.ALL) || detailInterval.encloses(approxInterval)) {
                    dailyBreakTime += breakTime;
                } else if(approxInterval.isConnected(detailInterval)) {
                    Interval intersection = approxInterval.intersection(detailInterval);
                    // A detail valid for half of the requested range adds half of its break
                    // length.
                    dailyBreakTime += (breakTime / approxInterval.toDuration().toMillis()) *
                            intersection.toDuration().toMillis();
                }
            }
            if(dailyBreakTime > 0F) {
                // With a single 6-minute break: (86400000 - 360000) / 86400000 ≈ 0.9958.
                dailyWorkingRatio = ((float)TimeUnit.DAYS.toMillis(1) - dailyBreakTime) /
                        ((float)TimeUnit.DAYS.toMillis(1));
            }
        }
        // count weekly
        float weeklyWorkingTime = TimeUnit.DAYS.toMillis(1) * 7;
        float weeklyBreakTime = 0F;
        for (RegularWeeklyHolidayScheduleDetail weeklyDetail : schedule.getRegularWeeklyHolidayScheduleDetails()) {
            // Same inclusive-end arithmetic spanning days: day 5 17:00 to day 7 16:59 gives 2880
            // minutes, exactly two days.
            float breakTime = TimeUnit.MINUTES.toMillis(weeklyDetail.getEndDayOfWeek() * 24 * 60
                    + weeklyDetail.getEndHour() * 60 + weeklyDetail.getEndMinute() + 1
                    - weeklyDetail.getStartDayOfWeek() * 24 * 60 - weeklyDetail.getStartHour() * 60 - weeklyDetail.getStartMinute());
            Interval detailInterval = weeklyDetail.getDetailInterval();
            if(weeklyDetail.getDetailInterval().equals(Interval.ALL) || detailInterval.encloses(approxInterval)) {
                weeklyBreakTime += breakTime;
            } else if(approxInterval.isConnected(detailInterval)) {
                Interval intersection = approxInterval.intersection(detailInterval);
                weeklyBreakTime += (breakTime / approxInterval.toDuration().toMillis()) *
                        intersection.toDuration().toMillis();
            }
        }
        if(weeklyBreakTime > 0F) {
            // Total weekly break is truncated to whole days, so less than one day in total has no
            // effect and 1.5 days counts as 1.
            weeklyBreakTime = ((int)(weeklyBreakTime / TimeUnit.DAYS.toMillis(1))) * TimeUnit.DAYS.toMillis(1);
            weeklyWorkingTime -= weeklyBreakTime;
        }
        // Working share of the week times the daily ratio: the two-day weekly break above with no
        // daily breaks gives 5/7 ≈ 0.714.
        return (weeklyWorkingTime * dailyWorkingRatio / (TimeUnit.DAYS.toMillis(1) * 7));
    }
}
