/*
 * Serves a strategy's history calls from three sources: a feed data provider, a HistoryData cache
 * built over it, and an optional transport to the order server. Read methods validate on the
 * caller's thread, so bad arguments throw at once. Their work then runs on the shared LOADER pool,
 * and the outcome reaches the progress listener through read(). Every price-aggregation request
 * goes through the three getFeedData forms, which fetch the bar in progress first and give
 * HistoryData this::loadPABars as its loader. Order history takes one request through request(),
 * converts each order group to OrderHistoricalData, and hands it to a LoadingOrdersListenerWrapper
 * built with this History.
 */
package com.dalralix.api.impl;

import com.dalralix.api.Filter;
import com.dalralix.api.IBar;
import com.dalralix.api.IOrder;
import com.dalralix.api.ITick;
import com.dalralix.api.Instrument;
import com.dalralix.api.JFException;
import com.dalralix.api.LoadingDataListener;
import com.dalralix.api.LoadingOrdersListener;
import com.dalralix.api.LoadingProgressListener;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.TickBarSize;
import com.dalralix.api.feed.IFeedDescriptor;
import com.dalralix.api.feed.IKagi;
import com.dalralix.api.feed.ILineBreak;
import com.dalralix.api.feed.IPointAndFigure;
import com.dalralix.api.feed.IPriceAggregationBar;
import com.dalralix.api.feed.IRangeBar;
import com.dalralix.api.feed.IRenkoBar;
import com.dalralix.api.feed.ITickBar;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.api.feed.ITailoredFeedListener;
import com.dalralix.api.feed.util.TickBarFeedDescriptor;
import com.dalralix.api.history.LiveFeedListenerWrapper;
import com.dalralix.api.history.LoadingOrdersListenerWrapper;
import com.dalralix.api.history.LoadingProgressListenerWrapper;
import com.dalralix.charts.data.datacache.CandleData;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.DataCacheUtils;
import com.dalralix.charts.data.datacache.IFeedDataProvider;
import com.dalralix.charts.data.datacache.ILoadingProgressListener;
import com.dalralix.charts.data.datacache.OrderHistoricalData;
import com.dalralix.charts.data.datacache.OrdersListener;
import com.dalralix.charts.data.datacache.ProtocolMessageHandler;
import com.dalralix.charts.data.datacache.SingleResponseMessageHandler;
import com.dalralix.charts.data.datacache.TickData;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.IPercentLoadingProgressListener;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.PercentLoadingProgressListenerImpl;
import com.dalralix.charts.data.datacache.priceaggregation.AbstractPriceAggregationData;
import com.dalralix.dds3.transport.msg.ord.OrderGroupMessage;
import com.dalralix.dds3.transport.msg.ord.OrderHistoryRequestMessage;
import com.dalralix.dds3.transport.msg.ord.OrderHistoryResponseMessage;
import com.dalralix.dds3.transport.msg.types.PositionSide;
import com.dalralix.dds4.transport.RequestListenableFuture;
import com.dalralix.dds4.transport.client.ITransportClient;
import com.dalralix.dds4.transport.msg.system.ProtocolMessage;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The history of a strategy's context: bars and ticks come through HistoryData, which keeps what
 * it loaded; the orders come from the order server through the transport. The read methods
 * deliver on a loader thread.
 */
public class History implements IGreedHistory, IHistoryOrderProvider {
    private static final Logger LOGGER = LoggerFactory.getLogger(History.class);

    /**
     * One pool shared by all History instances. Threads are made on demand and reused, and as
     * daemons they do not keep the JVM running while a read is still loading.
     */
    private static final ExecutorService LOADER = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "History loader");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Seconds request() waits for the order server's reply before failing with JFException.
     */
    private static final long RESPONSE_TIMEOUT_SEC = 20;

    private final IFeedDataProvider feedDataProvider;
    /**
     * Made once per History and given this History itself; every bar, tick and price-aggregation
     * list below comes from it.
     */
    private final HistoryData historyData;
    /**
     * May be null; request() then fails each order read with "Not connected".
     */
    private final ITransportClient transport;

    public History(IFeedDataProvider feedDataProvider) {
        // Without a transport, getOrdersHistory throws JFException, while readOrdersHistory
        // reports a failed load to its progress listener.
        this(feedDataProvider, null);
    }

    /**
     * @param transport reaches the order server for the orders' history; without it there is none
     */
    public History(IFeedDataProvider feedDataProvider, ITransportClient transport) {
        this.feedDataProvider = feedDataProvider;
        this.historyData = new HistoryData(true, feedDataProvider, this);
        this.transport = transport;
    }

    @Override
    public long getTimeOfLastTick(Instrument instrument) throws JFException {
        // Returns the provider's value as is, negatives included; getCurrentTime maps a negative
        // value to Long.MIN_VALUE instead.
        return feedDataProvider.getLastTickTime(instrument);
    }

    @Override
    public long getBarStart(Period period, long time) throws JFException {
        // Rejects null and tick-based periods before the period reaches DataCacheUtils.
        validatePeriod(period);
        return DataCacheUtils.getCandleStartFast(period, time);
    }

    @Override
    public long getPreviousBarStart(Period period, long time) throws JFException {
        validatePeriod(period);
        return DataCacheUtils.getPreviousCandleStartFast(period, time);
    }

    @Override
    public IBar getBar(Instrument instrument, Period period, OfferSide side, int shift) throws JFException {
        validatePeriod(period);
        // Negative shifts are refused, because they would point after the current bar.
        if (shift < 0) {
            throw new JFException("Shift must not be negative: " + shift);
        }
        // Shift 0 is the candle in progress, taken from the provider rather than from HistoryData;
        // its DataCacheException is rewrapped as JFException.
        if (shift == 0) {
            try {
                return getCurrentBar(instrument, period, side);
            } catch (DataCacheException e) {
                throw new JFException(e);
            }
        }
        // Starts at the current bar and steps back shift bar starts. For example, one-minute bars
        // at 10:05:30 with shift 2 go 10:05, then 10:04, then 10:03.
        long time = DataCacheUtils.getCandleStartFast(period, feedDataProvider.getCurrentTime());
        for (int i = 0; i < shift; i++) {
            time = DataCacheUtils.getPreviousCandleStartFast(period, time);
        }
        // Asks HistoryData for one candle before the time and none after, in the same
        // before/time/after form used by getBars. An empty answer gives null rather than an
        // exception.
        List<IBar> bars = historyData.getBarsSecured(instrument, period, side, Filter.NO_FILTER, 1, time, 0);
        return bars.isEmpty() ? null : bars.get(bars.size() - 1);
    }

    @Override
    public void readTicks(Instrument instrument, long from, long to, LoadingDataListener tickListener,
            LoadingProgressListener loadingProgress) throws JFException {
        // Validation runs on the caller's thread, so a reversed interval throws here instead of
        // reaching the progress listener.
        validateTimeInterval(instrument, from, to);
        // All ticks from..to are loaded by HistoryData before the first one is sent to the
        // listener.
        read(from, to, loadingProgress, () -> {
            LiveFeedListenerWrapper listener = new LiveFeedListenerWrapper(tickListener);
            for (ITick tick : historyData.getTicksSecured(instrument, from, to)) {
                // The cast expects HistoryData's ticks to be TickData. Any other ITick raises
                // ClassCastException inside read(), and the load is then reported as failed.
                listener.newTick(instrument, (TickData) tick);
            }
        });
    }

    @Override
    public void readBars(Instrument instrument, Period period, OfferSide side, long from, long to,
            LoadingDataListener barListener, LoadingProgressListener loadingProgress) throws JFException {
        validatePeriod(period);
        // from and to must both be bar starts of the period; an unaligned value throws before
        // anything is queued.
        validateIntervalByPeriod(period, from, to);
        read(from, to, loadingProgress, () -> sendBars(instrument, period, side,
                historyData.getBarsSecured(instrument, period, side, Filter.NO_FILTER, from, to), barListener));
    }

    @Override
    public void readBars(Instrument instrument, Period period, OfferSide side, Filter filter,
            int numberOfCandlesBefore, long time, int numberOfCandlesAfter, LoadingDataListener barListener,
            LoadingProgressListener loadingProgress) throws JFException {
        validatePeriod(period);
        // Only the counts are checked; time need not be a bar start.
        validateBeforeTimeAfter(instrument, numberOfCandlesBefore, time, numberOfCandlesAfter);
        // The progress listener gets time as both start and end, because the span covered depends
        // on the counts.
        read(time, time, loadingProgress, () -> sendBars(instrument, period, side, historyData.getBarsSecured(
                instrument, period, side, filter, numberOfCandlesBefore, time, numberOfCandlesAfter), barListener));
    }

    /**
     * Turns each IBar back into newCandle's arguments in the order HistoryData returned them. Note
     * that newCandle's argument order is open, close, low, high, volume.
     */
    private static void sendBars(Instrument instrument, Period period, OfferSide side, List<IBar> bars,
            LoadingDataListener barListener) {
        LiveFeedListenerWrapper listener = new LiveFeedListenerWrapper(barListener);
        for (IBar bar : bars) {
            listener.newCandle(instrument, period, side, bar.getTime(), bar.getOpen(), bar.getClose(), bar.getLow(),
                    bar.getHigh(), bar.getVolume());
        }
    }

    /**
     * Runs the read on a loader thread and tells the progress listener how it ended.
     */
    private void read(long from, long to, LoadingProgressListener loadingProgress, HistoryRead read) {
        LoadingProgressListenerWrapper progress = new LoadingProgressListenerWrapper(loadingProgress);
        // Returns at once; the caller learns how the load ended only through loadingProgress.
        LOADER.execute(() -> {
            try {
                read.run();
                // On success, the position reached is to, meaning the whole span.
                progress.loadingFinished(true, from, to, to, null);
            } catch (Throwable t) {
                // Any Throwable, including PALoadException or a JFException from validation inside
                // the body, ends the load as failed with from as the position reached. The cause
                // is passed to the listener and nothing is rethrown.
                progress.loadingFinished(false, from, to, from, t);
            }
        });
    }

    @Override
    public List<IOrder> getOrdersHistory(Instrument instrument, long from, long to) throws JFException {
        validateTimeInterval(instrument, from, to);
        // Filled by the listener callback on this thread, since the loop below runs synchronously
        // before the return.
        List<IOrder> orders = new ArrayList<>();
        OrdersListener listener = new LoadingOrdersListenerWrapper(this, (orderInstrument, order) -> orders.add(order),
                from, to);
        // loadOrders blocks for up to RESPONSE_TIMEOUT_SEC and throws JFException when there is no
        // transport or the request fails.
        for (OrderHistoricalData orderData : loadOrders(instrument, from, to)) {
            // Each order group is passed with the requested instrument, not with one read from the
            // reply.
            listener.newOrder(instrument, orderData);
        }
        return orders;
    }

    @Override
    public void readOrdersHistory(Instrument instrument, long from, long to, LoadingOrdersListener ordersListener,
            LoadingProgressListener loadingProgress) throws JFException {
        validateTimeInterval(instrument, from, to);
        // Same loop as getOrdersHistory but on a loader thread, so a missing or failed connection
        // reaches loadingProgress instead of the caller.
        read(from, to, loadingProgress, () -> {
            OrdersListener listener = new LoadingOrdersListenerWrapper(this, ordersListener, from, to);
            for (OrderHistoricalData orderData : loadOrders(instrument, from, to)) {
                listener.newOrder(instrument, orderData);
            }
        });
    }

    /**
     * The order of a group closed from from to to.
     */
    @Override
    public HistoryOrder processOrders(Instrument instrument, OrderHistoricalData orderData, long from, long to) {
        long closeTime = orderData.getCloseTime();
        // Both ends are inclusive: with from 100 and to 200, close times 100 and 200 give an
        // order, while 99 and 201 give null. Open groups carry whatever close time the reply held.
        return closeTime >= from && closeTime <= to ? new HistoryOrder(instrument, orderData) : null;
    }

    /**
     * Asks the order server for the groups of the instrument closed from from to to.
     */
    private List<OrderHistoricalData> loadOrders(Instrument instrument, long from, long to) throws JFException {
        return request(new SingleResponseMessageHandler<OrderHistoryRequestMessage, OrderHistoryResponseMessage,
                List<OrderHistoricalData>>() {
            @Override
            public OrderHistoryRequestMessage createRequestMessage() {
                OrderHistoryRequestMessage request = new OrderHistoryRequestMessage();
                // The server receives the instrument in its toString form.
                request.setInstrument(instrument.toString());
                request.setFrom(from);
                request.setTo(to);
                return request;
            }

            @Override
            public List<OrderHistoricalData> handleResponseMessages(SortedSet<OrderHistoryResponseMessage> messages) {
                List<OrderHistoricalData> orders = new ArrayList<>();
                // Reads the earliest reply by timestamp; request() puts exactly one reply into the
                // set, so this is that reply.
                for (OrderGroupMessage group : messages.first().getOrderGroups()) {
                    // LONG maps to true and every other side to false. The amount is divided by
                    // 1e6, so a raw amount of 2500000 becomes 2.5.
                    OrderHistoricalData.OpenData entryOrder = new OrderHistoricalData.OpenData(group.getExternalSysId(),
                            group.getSide() == PositionSide.LONG, group.getAmount().doubleValue() / 1e6,
                            group.getPricePosOpen().doubleValue(), group.getCreationTime(), group.getFillTime());
                    // A group counts as closed exactly when it has a close price; an open group
                    // gets 0 as its close price but still carries getCloseTime.
                    boolean closed = group.getPriceClose() != null;
                    orders.add(new OrderHistoricalData(group.getOrderGroupId(), entryOrder, closed,
                            closed ? group.getPriceClose().doubleValue() : 0, group.getCloseTime()));
                }
                return orders;
            }
        });
    }

    /**
     * Sends the handler's request and hands it the answer.
     */
    @SuppressWarnings("unchecked")
    private <REQUEST extends ProtocolMessage, RESPONSE extends ProtocolMessage, RESULT> RESULT request(
            ProtocolMessageHandler<REQUEST, RESPONSE, RESULT> handler) throws JFException {
        // Checked before the message is built, so no request leaves while offline.
        if (transport == null || !transport.isOnline()) {
            throw new JFException("Not connected");
        }
        REQUEST request = handler.createRequestMessage();
        RequestListenableFuture future = transport.sendRequestAsync(request);
        // Sorted by timestamp so handlers using first() see the earliest reply; with the single
        // reply added below, the order has no effect.
        SortedSet<RESPONSE> responses = new TreeSet<>(Comparator.comparing(ProtocolMessage::getTimestamp));
        try {
            // A timeout or a failed future becomes a JFException whose message holds the cause's
            // text.
            responses.add((RESPONSE) future.get(RESPONSE_TIMEOUT_SEC, TimeUnit.SECONDS));
        } catch (Exception e) {
            throw new JFException("Request failed: " + e);
        }
        // The handler decides whether the one reply is enough. If it is not, the call fails
        // instead of waiting for more replies.
        if (!handler.isResponseMessagesFinished(responses)) {
            throw new JFException("Incomplete answer to " + request);
        }
        return handler.handleResponseMessages(responses);
    }

    /**
     * Like Runnable but allowed to throw JFException, so read bodies can call loading methods
     * directly; read() catches whatever escapes.
     */
    private interface HistoryRead {
        void run() throws JFException;
    }

    /**
     * Shift 0 is the bar forming now (or the last one when none forms), shift n the bar n places
     * before it; null when there is no such bar.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T getFeedData(ITailoredFeedDescriptor<T> feedDescriptor, int shift) throws JFException {
        if (shift < 0) {
            throw new JFException("Shift must not be negative: " + shift);
        }
        // Only checks that the data type, instrument and side are set. The elements are treated as
        // price-aggregation bars from here on.
        ITailoredFeedDescriptor<IPriceAggregationBar> descriptor = toPADescriptor(feedDescriptor);
        try {
            // The provider's bar in progress anchors the lookup: it is the answer for shift 0, and
            // its start decides where the history search ends.
            IPriceAggregationBar inProgress = getInProgressPABar(descriptor);
            // With no bar in progress, every shift returns null, not only shift 0.
            if (shift == 0 || inProgress == null) {
                return (T) inProgress;
            }
            // When the bar is not isFinishedFromTheEnd, the search ends 1 ms before its start and
            // the bar itself is passed to HistoryData. Otherwise its own start is included and
            // null is passed.
            boolean forming = !((AbstractPriceAggregationData) inProgress).isFinishedFromTheEnd();
            long time = forming ? inProgress.getTime() - 1 : inProgress.getTime();
            List<IPriceAggregationBar> bars = historyData.getPABars(descriptor, shift, time, 0, forming ? inProgress : null, null,
                    this::loadPABars);
            // HistoryData is asked for shift bars before the time. With shift 3 and three bars
            // returned, index 0 (the oldest) is the answer. A shorter list means too little
            // history and gives null.
            return bars.size() < shift ? null : (T) bars.get(bars.size() - shift);
        } catch (PALoadException e) {
            // Unwraps the unchecked carrier so callers get a JFException around the
            // DataCacheException.
            throw new JFException(e.getCause());
        }
    }

    /**
     * The completed bars that start from from to to.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> void readFeedData(ITailoredFeedDescriptor<T> feedDescriptor, long from, long to,
            ITailoredFeedListener<T> feedListener, LoadingProgressListener loadingProgress) throws JFException {
        validateTimeInterval(feedDescriptor.getInstrument(), from, to);
        // Called only for its check, so an incomplete descriptor throws on the caller's thread
        // rather than inside the loader.
        toPADescriptor(feedDescriptor);
        read(from, to, loadingProgress, () -> {
            // The whole list is loaded before the first element reaches the listener.
            for (T bar : getFeedData(feedDescriptor, from, to)) {
                feedListener.onFeedData(feedDescriptor, bar);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> getFeedData(ITailoredFeedDescriptor<T> feedDescriptor, long from, long to) throws JFException {
        ITailoredFeedDescriptor<IPriceAggregationBar> descriptor = toPADescriptor(feedDescriptor);
        try {
            IPriceAggregationBar inProgress = getInProgressPABar(descriptor);
            // no completed bar starts after the one forming; a later end would be kept as loaded
            long end = inProgress == null ? to : Math.min(to, ((AbstractPriceAggregationData) inProgress).isFinishedFromTheEnd()
                    ? inProgress.getTime() : inProgress.getTime() - 1);
            // For example, a bar forming since 1000 with to 5000 gives end 999, and a from of 1000
            // then returns an empty list without calling HistoryData.
            if (from > end) {
                return new ArrayList<>();
            }
            // The in-progress bar is passed even when it is finished from the end, unlike the
            // count-based forms, which pass it only while it is forming.
            return (List<T>) historyData.getPABars(descriptor, from, end, inProgress, this::loadPABars);
        } catch (PALoadException e) {
            throw new JFException(e.getCause());
        }
    }

    /**
     * The completed bars around the time: the bar at the time counts among the bars before it.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> void readFeedData(ITailoredFeedDescriptor<T> feedDescriptor, int numberOfFeedBarsBefore, long time,
            int numberOfFeedBarsAfter, ITailoredFeedListener<T> feedListener, LoadingProgressListener loadingProgress)
            throws JFException {
        validateBeforeTimeAfter(feedDescriptor.getInstrument(), numberOfFeedBarsBefore, time, numberOfFeedBarsAfter);
        toPADescriptor(feedDescriptor);
        read(time, time, loadingProgress, () -> {
            for (T bar : getFeedData(feedDescriptor, numberOfFeedBarsBefore, time, numberOfFeedBarsAfter)) {
                feedListener.onFeedData(feedDescriptor, bar);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> getFeedData(ITailoredFeedDescriptor<T> feedDescriptor, int numberOfFeedBarsBefore, long time,
            int numberOfFeedBarsAfter) throws JFException {
        ITailoredFeedDescriptor<IPriceAggregationBar> descriptor = toPADescriptor(feedDescriptor);
        try {
            IPriceAggregationBar inProgress = getInProgressPABar(descriptor);
            boolean forming = inProgress != null && !((AbstractPriceAggregationData) inProgress).isFinishedFromTheEnd();
            // The time is used as given, whereas the shift form moves it 1 ms back for a forming
            // bar.
            return (List<T>) historyData.getPABars(descriptor, numberOfFeedBarsBefore, time, numberOfFeedBarsAfter,
                    forming ? inProgress : null, null, this::loadPABars);
        } catch (PALoadException e) {
            throw new JFException(e.getCause());
        }
    }

    /*
     * The calls of the indicator calculation: bars and ticks as lists, price-aggregation bars by
     * kind; the progress listener is not told, the loads being synchronous.
     */

    public List<IBar> getBars(Instrument instrument, Period period, OfferSide side, long from, long to) throws JFException {
        return getBars(instrument, period, side, Filter.NO_FILTER, from, to);
    }

    public List<IBar> getBars(Instrument instrument, Period period, OfferSide side, Filter filter, long from, long to)
            throws JFException {
        // from and to are rounded to their bar starts only for this check, so unaligned times pass
        // here while readBars rejects them. HistoryData still receives the unrounded values.
        validateIntervalByPeriod(period, DataCacheUtils.getCandleStartFast(period, from), DataCacheUtils.getCandleStartFast(period, to));
        return historyData.getBarsSecured(instrument, period, side, filter, from, to);
    }

    public List<IBar> getBars(Instrument instrument, Period period, OfferSide side, Filter filter, int numberOfCandlesBefore,
            long time, int numberOfCandlesAfter) throws JFException {
        validatePeriod(period);
        validateBeforeTimeAfter(instrument, numberOfCandlesBefore, time, numberOfCandlesAfter);
        return historyData.getBarsSecured(instrument, period, side, filter, numberOfCandlesBefore, time, numberOfCandlesAfter);
    }

    public List<ITick> getTicks(Instrument instrument, long from, long to) throws JFException {
        validateTimeInterval(instrument, from, to);
        // Only from <= to is checked.
        return historyData.getTicksSecured(instrument, from, to);
    }

    /**
     * Start of the period's bar that holds the current time.
     */
    public long getStartTimeOfCurrentBar(Instrument instrument, Period period) throws JFException {
        validatePeriod(period);
        // The instrument is not used; the bar comes from the provider's getCurrentTime, which
        // takes no instrument.
        return DataCacheUtils.getCandleStartFast(period, feedDataProvider.getCurrentTime());
    }

    public IRangeBar getRangeBar(ITailoredFeedDescriptor<IRangeBar> descriptor, int shift, IPercentLoadingProgressListener listener) throws JFException {
        // Shift 0 returns the bar in progress, which may still be forming; the same holds for each
        // shift getter below.
        return getFeedData(descriptor, shift);
    }

    public List<IRangeBar> getRangeBars(ITailoredFeedDescriptor<IRangeBar> descriptor, long from, long to,
            IPercentLoadingProgressListener listener) throws JFException {
        return getFeedData(descriptor, from, to);
    }

    public List<IRangeBar> getRangeBars(ITailoredFeedDescriptor<IRangeBar> descriptor, int before, long time, int after,
            IPercentLoadingProgressListener listener) throws JFException {
        return getFeedData(descriptor, before, time, after);
    }

    public IPointAndFigure getPointAndFigure(ITailoredFeedDescriptor<IPointAndFigure> descriptor, int shift,
            IPercentLoadingProgressListener listener) throws JFException {
        return getFeedData(descriptor, shift);
    }

    public List<IPointAndFigure> getPointAndFigures(ITailoredFeedDescriptor<IPointAndFigure> descriptor, long from, long to,
            IPercentLoadingProgressListener listener) throws JFException {
        return getFeedData(descriptor, from, to);
    }

    public List<IPointAndFigure> getPointAndFigures(ITailoredFeedDescriptor<IPointAndFigure> descriptor, int before, long time,
            int after, IPercentLoadingProgressListener listener) throws JFException {
        return getFeedData(descriptor, before, time, after);
    }

    public ITickBar getTickBar(ITailoredFeedDescriptor<ITickBar> descriptor, int shift, IPercentLoadingProgressListener listener)
            throws JFException {
        return getFeedData(descriptor, shift);
    }

    public ITickBar getTickBar(Instrument instrument, OfferSide offerSide, TickBarSize tickBarSize, int shift) throws JFException {
        // Builds a new descriptor for each call, with DEFAULT_BASE_PERIOD and, through
        // TickBarFeedDescriptor, ALL_TICKS interpolation.
        return getFeedData(new TickBarFeedDescriptor(instrument, tickBarSize, offerSide, IFeedDescriptor.DEFAULT_BASE_PERIOD), shift);
    }

    public List<ITickBar> getTickBars(ITailoredFeedDescriptor<ITickBar> descriptor, long from, long to,
            IPercentLoadingProgressListener listener) throws JFException {
        return getFeedData(descriptor, from, to);
    }

    public List<ITickBar> getTickBars(ITailoredFeedDescriptor<ITickBar> descriptor, int before, long time, int after,
            IPercentLoadingProgressListener listener) throws JFException {
        return getFeedData(descriptor, before, time, after);
    }

    public IRenkoBar getRenkoBar(ITailoredFeedDescriptor<IRenkoBar> descriptor, int shift, IPercentLoadingProgressListener listener)
            throws JFException {
        return getFeedData(descriptor, shift);
    }

    public List<IRenkoBar> getRenkoBars(ITailoredFeedDescriptor<IRenkoBar> descriptor, long from, long to,
            IPercentLoadingProgressListener listener) throws JFException {
        return getFeedData(descriptor, from, to);
    }

    public List<IRenkoBar> getRenkoBars(ITailoredFeedDescriptor<IRenkoBar> descriptor, int before, long time, int after,
            IPercentLoadingProgressListener listener) throws JFException {
        return getFeedData(descriptor, before, time, after);
    }

    public ILineBreak getNLineBreakBar(ITailoredFeedDescriptor<ILineBreak> descriptor, int shift,
            IPercentLoadingProgressListener listener) throws JFException {
        return getFeedData(descriptor, shift);
    }

    public List<ILineBreak> getNLineBreak(ITailoredFeedDescriptor<ILineBreak> descriptor, long from, long to,
            IPercentLoadingProgressListener listener) throws JFException {
        return getFeedData(descriptor, from, to);
    }

    public List<ILineBreak> getNLineBreak(ITailoredFeedDescriptor<ILineBreak> descriptor, int before, long time, int after,
            IPercentLoadingProgressListener listener) throws JFException {
        return getFeedData(descriptor, before, time, after);
    }

    public IKagi getKagi(ITailoredFeedDescriptor<IKagi> descriptor, int shift, IPercentLoadingProgressListener listener)
            throws JFException {
        return getFeedData(descriptor, shift);
    }

    public List<IKagi> getKagi(ITailoredFeedDescriptor<IKagi> descriptor, long from, long to,
            IPercentLoadingProgressListener listener) throws JFException {
        return getFeedData(descriptor, from, to);
    }

    public List<IKagi> getKagi(ITailoredFeedDescriptor<IKagi> descriptor, int before, long time, int after,
            IPercentLoadingProgressListener listener) throws JFException {
        return getFeedData(descriptor, before, time, after);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static ITailoredFeedDescriptor<IPriceAggregationBar> toPADescriptor(ITailoredFeedDescriptor<?> feedDescriptor) throws JFException {
        // The descriptor, or null, is printed into the message.
        if (feedDescriptor == null || feedDescriptor.getDataType() == null || feedDescriptor.getInstrument() == null
                || feedDescriptor.getOfferSide() == null) {
            throw new JFException("Incomplete feed descriptor: " + feedDescriptor);
        }
        // The element type is erased and not inspected; only the four fields above are checked.
        return (ITailoredFeedDescriptor) feedDescriptor;
    }

    private IPriceAggregationBar getInProgressPABar(ITailoredFeedDescriptor<IPriceAggregationBar> descriptor) {
        try {
            // Each call gets a new PercentLoadingProgressListenerImpl whose progress nothing here
            // reads. DataCacheException becomes the unchecked PALoadException, which the
            // getFeedData methods unwrap.
            return feedDataProvider.getPriceAggregationDataProvider().loadInProgressBar(descriptor, new PercentLoadingProgressListenerImpl());
        } catch (DataCacheException e) {
            throw new PALoadException(e);
        }
    }

    /**
     * Time-range loader handed to HistoryData. It can only fail unchecked, which is why
     * PALoadException exists.
     */
    private List<IPriceAggregationBar> loadPABars(ITailoredFeedDescriptor<IPriceAggregationBar> descriptor, long from, long to) {
        List<IPriceAggregationBar> bars = new ArrayList<>();
        try {
            // bars is returned after loadPriceAggregationData returns, so it holds the bars
            // delivered up to then.
            feedDataProvider.getPriceAggregationDataProvider().loadPriceAggregationData(descriptor, from, to, bar -> {
                // Keeps only bars starting within [from, to], both ends inclusive, and drops any
                // other bar the provider delivers.
                if (from <= bar.getTime() && bar.getTime() <= to) {
                    bars.add(bar);
                }
            }, new PercentLoadingProgressListenerImpl());
        } catch (DataCacheException e) {
            throw new PALoadException(e);
        }
        return bars;
    }

    private List<IPriceAggregationBar> loadPABars(ITailoredFeedDescriptor<IPriceAggregationBar> descriptor, int numberOfBarsBefore,
            long time, int numberOfBarsAfter) {
        List<IPriceAggregationBar> bars = new ArrayList<>();
        try {
            // Count-based variant: every delivered bar is kept, with no time check.
            feedDataProvider.getPriceAggregationDataProvider().loadPriceAggregationData(descriptor, numberOfBarsBefore, time,
                    numberOfBarsAfter, bars::add, new PercentLoadingProgressListenerImpl());
        } catch (DataCacheException e) {
            throw new PALoadException(e);
        }
        return bars;
    }

    /**
     * A failed load of price-aggregation bars, passed through HistoryData.
     */
    private static class PALoadException extends RuntimeException {
        private static final long serialVersionUID = 1L;

        /**
         * Takes only a DataCacheException, so getCause() in the getFeedData catch blocks is that
         * exception.
         */
        PALoadException(DataCacheException cause) {
            super(cause);
        }
    }

    @Override
    public boolean isInstrumentSubscribed(Instrument instrument) {
        return feedDataProvider.isSubscribedToInstrument(instrument);
    }

    /**
     * Time of the instrument's last tick, or Long.MIN_VALUE when none is known.
     */
    @Override
    public long getCurrentTime(Instrument instrument) {
        long time = feedDataProvider.getLastTickTime(instrument);
        // For example, -1 gives Long.MIN_VALUE, while 0 stays 0.
        return time < 0 ? Long.MIN_VALUE : time;
    }

    @Override
    public CandleData getCurrentBar(Instrument instrument, Period period, OfferSide offerSide) throws DataCacheException {
        // DataCacheException is left to the caller; getBar rewraps it as JFException.
        return feedDataProvider.getInProgressCandle(instrument, period, offerSide);
    }

    /**
     * The last live tick, else the last tick of the history; null when there is none.
     */
    @Override
    public ITick getLastTick(Instrument instrument) throws JFException {
        ITick tick = feedDataProvider.getLastTick(instrument);
        if (tick != null) {
            return tick;
        }
        long time = feedDataProvider.getLastTickTime(instrument);
        // History is searched only when the provider knows a last tick time; a negative time means
        // none and gives null.
        return time < 0 ? null : getLastTickBefore(instrument, time);
    }

    /**
     * The last tick at or before the time, looking back in ever longer spans down to the first
     * candle; null when there is none.
     */
    @Override
    public ITick getLastTickBefore(Instrument instrument, long time) throws JFException {
        long firstTime = feedDataProvider.getTimeOfFirstCandle(instrument, Period.TICK);
        // A time before the instrument's first tick has nothing to find.
        if (firstTime > time) {
            return null;
        }
        // Spans grow 1, 4, 16, 64 minutes and so on, and each pass reloads the whole widened
        // window up to time.
        for (long span = Period.ONE_MIN.getInterval(); ; span *= 4) {
            // Clamped at the first tick time, so the window stops growing once it reaches the
            // start of the data.
            long from = Math.max(firstTime, time - span);
            List<ITick> ticks = historyData.getTicksSecured(instrument, from, time);
            if (!ticks.isEmpty()) {
                // The last element is taken as the latest tick at or before time.
                return ticks.get(ticks.size() - 1);
            }
            // The window already starts at the first tick and still holds none, so the loop ends
            // here.
            if (from == firstTime) {
                return null;
            }
        }
    }

    /**
     * The candles after the central one: the central candle counts as an after candle when no
     * before candles are asked for.
     */
    @Override
    public int getNumOfCandlesForwardForTimeCalculations(int numOfCandlesBefore, int numOfCandlesAfter) {
        // For example, (0, 5) gives 4, (2, 5) gives 5, and (0, 0) gives 0.
        return numOfCandlesBefore == 0 && numOfCandlesAfter > 0 ? numOfCandlesAfter - 1 : numOfCandlesAfter;
    }

    @Override
    public void validateBeforeTimeAfter(Instrument instrument, int numOfCandlesBefore, long time,
            int numOfCandlesAfter) throws JFException {
        // Neither the instrument nor the time is checked.
        if (numOfCandlesBefore < 0 || numOfCandlesAfter < 0) {
            throw new JFException("Numbers of candles before and after must not be negative");
        }
        // At least one of the two counts must be positive.
        if (numOfCandlesBefore == 0 && numOfCandlesAfter == 0) {
            throw new JFException("Numbers of candles before and after are both zero");
        }
    }

    /**
     * The interval must run forward; for a time period it must start and end at bar starts.
     */
    @Override
    public void validateIntervalByPeriod(Period period, long timeFrom, long timeTo) throws JFException {
        if (period == null) {
            throw new JFException("Period must not be null");
        }
        // Equal ends pass, giving a one-point interval.
        if (timeFrom > timeTo) {
            throw new JFException("Interval from [" + timeFrom + "] is after to [" + timeTo + "]");
        }
        if (!period.isTickBasedPeriod() && DataCacheUtils.getCandleStartFast(period, timeFrom) != timeFrom
                || DataCacheUtils.getCandleStartFast(period, timeTo) != timeTo) {
            throw new JFException("Interval [" + timeFrom + ", " + timeTo + "] is not aligned to the bars of " + period);
        }
    }

    @Override
    public void validateTimeInterval(Instrument instrument, long from, long to) throws JFException {
        // Only the order is checked, and equal ends are allowed; the instrument is not used.
        if (from > to) {
            throw new JFException("Interval from [" + from + "] is after to [" + to + "]");
        }
    }

    private static void validatePeriod(Period period) throws JFException {
        // Keeps Period.TICK and other tick-based periods out of every method that works with
        // time-bar starts.
        if (period == null || period.isTickBasedPeriod()) {
            throw new JFException("Period must be a time period: " + period);
        }
    }

    /**
     * Tells HistoryData through result[0] how a load ended: 1 when it loaded all, 2 on an error,
     * whose cause goes to exceptions[0].
     */
    ILoadingProgressListener getLoadingProgressListener(int[] result, Throwable[] exceptions) {
        // The arrays are out parameters. The listener writes into the caller's arrays, so they
        // need at least one slot and are meant to be read after loadingFinished has run.
        return new ILoadingProgressListener() {
            // Intermediate progress is dropped; only the final outcome is recorded.
            @Override
            public void dataLoaded(long start, long end, long currentPosition, String information) {
            }

            @Override
            public void loadingFinished(boolean allDataLoaded, long start, long end, long currentPosition,
                    Throwable error) {
                if (allDataLoaded) {
                    result[0] = 1;
                } else {
                    result[0] = 2;
                    // A failure with no cause gets a DataCacheException, so exceptions[0] is
                    // filled on every failed load.
                    exceptions[0] = error != null ? error : new DataCacheException("Loading was stopped");
                    LOGGER.debug("Loading failed: " + exceptions[0]);
                }
            }

            @Override
            public boolean stopJob() {
                // Never asks the loader to stop.
                return false;
            }
        };
    }

    /**
     * Whether the time lies within the bar, from its start to its end.
     */
    <T extends IPriceAggregationBar> boolean isTimeBelongsToBar(long time, T bar) {
        // Both ends are inclusive: a bar from 100 to 200 holds 100 and 200 but not 201, and a null
        // bar holds no time.
        return bar != null && bar.getTime() <= time && time <= bar.getEndTime();
    }
}
