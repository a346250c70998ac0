/*
 * Stand-in for the Dalralix price-feed and history servers. It serves the ticks stored as text in
 * <feed folder>/<SYMBOL>.csv (for example EURUSD.csv), one tick a line:
 * time,ask,bid,askVolume,bidVolume, the time in UTC milliseconds and the volumes in millions.
 * Candles are computed from those ticks, one for each period that holds ticks. An instrument
 * that the client subscribes to through the transport (InstrumentSubscriptionRequestMessage)
 * receives the same ticks again as live quotes, stamped with the current time, one every 500 ms
 * (the system property dalralix.feed.interval changes the pace); they are added to the history as
 * they are sent. The order server gets them on the servers' side, subscribed or not. The connection can be dropped, as a test does.
 * Through the transport it answers the holiday schedules and swap rates of instruments and sends
 * their splits, all read from the data file feed.json that ships with the main code.
 */
package com.dalralix.server;

import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.charts.data.datacache.CandleData;
import com.dalralix.charts.data.datacache.DataCacheUtils;
import com.dalralix.charts.data.datacache.TickData;
import com.dalralix.dds3.transport.msg.api.ApiSplitGroupMessage;
import com.dalralix.dds3.transport.msg.api.ApiSplitMessage;
import com.dalralix.dds3.transport.msg.api.CustomHolidayScheduleDetailMessage;
import com.dalralix.dds3.transport.msg.api.HolidayScheduleMessage;
import com.dalralix.dds3.transport.msg.api.HolidayScheduleRequestMessage;
import com.dalralix.dds3.transport.msg.api.HolidayScheduleResponseMessage;
import com.dalralix.dds3.transport.msg.api.InstrumentSubscriptionConfig;
import com.dalralix.dds3.transport.msg.api.InstrumentSubscriptionRequestMessage;
import com.dalralix.dds3.transport.msg.api.InstrumentSubscriptionResponseMessage;
import com.dalralix.dds3.transport.msg.api.InstrumentSubscriptionResult;
import com.dalralix.dds3.transport.msg.api.RegularDailyHolidayScheduleDetailMessage;
import com.dalralix.dds3.transport.msg.api.RegularHourlyHolidayScheduleDetailMessage;
import com.dalralix.dds3.transport.msg.api.RegularMonthlyHolidayScheduleDetailMessage;
import com.dalralix.dds3.transport.msg.api.RegularWeeklyHolidayScheduleDetailMessage;
import com.dalralix.dds3.transport.msg.api.RegularYearlyHolidayScheduleDetailMessage;
import com.dalralix.dds3.transport.msg.api.RolloverDetails;
import com.dalralix.dds3.transport.msg.api.RolloverGroupMessage;
import com.dalralix.dds3.transport.msg.api.RolloverGroupRequestMessage;
import com.dalralix.dds3.transport.msg.api.TicksSubscribeAction;
import com.dalralix.dds4.transport.client.netty.TransportClient;
import com.dalralix.dds4.transport.msg.system.CurrencyMarket;
import com.dalralix.dds4.transport.msg.system.ProtocolMessage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.apache.commons.beanutils.BeanUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public final class FeedServer implements TransportClient.Server {
    private static final String DATA_FILE = "/feed.json";

    /**
     * Answers the HolidayScheduleRequestMessage and RolloverGroupRequestMessage sent through the
     * transport.
     */
    public static final TransportClient.Server SCHEDULES = FeedServer::answerSchedules;

    private static final List<FeedServer> SERVERS = new CopyOnWriteArrayList<>();

    private final File feedFolder;
    private final long interval = Long.getLong("dalralix.feed.interval", 500);
    private final Map<Instrument, List<TickData>> ticks = new ConcurrentHashMap<>();
    private final Map<Instrument, Integer> fileTickCounts = new ConcurrentHashMap<>();
    private final Map<Instrument, ScheduledFuture<?>> subscriptions = new ConcurrentHashMap<>();
    private final Map<Instrument, List<Consumer<TickData>>> consumers = new ConcurrentHashMap<>();
    private final Set<Instrument> clientSubscriptions = ConcurrentHashMap.newKeySet();
    private final Set<Instrument> listenedInstruments = ConcurrentHashMap.newKeySet();
    private volatile boolean subscriptionsRequested;
    private volatile BiConsumer<Instrument, TickData> quoteListener;
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "Feed server");
        thread.setDaemon(true);
        return thread;
    });
    private volatile Runnable connectionListener;

    public FeedServer(File feedFolder) {
        this.feedFolder = feedFolder;
        SERVERS.add(this);
    }

    /**
     * Drops the connection of every feed server, as a failing network would.
     */
    public static void dropConnections() {
        for (FeedServer server : SERVERS) {
            Runnable listener = server.connectionListener;
            if (listener != null) {
                listener.run();
            }
        }
    }

    /**
     * Runs the listener when the connection drops.
     */
    public void setConnectionListener(Runnable connectionListener) {
        this.connectionListener = connectionListener;
    }

    /**
     * The ticks from from to to, both included, in time order.
     */
    public List<TickData> loadTicks(Instrument instrument, long from, long to) throws IOException {
        List<TickData> all = getTicks(instrument);
        synchronized (all) {
            int first = indexOf(all, from);
            int end = indexOf(all, to + 1);
            return new ArrayList<>(all.subList(first, end));
        }
    }

    /**
     * Time of the first tick, or Long.MAX_VALUE when there is none.
     */
    public long getTimeOfFirstTick(Instrument instrument) throws IOException {
        List<TickData> all = getTicks(instrument);
        synchronized (all) {
            return all.isEmpty() ? Long.MAX_VALUE : all.get(0).time;
        }
    }

    /**
     * Time of the last tick, or Long.MIN_VALUE when there is none.
     */
    public long getTimeOfLastTick(Instrument instrument) throws IOException {
        List<TickData> all = getTicks(instrument);
        synchronized (all) {
            return all.isEmpty() ? Long.MIN_VALUE : all.get(all.size() - 1).time;
        }
    }

    /**
     * The candles that start from from to to, both included.
     */
    public List<CandleData> loadCandles(Instrument instrument, Period period, OfferSide side, long from, long to)
            throws IOException {
        return toCandles(loadTicks(instrument, DataCacheUtils.getCandleStartFast(period, from),
                DataCacheUtils.getNextCandleStartFast(period, to) - 1), period, side);
    }

    /**
     * The candles up to the one that holds time, at most before of them, and at most after
     * candles after it.
     */
    public List<CandleData> loadCandles(Instrument instrument, Period period, OfferSide side, int before, long time,
            int after) throws IOException {
        long timeCandleStart = DataCacheUtils.getCandleStartFast(period, time);
        List<TickData> all = getTicks(instrument);
        List<TickData> beforeTicks;
        List<TickData> afterTicks;
        synchronized (all) {
            int split = indexOf(all, DataCacheUtils.getNextCandleStartFast(period, timeCandleStart));
            beforeTicks = new ArrayList<>(all.subList(0, split));
            afterTicks = new ArrayList<>(all.subList(split, all.size()));
        }
        List<CandleData> result = new ArrayList<>();
        List<CandleData> beforeCandles = toCandles(lastCandlesTicks(beforeTicks, period, before), period, side);
        result.addAll(beforeCandles.subList(Math.max(0, beforeCandles.size() - before), beforeCandles.size()));
        List<CandleData> afterCandles = toCandles(firstCandlesTicks(afterTicks, period, after), period, side);
        result.addAll(afterCandles.subList(0, Math.min(after, afterCandles.size())));
        return result;
    }

    /**
     * Sends the instrument's quotes to a listener on the servers' side, such as the order server,
     * whether the client subscribed to them or not.
     */
    public void subscribe(Instrument instrument, Consumer<TickData> listener) {
        consumers.computeIfAbsent(instrument, i -> new CopyOnWriteArrayList<>()).add(listener);
        startQuotes(instrument);
    }

    /**
     * The client listens to the instrument's quotes. Until the client subscribes through the
     * transport, as a session's instrument manager does, these are the instruments whose quotes
     * it gets, as a feed used without a session asks for them directly.
     */
    public void listen(Instrument instrument) {
        listenedInstruments.add(instrument);
        if (!subscriptionsRequested) {
            startQuotes(instrument);
        }
    }

    /**
     * Takes the client's quotes: those of the instruments it subscribed to through the transport.
     */
    public void setQuoteListener(BiConsumer<Instrument, TickData> quoteListener) {
        this.quoteListener = quoteListener;
    }

    /**
     * Answers the client's InstrumentSubscriptionRequestMessage: its quotes are sent from then on
     * for the instruments it subscribes to, and no longer for those it unsubscribes from.
     */
    @Override
    public ProtocolMessage onMessage(TransportClient client, ProtocolMessage message) {
        if (!(message instanceof InstrumentSubscriptionRequestMessage)) {
            return null;
        }
        subscriptionsRequested = true;
        InstrumentSubscriptionResponseMessage response = new InstrumentSubscriptionResponseMessage();
        for (InstrumentSubscriptionConfig config : ((InstrumentSubscriptionRequestMessage) message).getGroupedInstrumentSubscriptionConfig()) {
            for (String name : config.getInstruments()) {
                Instrument instrument = Instrument.fromString(name);
                if (instrument == null) {
                    continue;
                }
                InstrumentSubscriptionResult result = new InstrumentSubscriptionResult();
                result.setSubscription(config.getSubscribeToTicksAction());
                if (config.getSubscribeToTicksAction() == TicksSubscribeAction.UNSUBSCRIBE_COMPLETELY) {
                    unsubscribe(instrument);
                } else {
                    clientSubscriptions.add(instrument);
                    startQuotes(instrument);
                    result.setLastTick(config.isNeedLastTick() ? getLastQuote(instrument) : null);
                }
                response.getSubscriptionResult().put(name, result);
            }
        }
        return response;
    }

    private CurrencyMarket getLastQuote(Instrument instrument) {
        try {
            List<TickData> all = getTicks(instrument);
            synchronized (all) {
                if (all.isEmpty()) {
                    return null;
                }
                TickData tick = all.get(all.size() - 1);
                return new CurrencyMarket(instrument.toString(), tick.time, tick.ask, tick.bid, tick.askVol, tick.bidVol);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Replays the instrument's ticks as live quotes, once, to the server-side listeners and, when
     * the client subscribed to them, to the client.
     */
    private void startQuotes(Instrument instrument) {
        subscriptions.computeIfAbsent(instrument, i -> {
            int[] next = {0};
            return scheduler.scheduleAtFixedRate(() -> {
                try {
                    List<TickData> all = getTicks(instrument);
                    TickData tick;
                    synchronized (all) {
                        int fileTicks = fileTickCount(instrument);
                        if (fileTicks == 0) {
                            return;
                        }
                        TickData source = all.get(next[0]++ % fileTicks);
                        long time = Math.max(System.currentTimeMillis(), all.get(all.size() - 1).time + 1);
                        tick = new TickData(time, source.ask, source.bid, source.askVol, source.bidVol);
                        all.add(tick);
                    }
                    for (Consumer<TickData> consumer : consumers.getOrDefault(instrument, List.of())) {
                        consumer.accept(tick);
                    }
                    BiConsumer<Instrument, TickData> listener = quoteListener;
                    if (listener != null && (subscriptionsRequested ? clientSubscriptions : listenedInstruments).contains(instrument)) {
                        listener.accept(instrument, tick);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, interval, interval, TimeUnit.MILLISECONDS);
        });
    }

    /**
     * Stops the client's quotes of the instrument, and the replay when no server-side listener
     * needs it.
     */
    private void unsubscribe(Instrument instrument) {
        clientSubscriptions.remove(instrument);
        if (!consumers.containsKey(instrument)) {
            ScheduledFuture<?> subscription = subscriptions.remove(instrument);
            if (subscription != null) {
                subscription.cancel(false);
            }
        }
    }

    private int fileTickCount(Instrument instrument) {
        return fileTickCounts.getOrDefault(instrument, 0);
    }

    private List<TickData> getTicks(Instrument instrument) throws IOException {
        List<TickData> result = ticks.get(instrument);
        if (result == null) {
            synchronized (ticks) {
                result = ticks.get(instrument);
                if (result == null) {
                    result = readFile(instrument);
                    fileTickCounts.put(instrument, result.size());
                    ticks.put(instrument, result);
                }
            }
        }
        return result;
    }

    private List<TickData> readFile(Instrument instrument) throws IOException {
        File file = new File(feedFolder, instrument.name() + ".csv");
        List<TickData> result = new ArrayList<>();
        if (!file.exists()) {
            return result;
        }
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.US_ASCII)) {
            line = line.trim();
            if (line.isEmpty() || !Character.isDigit(line.charAt(0))) {
                continue;
            }
            String[] parts = line.split(",");
            if (parts.length != 5) {
                throw new IOException("Bad tick line in " + file + ": " + line);
            }
            result.add(new TickData(Long.parseLong(parts[0].trim()), Double.parseDouble(parts[1].trim()),
                    Double.parseDouble(parts[2].trim()), Double.parseDouble(parts[3].trim()),
                    Double.parseDouble(parts[4].trim())));
        }
        Collections.sort(result, (a, b) -> Long.compare(a.time, b.time));
        return result;
    }

    /**
     * Index of the first tick at or after the time.
     */
    private static int indexOf(List<TickData> all, long time) {
        int low = 0;
        int high = all.size();
        while (low < high) {
            int mid = (low + high) >>> 1;
            if (all.get(mid).time < time) {
                low = mid + 1;
            } else {
                high = mid;
            }
        }
        return low;
    }

    private static List<TickData> lastCandlesTicks(List<TickData> ticks, Period period, int count) {
        int start = ticks.size();
        long candle = Long.MIN_VALUE;
        int candles = 0;
        while (start > 0) {
            long tickCandle = DataCacheUtils.getCandleStartFast(period, ticks.get(start - 1).time);
            if (tickCandle != candle) {
                if (candles == count) {
                    break;
                }
                candle = tickCandle;
                candles++;
            }
            start--;
        }
        return ticks.subList(start, ticks.size());
    }

    private static List<TickData> firstCandlesTicks(List<TickData> ticks, Period period, int count) {
        int end = 0;
        long candle = Long.MIN_VALUE;
        int candles = 0;
        while (end < ticks.size()) {
            long tickCandle = DataCacheUtils.getCandleStartFast(period, ticks.get(end).time);
            if (tickCandle != candle) {
                if (candles == count) {
                    break;
                }
                candle = tickCandle;
                candles++;
            }
            end++;
        }
        return ticks.subList(0, end);
    }

    private static List<CandleData> toCandles(List<TickData> ticks, Period period, OfferSide side) {
        List<CandleData> candles = new ArrayList<>();
        CandleData candle = null;
        for (TickData tick : ticks) {
            double price = side == OfferSide.ASK ? tick.ask : tick.bid;
            double volume = side == OfferSide.ASK ? tick.askVol : tick.bidVol;
            long start = DataCacheUtils.getCandleStartFast(period, tick.time);
            if (candle == null || candle.time != start) {
                candle = new CandleData(start, price, price, price, price, volume);
                candles.add(candle);
            } else {
                candle.close = price;
                candle.low = Math.min(candle.low, price);
                candle.high = Math.max(candle.high, price);
                candle.vol += volume;
            }
        }
        return candles;
    }

    /**
     * Sends the splits of the data file to the client, as the server does when it connects.
     */
    public static void sendSplits(TransportClient client) {
        ApiSplitGroupMessage message = new ApiSplitGroupMessage();
        JSONArray splits = readData().getJSONArray("splits");
        for (int i = 0; i < splits.length(); i++) {
            message.getSplits().add(toBean(splits.getJSONObject(i), ApiSplitMessage::new));
        }
        client.push(message);
    }

    private static ProtocolMessage answerSchedules(TransportClient client, ProtocolMessage message) {
        JSONObject data = readData();
        if (message instanceof RolloverGroupRequestMessage) {
            RolloverGroupMessage response = new RolloverGroupMessage();
            JSONObject rollovers = data.getJSONObject("rollovers");
            for (String name : ((RolloverGroupRequestMessage) message).getInstrumentNames()) {
                JSONObject rollover = rollovers.optJSONObject(name);
                if (rollover != null) {
                    response.getRollovers().put(name, toBean(rollover, RolloverDetails::new));
                }
            }
            return response;
        }
        if (!(message instanceof HolidayScheduleRequestMessage)) {
            return null;
        }
        HolidayScheduleRequestMessage request = (HolidayScheduleRequestMessage) message;
        JSONObject schedules = data.getJSONObject("holidaySchedules");
        JSONObject scheduleOfInstruments = data.getJSONObject("holidayScheduleOfInstruments");
        HolidayScheduleResponseMessage response = new HolidayScheduleResponseMessage();
        for (String type : request.getHolidayScheduleTypes()) {
            Map<String, HolidayScheduleMessage> byInstrument = new HashMap<>();
            for (String instrument : request.getInstruments()) {
                String id = scheduleOfInstruments.optString(instrument, scheduleOfInstruments.getString("default"));
                byInstrument.put(instrument, toSchedule(Integer.valueOf(id), schedules.getJSONObject(id)));
            }
            response.getScheduleByTypeByInstrument().put(type, byInstrument);
        }
        return response;
    }

    private static HolidayScheduleMessage toSchedule(Integer id, JSONObject schedule) {
        HolidayScheduleMessage message = new HolidayScheduleMessage();
        message.setId(id);
        addDetails(schedule, "custom", message.getCustomHolidayScheduleDetails(), CustomHolidayScheduleDetailMessage::new);
        addDetails(schedule, "hourly", message.getRegularHourlyHolidayScheduleDetails(), RegularHourlyHolidayScheduleDetailMessage::new);
        addDetails(schedule, "daily", message.getRegularDailyHolidayScheduleDetails(), RegularDailyHolidayScheduleDetailMessage::new);
        addDetails(schedule, "weekly", message.getRegularWeeklyHolidayScheduleDetails(), RegularWeeklyHolidayScheduleDetailMessage::new);
        addDetails(schedule, "monthly", message.getRegularMonthlyHolidayScheduleDetails(), RegularMonthlyHolidayScheduleDetailMessage::new);
        addDetails(schedule, "yearly", message.getRegularYearlyHolidayScheduleDetails(), RegularYearlyHolidayScheduleDetailMessage::new);
        return message;
    }

    private static <T> void addDetails(JSONObject schedule, String kind, List<T> details, Supplier<T> factory) {
        JSONArray array = schedule.optJSONArray(kind);
        for (int i = 0; array != null && i < array.length(); i++) {
            details.add(toBean(array.getJSONObject(i), factory));
        }
    }

    private static <T> T toBean(JSONObject json, Supplier<T> factory) {
        T bean = factory.get();
        try {
            BeanUtils.populate(bean, json.toMap());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return bean;
    }

    private static JSONObject readData() {
        try (InputStream in = FeedServer.class.getResourceAsStream(DATA_FILE)) {
            if (in == null) {
                throw new IOException(DATA_FILE + " is missing");
            }
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
