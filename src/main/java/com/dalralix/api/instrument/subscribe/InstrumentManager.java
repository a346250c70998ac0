package com.dalralix.api.instrument.subscribe;

import com.dalralix.api.Instrument;
import com.dalralix.api.Period;
import com.dalralix.api.impl.connect.ISystemListenerExtended;
import com.dalralix.api.impl.connect.JForexTaskManager;
import com.dalralix.api.instrument.AvailableInstrumentProvider;
import com.dalralix.api.instrument.Instrumentarium;
import com.dalralix.charts.data.datacache.DataCacheUtils;
import com.dalralix.charts.data.datacache.FeedDataProvider;
import com.dalralix.charts.data.datacache.metadata.IFeedMetadataManager;
import com.dalralix.charts.data.orders.OrdersProvider;
import com.dalralix.charts.main.interfaces.DDSChartsController;
import com.dalralix.dds2.greed.gui.alerts.AlertsManager;
import com.dalralix.dds2.greed.holiday.ClientHolidayScheduleService;
import com.dalralix.dds2.greed.model.InstrumentTradability;
import com.dalralix.dds2.greed.util.InstrumentUtils;
import com.dalralix.dds2.greed.util.ObjectUtils;
import com.dalralix.dds3.transport.msg.api.ApiSplitMessage;
import com.dalralix.dds3.transport.msg.api.FxSentimentIndex;
import com.dalralix.dds3.transport.msg.api.FxSentimentIndexSubscriptionConfig;
import com.dalralix.dds3.transport.msg.api.FxSentimentIndexSubscriptionRequestMessage;
import com.dalralix.dds3.transport.msg.api.FxSentimentIndexSubscriptionResponseMessage;
import com.dalralix.dds3.transport.msg.api.FxSentimentIndexSubscriptionResult;
import com.dalralix.dds3.transport.msg.api.HolidayScheduleMessage;
import com.dalralix.dds3.transport.msg.api.InstrumentInfo;
import com.dalralix.dds3.transport.msg.api.InstrumentSubscriptionConfig;
import com.dalralix.dds3.transport.msg.api.InstrumentSubscriptionRequestMessage;
import com.dalralix.dds3.transport.msg.api.InstrumentSubscriptionResponseMessage;
import com.dalralix.dds3.transport.msg.api.InstrumentSubscriptionResult;
import com.dalralix.dds3.transport.msg.api.RolloverDetails;
import com.dalralix.dds3.transport.msg.api.TicksSubscribeAction;
import com.dalralix.dds4.transport.RequestListenableFuture;
import com.dalralix.dds4.transport.client.ITransportClient;
import com.dalralix.dds4.transport.common.mina.ClientListener;
import com.dalralix.dds4.transport.common.mina.DisconnectedEvent;
import com.dalralix.dds4.transport.msg.system.CurrencyMarket;
import com.dalralix.dds4.transport.msg.system.ProtocolMessage;
import com.dalralix.holiday.HolidayScheduleType;
import com.dalralix.lock.GuardedLock;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InstrumentManager implements IInstrumentManager, ClientListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(InstrumentManager.class);
    /**
     * Seconds allowed when reading a response inside the future's listener; since the listener
     * runs only after the future is done, this get normally returns at once.
     */
    private static final long RESPONSE_TIMEOUT_SEC = 20;
    /**
     * Subscribed by unsubscribeFromSDK when an unsubscribe would otherwise leave no instrument
     * tracked for ticks.
     */
    public static final Instrument DEFAULT_SUBSCRIBED_INSTRUMENT = Instrument.EURUSD;

    /**
     * pending marks a change recorded during pending mode but not yet sent; subscribe tells
     * whether the target is to be subscribed. SUBSCRIBED and SUBSCRIBING share the same flags and
     * differ only by identity, so code that needs confirmation compares with SUBSCRIBED directly.
     */
    private static enum SubscriptionState {
        PENDING_SUBSCRIBE(true, true),
        PENDING_UNSUBSCRIBE(true, false),
        SUBSCRIBING(false, true),
        UNSUBSCRIBING(false, false),
        SUBSCRIBED(false, true);

        private final boolean pending;
        private final boolean subscribe;

        private SubscriptionState(boolean pending, boolean subscribe) {
            this.pending = pending;
            this.subscribe = subscribe;
        }

        public boolean isPending() {
            return pending;
        }

        public boolean isSubscribe() {
            return subscribe;
        }
    }

    /**
     * Tick subscriptions per instrument. The monitor of this map also guards
     * fullDepthSubscribedInstruments, and when both monitors are held this one is always taken
     * before fxSentimentIndexSubscribedInstruments.
     */
    private final Map<Instrument, SubscriptionState> subscribedInstruments = new HashMap<Instrument, SubscriptionState>();
    /**
     * Full-depth subscriptions; only read or written while holding the monitor of
     * subscribedInstruments. An instrument here is normally also a key in subscribedInstruments.
     */
    private final Map<Instrument, SubscriptionState> fullDepthSubscribedInstruments = new HashMap<Instrument, SubscriptionState>();
    /**
     * FX sentiment index subscriptions, guarded by their own monitor and kept apart from the tick
     * maps.
     */
    private final Map<Instrument, SubscriptionState> fxSentimentIndexSubscribedInstruments = new HashMap<Instrument, SubscriptionState>();
    /**
     * Instruments each strategy task manager asked for. Values are stored as given, with no copy,
     * and the map is used without locking.
     */
    private Map<JForexTaskManager, Set<Instrument>> instrumentsSubscribedByRunnables     = new HashMap<JForexTaskManager, Set<Instrument>>();
    /**
     * A Vector, so add and remove are synchronized; notification iterates over a copy from
     * getInstrumentListeners.
     */
    private List<InstrumentListener> instrumentListeners = new Vector<InstrumentListener>();
    private ITransportClient transport;
    private IFeedMetadataManager metadataManager;
    private ClientHolidayScheduleService holidayService;
    /**
     * Timestamp of the newest subscription response handled. Starting at Long.MIN_VALUE lets the
     * first response through; a later response with an older timestamp is dropped.
     */
    private final AtomicLong lastSubscriptionTimestamp = new AtomicLong(Long.MIN_VALUE);
    /**
     * Written only while holding both map monitors, so a reader holding either one of them sees a
     * current value: doSubscribe and doUnsubscribe read it under subscribedInstruments, the
     * sentiment methods under fxSentimentIndexSubscribedInstruments.
     */
    private boolean pendingMode = false;

    /**
     * Registering with the transport is what makes disconnected run on connection loss.
     * metadataManager and holidayService are not checked here, but createSubscriptionConfigs
     * dereferences both.
     */
    public InstrumentManager(ITransportClient transportClient, IFeedMetadataManager metadataManager, ClientHolidayScheduleService holidayService) {
        if (transportClient == null) {
            throw new IllegalArgumentException("Transport Client is null");
        }
        transport = transportClient;
        this.metadataManager = metadataManager;
        this.holidayService = holidayService;
        transport.addListener(this);
        LOGGER.info("InstrumentManager created.");
    }

    /**
     * Leaves transport, metadataManager and holidayService null; with a null transport
     * performSubscribe and sendFxSentimentIndexSubscriptionRequest log a warning and send nothing.
     */
    public InstrumentManager() {

    }

    @Override
    public void feedbackMessageReceived(ITransportClient client, ProtocolMessage message) {
    }

    @Override
    public void authorized(ITransportClient client) {
    }

    /**
     * Clears every subscription state and ends pending mode, so after reconnecting a subscribe
     * call sends all requested instruments again instead of treating them as already subscribed.
     * Nested locks follow the same order as startPendingMode and sendPendingRequests.
     */
    @Override
    public void disconnected(ITransportClient client, DisconnectedEvent disconnectedEvent) {
        synchronized (subscribedInstruments) {
            synchronized (fxSentimentIndexSubscribedInstruments) {
                fxSentimentIndexSubscribedInstruments.clear();
                pendingMode = false;
            }
            subscribedInstruments.clear();
            fullDepthSubscribedInstruments.clear();
        }
    }

    @Override
    public void addToSubscribed(Set<Instrument> instruments) {
        doSubscribe(instruments, false);
    }

    @Override
    public void addToSubscribed(Set<Instrument> instruments, boolean waitForTicks) {
        doSubscribe(instruments, waitForTicks);
    }

    @Override
    public void subscribeToFullDepth(Set<Instrument> instruments) {
        doSubscribeFullDepth(instruments, false, false);
    }

    @Override
    public void addToFullDepthSubscribed(Set<Instrument> instruments) {
        addToFullDepthSubscribed(instruments, false);
    }

    @Override
    public void addToFullDepthSubscribed(Set<Instrument> instruments, boolean waitForTicks) {
        doSubscribeFullDepth(instruments, waitForTicks, true);
    }

    /**
     * From now on the subscribe and unsubscribe paths only record PENDING_* states; nothing is
     * sent until sendPendingRequests.
     */
    @Override
    public void startPendingMode() {
        synchronized (subscribedInstruments) {
            synchronized (fxSentimentIndexSubscribedInstruments) {
                pendingMode = true;
            }
        }
    }

    /**
     * Turns pending mode off, then sends one tick request for all pending tick changes and one
     * sentiment request for all pending sentiment changes. Leaving pending mode before collecting
     * means calls arriving meanwhile are sent at once instead of being marked pending and missed.
     */
    @Override
    public void sendPendingRequests() {
        Set<Instrument> instrumentsToSubscribe = new HashSet<Instrument>();
        Set<Instrument> instrumentsToUnsubscribe = new HashSet<Instrument>();
        Set<Instrument> fdInstrumentsToSubscribe = new HashSet<Instrument>();
        synchronized (subscribedInstruments) {
            synchronized (fxSentimentIndexSubscribedInstruments) {
                pendingMode = false;
            }
            for (Map.Entry<Instrument, SubscriptionState> entry : subscribedInstruments.entrySet()) {
                SubscriptionState state = entry.getValue();
                if (state.isPending()) {
                    Instrument instrument = entry.getKey();
                    if (state.isSubscribe()) {
                        instrumentsToSubscribe.add(instrument);
                    } else {
                        instrumentsToUnsubscribe.add(instrument);
                    }
                }
            }
            for (Map.Entry<Instrument, SubscriptionState> entry : fullDepthSubscribedInstruments.entrySet()) {
                SubscriptionState state = entry.getValue();
                if (state == SubscriptionState.PENDING_SUBSCRIBE) {
                    Instrument instrument = entry.getKey();
                    fdInstrumentsToSubscribe.add(instrument);
                }
            }
        }
        // A full-depth config also moves the instrument into subscribedInstruments in
        // createSubscriptionConfigs, so keeping it in the best-offer set would request it twice.
        // Example: pending {EURUSD, GBPUSD} with full depth {EURUSD} gives best offer {GBPUSD} and
        // full depth {EURUSD}.
        instrumentsToSubscribe.removeAll(fdInstrumentsToSubscribe);
        performSubscribe(instrumentsToSubscribe, fdInstrumentsToSubscribe, instrumentsToUnsubscribe, false);
        // The same two sets are reused for the sentiment batch after clearing.
        synchronized (fxSentimentIndexSubscribedInstruments) {
            instrumentsToSubscribe.clear();
            instrumentsToUnsubscribe.clear();
            for (Map.Entry<Instrument, SubscriptionState> entry : fxSentimentIndexSubscribedInstruments.entrySet()) {
                Instrument instrument = entry.getKey();
                SubscriptionState state = entry.getValue();
                if (state == SubscriptionState.PENDING_SUBSCRIBE) {
                    instrumentsToSubscribe.add(instrument);
                } else if (state == SubscriptionState.PENDING_UNSUBSCRIBE) {
                    instrumentsToUnsubscribe.add(instrument);
                } else if (!instrumentsToSubscribe.isEmpty() || !instrumentsToUnsubscribe.isEmpty()) {
                    LOGGER.error("FX Sentiment Index subscription instrument {} state {} is not pending", instrument, state);
                }
            }
        }
        sendFxSentimentIndexSubscriptionRequest(instrumentsToSubscribe, instrumentsToUnsubscribe);
    }

    /**
     * Returns null when nothing is sent, so callers must check for null before waiting.
     */
    private CompletableFuture<?> sendFxSentimentIndexSubscriptionRequest(Set<Instrument> instrumentsToSubscribe,
            Set<Instrument> instrumentsToUnsubscribe) {
        if (instrumentsToSubscribe.isEmpty() && instrumentsToUnsubscribe.isEmpty()) {
            return null;
        }
        if (transport == null || !transport.isOnline()) {
            LOGGER.warn("Skip FX Sentiment Index subscription. Client not online");
            return null;
        }
        // States move to SUBSCRIBING or UNSUBSCRIBING before sending, so a second call sees the
        // request as in flight and getFxSentimentIndexSubscribedInstruments reports the
        // subscribing ones.
        FxSentimentIndexSubscriptionRequestMessage request = new FxSentimentIndexSubscriptionRequestMessage();
        synchronized (fxSentimentIndexSubscribedInstruments) {
            if (!instrumentsToSubscribe.isEmpty()) {
                FxSentimentIndexSubscriptionConfig config = new FxSentimentIndexSubscriptionConfig();
                config.setSubscribe(true);
                for (Instrument instrument : instrumentsToSubscribe) {
                    config.getInstruments().add(instrument.toString());
                    fxSentimentIndexSubscribedInstruments.put(instrument, SubscriptionState.SUBSCRIBING);
                }
                request.getSubscriptionConfig().add(config);
            }
            if (!instrumentsToUnsubscribe.isEmpty()) {
                FxSentimentIndexSubscriptionConfig config = new FxSentimentIndexSubscriptionConfig();
                config.setSubscribe(false);
                for (Instrument instrument : instrumentsToUnsubscribe) {
                    config.getInstruments().add(instrument.toString());
                    fxSentimentIndexSubscribedInstruments.put(instrument, SubscriptionState.UNSUBSCRIBING);
                }
                request.getSubscriptionConfig().add(config);
            }
        }
        CompletableFuture<?> completableFuture = new CompletableFuture<>();
        // A null future means nothing was sent; the entries just set to SUBSCRIBING or
        // UNSUBSCRIBING then stay that way until a later response or a disconnect.
        RequestListenableFuture future = transport.sendRequestAsync(request);
        if (future == null) {
            return null;
        }
        // The direct executor runs this listener on the thread that completes the transport
        // future, and it updates the sentiment map there.
        future.addListener(() -> {
            try {
                ProtocolMessage response = future.get(RESPONSE_TIMEOUT_SEC, TimeUnit.SECONDS);
                if (response instanceof FxSentimentIndexSubscriptionResponseMessage) {
                    FxSentimentIndexSubscriptionResponseMessage fxSentimentResponse = (FxSentimentIndexSubscriptionResponseMessage) response;
                    handleSentimentIndexSubscriptionResponse(fxSentimentResponse);
                } else {
                    LOGGER.error("Unknown FX Sentiment Index subscription response: {}", response);
                }
                // The returned future completes only after the response has been applied, so a
                // caller waiting on it sees updated state; a failed or timed-out get completes it
                // exceptionally.
                completableFuture.complete(null);
            } catch (Exception e) {
                LOGGER.error(e.getMessage(), e);
                LOGGER.error("FX Sentiment Index subscribe request to server failed: {}", future.getRequestMessage());
                completableFuture.completeExceptionally(e);
            }
        }, MoreExecutors.directExecutor());
        return completableFuture;
    }

    /**
     * Treats the argument as the complete wanted set: tracked instruments missing from it are
     * unsubscribed. It removes already subscribed instruments from the caller's set, and returns
     * the request future or null when nothing was sent.
     */
    private CompletableFuture<?> subscribeToFxSentimentIndexMain(Set<Instrument> instrumentsToSubscribe) {
        CompletableFuture<?> completableFuture = null;
        synchronized (fxSentimentIndexSubscribedInstruments) {
            // Shortcut when the wanted set matches exactly what is subscribed. Example: map
            // {EURUSD: SUBSCRIBED, USDJPY: SUBSCRIBED} and wanted {USDJPY, EURUSD} returns null;
            // if USDJPY were still SUBSCRIBING it falls through.
            if (instrumentsToSubscribe.size() == fxSentimentIndexSubscribedInstruments.keySet().size()) {
                boolean allSubscribed = true;
                for (Instrument instrument : instrumentsToSubscribe) {
                    if (fxSentimentIndexSubscribedInstruments.get(instrument) != SubscriptionState.SUBSCRIBED) {
                        allSubscribed = false;
                        break;
                    }
                }
                if (allSubscribed) {
                    return null;
                }
            }
            // In pending mode every tracked entry is first marked for unsubscribe, then the wanted
            // ones are overwritten to PENDING_SUBSCRIBE. What is left pending-unsubscribe is
            // exactly the tracked instruments that are no longer wanted.
            if (pendingMode) {
                for (Map.Entry<Instrument, SubscriptionState> entry : fxSentimentIndexSubscribedInstruments.entrySet()) {
                    entry.setValue(SubscriptionState.PENDING_UNSUBSCRIBE);
                }
                for (Instrument instrument : instrumentsToSubscribe) {
                    fxSentimentIndexSubscribedInstruments.put(instrument, SubscriptionState.PENDING_SUBSCRIBE);
                }
            } else {
                // Example: tracked {EURUSD: SUBSCRIBED, GBPUSD: SUBSCRIBED} and wanted {EURUSD,
                // USDJPY} gives unsubscribe {GBPUSD} and, after dropping SUBSCRIBED ones,
                // subscribe {USDJPY}.
                Set<Instrument> instrumentsToUnsubscribe = new HashSet<Instrument>(fxSentimentIndexSubscribedInstruments.keySet());
                instrumentsToUnsubscribe.removeAll(instrumentsToSubscribe);
                for (Map.Entry<Instrument, SubscriptionState> entry : fxSentimentIndexSubscribedInstruments.entrySet()) {
                    SubscriptionState state = entry.getValue();
                    if (state == SubscriptionState.SUBSCRIBED) {
                        Instrument instrument = entry.getKey();
                        instrumentsToSubscribe.remove(instrument);
                    }
                }
                completableFuture = sendFxSentimentIndexSubscriptionRequest(instrumentsToSubscribe, instrumentsToUnsubscribe);
            }
            return completableFuture;
        }
    }

    @Override
    public void subscribeToFxSentimentIndex(Set<Instrument> instrumentsToSubscribe) {
        subscribeToFxSentimentIndexMain(instrumentsToSubscribe);
    }

    /**
     * The wanted sentiment set is the current tick subscriptions, confirmed or not, plus the given
     * instrument. Any sentiment subscription outside that set is therefore dropped. Blocks until
     * the response is handled; interruption and failure end the wait without being reported.
     */
    @Override
    public void addSubscribeAndWaitForFxSentimentIndex(Instrument instrument) {
        Set<Instrument> instrumentsToSubscribe = getSubscribedInstruments();
        if (instrumentsToSubscribe != null) {
            instrumentsToSubscribe.add(instrument);
            CompletableFuture<?> completableFuture = subscribeToFxSentimentIndexMain(instrumentsToSubscribe);
            if (completableFuture != null) {
                try {
                    completableFuture.get();
                } catch (InterruptedException | ExecutionException e) {
                    /* ignore */
                }
            }
        }
    }

    @Override
    public void unsubscribe(Set<Instrument> instruments, boolean sync) {
        doUnsubscribe(instruments, sync);
    }

    /**
     * Same used-instrument set as findAllUsedInstruments but without chart instruments, and with
     * instruments from every runnable.
     */
    @Override
    public Set<Instrument> findUsedInstrumentsExceptCharts(Set<Instrument> instrumentsUsedByOrdersAndPositions) {
        Set<Instrument> usedInstruments = findInstrumentsThatCanNotBeUnsubscribed(instrumentsUsedByOrdersAndPositions, null, null, false, false);
        return usedInstruments;
    }

    /**
     * Adds chart instruments when a controller is given; runnables of every strategy are counted.
     */
    @Override
    public Set<Instrument> findAllUsedInstruments(Set<Instrument> instrumentsUsedByOrdersAndPositions, DDSChartsController ddsChartsController) {
        Set<Instrument> usedInstruments = findInstrumentsThatCanNotBeUnsubscribed(instrumentsUsedByOrdersAndPositions, null, ddsChartsController, false, true);
        return usedInstruments;
    }

    /**
     * Leaves out the instruments the given strategy subscribed itself, so that strategy may drop
     * them unless something else still uses them; its feed listener instruments are still kept.
     */
    @Override
    public Set<Instrument> findInstrumentsThatCanNotBeUnsubscribed(JForexTaskManager jForexTaskManager, Set<Instrument> instrumentsUsedByOrdersAndPositions, DDSChartsController ddsChartsController) {
        Set<Instrument> usedInstruments = findInstrumentsThatCanNotBeUnsubscribed(instrumentsUsedByOrdersAndPositions, jForexTaskManager, ddsChartsController, true, true);
        return usedInstruments;
    }


    /**
     * Union of exposure instruments, alert instruments, the caller's order and position
     * instruments, runnable instruments and optionally chart instruments. When
     * excludeInstrumentsUsedByStrategy is true, jForexTaskManager is dereferenced and must not be
     * null.
     */
    private Set<Instrument> findInstrumentsThatCanNotBeUnsubscribed(Set<Instrument> instrumentsUsedByOrdersAndPositions, JForexTaskManager jForexTaskManager, DDSChartsController ddsChartsController, boolean excludeInstrumentsUsedByStrategy, boolean includeInstrumentsUsedByCharts) {
        Set<Instrument> usedInstruments = new HashSet<>();
        usedInstruments.addAll(OrdersProvider.getInstance().getExposureInstruments());
        usedInstruments.addAll(AlertsManager.getInstance().getAllInstrumentsUsedByAlerts());
        usedInstruments.addAll(instrumentsUsedByOrdersAndPositions);

        if (excludeInstrumentsUsedByStrategy) {
            usedInstruments.addAll(getInstrumentsSubscribedByOtherRunnables(jForexTaskManager));
            usedInstruments.addAll(jForexTaskManager.findInstrumentsUsedInFeedListeners());
        } else {
            usedInstruments.addAll(getInstrumentsUsedByRunnables());
        }

        if (includeInstrumentsUsedByCharts && ddsChartsController != null) {
            usedInstruments.addAll(findInstrumentsUsedByCharts(ddsChartsController));
        }
        return usedInstruments;
    }

    @Override
    public void unsubscribeFromSDK(JForexTaskManager jForexTaskManager, Set<Instrument> instrumentsUsedByOrdersAndPositions, Set<Instrument> instrumentsToUnsubscribe, DDSChartsController ddsChartsController) {
        Set<Instrument> cantUnsubscribe = findInstrumentsThatCanNotBeUnsubscribed(jForexTaskManager, instrumentsUsedByOrdersAndPositions, ddsChartsController);
        // Changes the caller's set in place, so afterwards it holds only what was actually asked
        // to unsubscribe.
        instrumentsToUnsubscribe.removeAll(cantUnsubscribe);
        doUnsubscribe(instrumentsToUnsubscribe, false);
        // Unsubscribed instruments stay in the map as UNSUBSCRIBING or PENDING_UNSUBSCRIBE until a
        // response arrives, so they are removed here to judge what will remain. If nothing
        // remains, EURUSD is subscribed so at least one instrument stays subscribed for ticks.
        Set<Instrument> subscribedInstruments = getSubscribedInstruments();
        subscribedInstruments.removeAll(instrumentsToUnsubscribe);
        if (subscribedInstruments.isEmpty()) {
            Set<Instrument> instruments = new HashSet<Instrument>();
            instruments.add(DEFAULT_SUBSCRIBED_INSTRUMENT);
            doSubscribe(instruments, false);
        }
    }

    @Override
    public Set<Instrument> findInstrumentsUsedByCharts(DDSChartsController ddsChartsController) {
        return ddsChartsController.getInstruments();
    }

    /**
     * Returns a new sorted copy on each call; doSubscribe calls it several times to filter its
     * input.
     */
    @Override
    public Set<Instrument> getAvailableInstruments() {
        TreeSet<Instrument> result = new TreeSet<Instrument>(Instrument.COMPARATOR);
        result.addAll(AvailableInstrumentProvider.INSTANCE.getInstruments());
        return result;
    }

    /**
     * The listener is first initialized with all tracked tick instruments, including those not yet
     * confirmed.
     */
    @Override
    public void addInstrumentListener(InstrumentListener l) {
        instrumentListeners.add(l);
        l.init(getSubscribedInstruments());
    }

    @Override
    public void removeInstrumentListener(InstrumentListener l) {
        instrumentListeners.remove(l);
    }

    /**
     * A copy, so notification can iterate while listeners are added or removed.
     */
    @Override
    public List<InstrumentListener> getInstrumentListeners() {
        return new ArrayList<>(instrumentListeners);
    }

    @Override
    public Set<Instrument> getSubscribedInstruments() {
        return getSubscibedInstruments(false, false);
    }

    @Override
    public Set<Instrument> getConfirmedSubscribedInstruments() {
        return getSubscibedInstruments(true, false);
    }

    /**
     * confirmedOnly keeps only SUBSCRIBED entries; otherwise every key counts, including pending,
     * subscribing and unsubscribing ones. fullDepthOnly chooses which map is read, and the result
     * is a sorted new set.
     */
    private Set<Instrument> getSubscibedInstruments(boolean confirmedOnly, boolean fullDepthOnly) {
        Set<Instrument> result = new TreeSet<Instrument>(Instrument.COMPARATOR);
        synchronized (subscribedInstruments) {
            if (fullDepthOnly) {
                for (Map.Entry<Instrument, SubscriptionState> entry : fullDepthSubscribedInstruments.entrySet()) {
                    Instrument instrument = entry.getKey();
                    SubscriptionState state = entry.getValue();
                    if (state == SubscriptionState.SUBSCRIBED || !confirmedOnly) {
                        result.add(instrument);
                    }
                }
            } else {
                for (Map.Entry<Instrument, SubscriptionState> entry : subscribedInstruments.entrySet()) {
                    Instrument instrument = entry.getKey();
                    SubscriptionState state = entry.getValue();
                    if (state == SubscriptionState.SUBSCRIBED || !confirmedOnly) {
                        result.add(instrument);
                    }
                }
            }
        }
        return result;
    }

    @Override
    public Set<Instrument> getFullDepthSubscribedInstruments() {
        return getSubscibedInstruments(false, true);
    }

    /**
     * Counts every entry whose target is subscribe: PENDING_SUBSCRIBE, SUBSCRIBING and SUBSCRIBED.
     */
    @Override
    public Set<Instrument> getFxSentimentIndexSubscribedInstruments() {
        Set<Instrument> result = new TreeSet<Instrument>(Instrument.COMPARATOR);
        synchronized (fxSentimentIndexSubscribedInstruments) {
            for (Map.Entry<Instrument, SubscriptionState> entry : fxSentimentIndexSubscribedInstruments.entrySet()) {
                SubscriptionState state = entry.getValue();
                if (state.isSubscribe()) {
                    Instrument instrument = entry.getKey();
                    result.add(instrument);
                }
            }
        }
        return result;
    }

    private void doSubscribe(Set<Instrument> instruments, boolean waitForTicks) {
        doSubscribe(instruments, false, waitForTicks, false);
    }
    /**
     * add true adds to the current full-depth set; false replaces it with the given set. The
     * request is skipped when nothing would change.
     */
    private void doSubscribeFullDepth(Set<Instrument> instruments, boolean waitForTicks, boolean add) {
        boolean hasChanges = false;
        synchronized (subscribedInstruments) {
            // In replace mode a size difference alone means a change. Example: tracked {EURUSD}
            // and request {} differs in size, so full depth is dropped; tracked {EURUSD:
            // SUBSCRIBED} and request {EURUSD} sends nothing. In add mode an empty request never
            // sends.
            hasChanges = !add && fullDepthSubscribedInstruments.size() != instruments.size();
            if (!hasChanges) {
                for (Instrument instrument : instruments) {
                    SubscriptionState state = fullDepthSubscribedInstruments.get(instrument);
                    if (state != SubscriptionState.SUBSCRIBED) {
                        hasChanges = true;
                        break;
                    }
                }
            }
        }
        if (hasChanges) {
            doSubscribe(instruments, true, waitForTicks, add);
        }
    }

    /**
     * The shared path for best-offer and full-depth subscribe. It copies and filters the input,
     * then either records pending states or works out what to request and hands that to
     * performSubscribe.
     */
    private void doSubscribe(Set<Instrument> instruments, boolean toFullDepth, boolean waitForTicks, boolean add) {
        // Copying keeps the caller's set unchanged by the filtering and removals below.
        instruments = new HashSet<>(instruments);
        if (ObjectUtils.filterNull(instruments)) {
            LOGGER.error("Attempt to subscribe to set of instruments with null element(s). Check subscription logic.");
        }
        // An empty best-offer request does nothing, but an empty full-depth replace must go on so
        // that the current full-depth instruments are dropped.
        if (!toFullDepth && instruments.isEmpty()) {
            return;
        }
        // Instruments unknown to AvailableInstrumentProvider are logged and dropped instead of
        // failing the whole call.
        if (!getAvailableInstruments().containsAll(instruments)) {
            Set<Instrument> nonAvailableInstruments = new HashSet<Instrument>(instruments);
            nonAvailableInstruments.removeAll(getAvailableInstruments());
            LOGGER.error("Following instruments are not available for subscription: " + nonAvailableInstruments);
            instruments.retainAll(getAvailableInstruments());
        }
        Set<Instrument> fdInstruments = null;
        synchronized (subscribedInstruments) {
            // Pending mode only records wanted states and returns; sendPendingRequests later
            // collects PENDING_SUBSCRIBE entries from both tick maps.
            if (pendingMode) {
                // Existing full-depth entries are reset first: kept as pending subscribe when
                // adding, or marked pending unsubscribe when replacing, and then the requested
                // ones are set to PENDING_SUBSCRIBE.
                if (toFullDepth) {
                    for (Map.Entry<Instrument, SubscriptionState> entry : fullDepthSubscribedInstruments.entrySet()) {
                        entry.setValue(add ? SubscriptionState.PENDING_SUBSCRIBE : SubscriptionState.PENDING_UNSUBSCRIBE);
                    }
                }
                for (Instrument instrument : instruments) {
                    if (toFullDepth) {
                        fullDepthSubscribedInstruments.put(instrument, SubscriptionState.PENDING_SUBSCRIBE);
                    }
                    SubscriptionState state = subscribedInstruments.get(instrument);
                    // An already SUBSCRIBED instrument keeps its state, so sendPendingRequests
                    // does not request its ticks again.
                    if (state == null || state != SubscriptionState.SUBSCRIBED) {
                        subscribedInstruments.put(instrument, SubscriptionState.PENDING_SUBSCRIBE);
                    }
                }
                return;
            } else if (toFullDepth) {
                fdInstruments = instruments;
                instruments = null;
                // When adding, the request carries every full-depth instrument whose target is
                // subscribe plus the new ones. Example: tracked {EURUSD: SUBSCRIBED} and add
                // {GBPUSD} requests full depth for {GBPUSD, EURUSD}.
                if (add) {
                    for (Map.Entry<Instrument, SubscriptionState> entry : fullDepthSubscribedInstruments.entrySet()) {
                        SubscriptionState state = entry.getValue();
                        if (state.isSubscribe()) {
                            Instrument instrument = entry.getKey();
                            fdInstruments.add(instrument);
                        }
                    }
                } else if (fdInstruments.isEmpty()) {
                    // No full-depth request goes for an empty set, so the full-depth instruments
                    // are asked for the best offer instead.
                    instruments = new HashSet<>(fullDepthSubscribedInstruments.keySet());
                }
            } else {
                // Best-offer requests leave out confirmed instruments. Example: map {EURUSD:
                // SUBSCRIBED, USDJPY: SUBSCRIBING} and request {EURUSD, USDJPY, GBPUSD} sends
                // {USDJPY, GBPUSD}.
                for (Map.Entry<Instrument, SubscriptionState> entry : subscribedInstruments.entrySet()) {
                    SubscriptionState state = entry.getValue();
                    if (state == SubscriptionState.SUBSCRIBED) {
                        Instrument instrument = entry.getKey();
                        instruments.remove(instrument);
                    }
                }
            }
        }
        performSubscribe(instruments, fdInstruments, null, waitForTicks);
    }

    @Override
    public boolean hasInstrumentInfo(Instrument instrument) {
        return AvailableInstrumentProvider.INSTANCE.hasInstrumentInfo(instrument);
    }

    /**
     * Builds one grouped request from best-offer, full-depth and unsubscribe configs, any of which
     * may be null or empty. When offline nothing is sent and no state changes.
     */
    private void performSubscribe(Set<Instrument> instrumentsToSubscribe, Set<Instrument> fdInstrumentsToSubscribe, Set<Instrument> instrumentsToUnsubscribe, boolean waitForTicks) {
        if (transport == null || !transport.isOnline()) {
            LOGGER.warn("Skip instruments subscription. Client not online");
        } else {
            Set<InstrumentSubscriptionConfig> configSet = new HashSet<InstrumentSubscriptionConfig>();
            configSet.addAll(createSubscriptionConfigs(instrumentsToSubscribe, false));
            configSet.addAll(createSubscriptionConfigs(fdInstrumentsToSubscribe, true));
            // A single config with UNSUBSCRIBE_COMPLETELY covers all instruments to drop, and they
            // are marked UNSUBSCRIBING, in the full-depth map too when present there.
            if (instrumentsToUnsubscribe != null && !instrumentsToUnsubscribe.isEmpty()) {
                InstrumentSubscriptionConfig config = new InstrumentSubscriptionConfig();
                config.setSubscribeToTicksAction(TicksSubscribeAction.UNSUBSCRIBE_COMPLETELY);
                synchronized (subscribedInstruments) {
                    for (Instrument instrument : instrumentsToUnsubscribe) {
                        config.getInstruments().add(instrument.toString());
                        subscribedInstruments.put(instrument, SubscriptionState.UNSUBSCRIBING);
                        if (fullDepthSubscribedInstruments.containsKey(instrument)) {
                            fullDepthSubscribedInstruments.put(instrument, SubscriptionState.UNSUBSCRIBING);
                        }
                    }
                }
                configSet.add(config);
            }
            if (!configSet.isEmpty()) {
                InstrumentSubscriptionRequestMessage req = new InstrumentSubscriptionRequestMessage();
                req.setGroupedInstrumentSubscriptionConfig(configSet);
                RequestListenableFuture future = transport.sendRequestAsync(req);
                if (future == null) {
                    return;
                }
                // With waitForTicks, this lock lets the calling thread wait until the listener has
                // applied the response.
                GuardedLock lock = new GuardedLock();
                future.addListener(() -> {
                    LOGGER.debug("Instrument subscribe request listener fired");
                    try {
                        ProtocolMessage response = future.get(RESPONSE_TIMEOUT_SEC, TimeUnit.SECONDS);
                        if (response instanceof InstrumentSubscriptionResponseMessage) {
                            InstrumentSubscriptionResponseMessage instrSubscriptionResponse = (InstrumentSubscriptionResponseMessage) response;
                            handleInstrumentSubscriptionResponse(instrSubscriptionResponse, waitForTicks);
                            // The notify happens only after a subscription response has been
                            // handled; a wrong response type or a failure sends no notify, and the
                            // wait then runs until its limit.
                            if (waitForTicks) {
                                lock.guardedNotify();
                            }
                        } else {
                            LOGGER.error("QuoteSubscribeRequestMessage asynch request failed. Response: {}", response);
                        }
                    } catch (Exception e) {
                        LOGGER.error(e.getMessage(), e);
                        LOGGER.error("Instruments subscribe request to server failed: {}", future.getRequestMessage());
                    }
                }, MoreExecutors.directExecutor());
                // Blocks the caller for at most 120 seconds.
                if (waitForTicks) {
                    lock.guardedWait(TimeUnit.SECONDS.toMillis(120));
                }
            }
        }
    }

    /**
     * Returns up to 16 configs, one per combination of the four need flags, and marks each
     * instrument SUBSCRIBING as a side effect. Null or empty input returns an empty list.
     */
    private Collection<InstrumentSubscriptionConfig> createSubscriptionConfigs(Set<Instrument> instruments, boolean fullDepth) {
        if (instruments == null || instruments.isEmpty()) {
            return Collections.emptyList();
        }
        Map<Integer, InstrumentSubscriptionConfig> confMap = new HashMap<Integer, InstrumentSubscriptionConfig>();
        TicksSubscribeAction action = fullDepth ? TicksSubscribeAction.SUBSCRIBE_TO_FULL_DEPTH : TicksSubscribeAction.SUBSCRIBE_TO_BEST_OFFER;
        synchronized (subscribedInstruments) {
            for (Instrument instrument : instruments) {
                boolean needInstrInfo = !hasInstrumentInfo(instrument);
                boolean needFirstTimes = metadataManager.getTimeOfFirstTickFast(instrument) == null;
                boolean needStatus = subscribedInstruments.get(instrument) != SubscriptionState.SUBSCRIBED;
                boolean needHolidayInfo = !holidayService.hasHolidaysScheduleLoaded(instrument);

                // instruments with the same set of needs share one config
                Integer key = (needInstrInfo ? 1 : 0) | (needFirstTimes ? 2 : 0) | (needStatus ? 4 : 0) | (needHolidayInfo ? 8 : 0);
                // Example: an instrument with known info, no first-tick time, not yet SUBSCRIBED
                // and with holidays loaded gets key 2|4 = 6, and every other instrument with key 6
                // in this call is added to the same config.
                InstrumentSubscriptionConfig conf = confMap.get(key);
                if (conf == null) {
                    conf = new InstrumentSubscriptionConfig();
                    conf.setNeedLastTick(true);
                    conf.setIgnoreFeedCommission(true);
                    conf.setSubscribeToTicksAction(action);
                    conf.setSubscribeOnSplits(true);
                    conf.setNeedInstrumentInfo(needInstrInfo);
                    conf.setNeedFirstTimes(needFirstTimes);
                    conf.setNeedInstrumentStatus(needStatus);
                    conf.setSubscribeOnRollovers(true);

                    // The READ and TRADE holiday schedule types are requested only for instruments
                    // whose schedule is not loaded yet.
                    if (needHolidayInfo) {
                        Set<String> types = new HashSet<>();
                        Collections.addAll(types, HolidayScheduleType.READ.name(), HolidayScheduleType.TRADE.name());
                        conf.setHolidayScheduleTypes(types);
                    }

                    confMap.put(key, conf);
                }
                conf.getInstruments().add(instrument.toString());
                // Full depth also puts the instrument into subscribedInstruments unless it is
                // already SUBSCRIBED, so getSubscribedInstruments includes it.
                if (fullDepth) {
                    fullDepthSubscribedInstruments.put(instrument, SubscriptionState.SUBSCRIBING);
                    if (subscribedInstruments.get(instrument) != SubscriptionState.SUBSCRIBED) {
                        subscribedInstruments.put(instrument, SubscriptionState.SUBSCRIBING);
                    }
                } else {
                    subscribedInstruments.put(instrument, SubscriptionState.SUBSCRIBING);
                }
            }
        }
        return confMap.values();
    }

    @Override
    public void handleInstrumentSubscriptionResponse(InstrumentSubscriptionResponseMessage response, boolean waitForTicks) {
        handleSubscriptionResults(response.getSubscriptionResult(), response.getTimestamp(), waitForTicks);
    }

    /**
     * Applies a response: updates both tick maps, feeds first-data times, instrument info,
     * tradability, splits, rollovers and holiday schedules to their managers, and then notifies
     * listeners if any tick state changed.
     */
    private void handleSubscriptionResults(Map<String, InstrumentSubscriptionResult> subscriptionResults, long timestamp, boolean waitForTicks) {
        // A response older than the last one handled is dropped; an equal timestamp is still
        // processed.
        synchronized (lastSubscriptionTimestamp) {
            if (lastSubscriptionTimestamp.get() > timestamp) {
                LOGGER.warn("Subscription response message is obsolete. Skip handling it.");
                return;
            }
            lastSubscriptionTimestamp.set(timestamp);
        }
        Map<Instrument, InstrumentSubscriptionResult> result = new HashMap<Instrument, InstrumentSubscriptionResult>();
        Collection<CurrencyMarket> lastTicks = new ArrayList<CurrencyMarket>();
        Set<Instrument> availableInstruments = getAvailableInstruments();
        boolean fdSubscribed = false;
        boolean actionPerformed = false;
        for (Map.Entry<String, InstrumentSubscriptionResult> entry : subscriptionResults.entrySet()) {
            String instrName = entry.getKey();
            InstrumentSubscriptionResult subscriptionInfo = entry.getValue();
            Instrument instrument = Instrument.fromString(instrName);
            // Instruments that fail to parse or are not available are skipped and left out of the
            // map sent to listeners.
            if (instrument == null || !availableInstruments.contains(instrument)) {
                LOGGER.warn("Subscribed/Unsubscribed instrument is not available " + instrName);
                continue;
            }
            result.put(instrument, subscriptionInfo);
            synchronized (subscribedInstruments) {
                // An instrument the server reports as not subscribed is removed from tracking
                // whatever its local state was. actionPerformed turns true only when an entry is
                // added, changes to SUBSCRIBED or is removed.
                if (InstrumentUtils.isSubscribed(subscriptionInfo)) {
                    SubscriptionState prevState = subscribedInstruments.put(instrument, SubscriptionState.SUBSCRIBED);
                    actionPerformed |= prevState != SubscriptionState.SUBSCRIBED;
                } else {
                    SubscriptionState prevState = subscribedInstruments.remove(instrument);
                    actionPerformed |= prevState != null;
                }
                // The first full-depth instrument in a response clears the map, so full-depth
                // entries not named as full depth in this response are dropped. If none is full
                // depth, only the named instruments are removed.
                if (InstrumentUtils.isFullDepthSubscribed(subscriptionInfo)) {
                    if (!fdSubscribed) {
                        fdSubscribed = true;
                        fullDepthSubscribedInstruments.clear();
                    }
                    fullDepthSubscribedInstruments.put(instrument, SubscriptionState.SUBSCRIBED);
                } else {
                    fullDepthSubscribedInstruments.remove(instrument);
                }
            }
            // Each key is an interval turned into a Period; intervals with no matching Period are
            // skipped, and a null time is stored as Long.MAX_VALUE.
            if (!subscriptionInfo.getFirstTimes().isEmpty()) {
                for (Map.Entry<Long, Long> firstTimesEntry : subscriptionInfo.getFirstTimes().entrySet()) {
                    long interval = firstTimesEntry.getKey();
                    Long time = firstTimesEntry.getValue();
                    Period period = DataCacheUtils.getOldBasicPeriodFromInterval(interval);
                    if (period != null) {
                        metadataManager.setTimeOfFirstData(instrument, period, time != null ? time : Long.MAX_VALUE);
                    }
                }
            }
            if (subscriptionInfo.getInstrumentInfo() != null) {
                InstrumentInfo instrInfo = subscriptionInfo.getInstrumentInfo();
                Instrumentarium.parseApiInfo(instrument, instrInfo);
                AvailableInstrumentProvider.INSTANCE.instrumentInfoReceived(instrument);
            }
            if (subscriptionInfo.getLastTick() != null) {
                lastTicks.add(subscriptionInfo.getLastTick());
            }
            if (subscriptionInfo.getInstrumentStatus() != null) {
                InstrumentTradability.getInstance().setInstrumentState(subscriptionInfo.getInstrumentStatus());
            }

            Set<ApiSplitMessage> splits = subscriptionInfo.getSplits();
            if (!splits.isEmpty()) {
                FeedDataProvider.getDefaultInstance().getSplitsManager().addSplits(splits);
            }

            RolloverDetails rolloverDetails = subscriptionInfo.getLastRolloverDetails();
            if (rolloverDetails != null) {
                FeedDataProvider.getDefaultInstance().getRolloverManager().updateRollover(instrument, rolloverDetails);
            }

            Map<String, HolidayScheduleMessage> holidayScheduleRules = subscriptionInfo.getHolidaySchedule();
            if (!holidayScheduleRules.isEmpty()) {
                holidayService.processLoadedScheduleData(instrument, holidayScheduleRules);
            }
        }
        // Listeners receive every instrument in the response, not only the changed ones, but only
        // when at least one state changed.
        if (actionPerformed) {
            fireInstrumentsSubscriptionChanged(result, lastTicks, waitForTicks);
            LOGGER.info("SUBSCRIBED INSTRUMENTS: {}", getSubscribedInstruments());
        }
        if (fdSubscribed) {
            LOGGER.info("FULL DEPTH INSTRUMENTS: {}", getFullDepthSubscribedInstruments());
        }
    }

    /**
     * Applies a sentiment response to the sentiment map and passes the last index of each
     * subscribed instrument to FeedDataProvider.
     */
    private void handleSentimentIndexSubscriptionResponse(FxSentimentIndexSubscriptionResponseMessage response) {
        List<FxSentimentIndex> lastIndexes = new ArrayList<FxSentimentIndex>();
        synchronized (fxSentimentIndexSubscribedInstruments) {
            for (Map.Entry<String, FxSentimentIndexSubscriptionResult> entry : response.getSubscriptionResult().entrySet()) {
                Instrument instrument = Instrument.fromString(entry.getKey());
                FxSentimentIndexSubscriptionResult result = entry.getValue();
                SubscriptionState state = fxSentimentIndexSubscribedInstruments.get(instrument);
                // While pending mode is on, an instrument already marked pending again keeps that
                // mark, so the response to an older request does not overwrite a change that is
                // still to be sent.
                if (pendingMode && state != null && state.isPending()) {
                    continue;
                }
                if (result.isSubscribed()) {
                    fxSentimentIndexSubscribedInstruments.put(instrument, SubscriptionState.SUBSCRIBED);
                    lastIndexes.add(result.getLastFxSentimentIndex());
                } else {
                    fxSentimentIndexSubscribedInstruments.remove(instrument);
                }
            }
        }
        if (!lastIndexes.isEmpty()) {
            FeedDataProvider.getDefaultInstance().setFXSentimentIndexes(lastIndexes);
        }
        LOGGER.info("FX SENTIMENT INDEX INSTRUMENTS: {}", getFxSentimentIndexSubscribedInstruments());
    }

    /**
     * FeedDataProvider is notified before the listeners. Each listener gets the same synchronized
     * view of the result, and a Throwable from one listener is logged so the others still run.
     */
    private void fireInstrumentsSubscriptionChanged (final Map<Instrument, InstrumentSubscriptionResult> result, final Collection<CurrencyMarket> lastTicks, final boolean waitForTicks) {
        if (result.isEmpty()) {
            return;
        }
        final Map<Instrument, InstrumentSubscriptionResult> toListener = Collections.synchronizedMap(result);
        FeedDataProvider.getDefaultInstance().subscriptionChanged(toListener, this, lastTicks, waitForTicks);
        final List<InstrumentListener> listeners = getInstrumentListeners();
        for(InstrumentListener il : listeners){
            try{
                il.subscriptionChanged(toListener, this, lastTicks, waitForTicks);
            }catch(Throwable t){
                LOGGER.error(t.getLocalizedMessage(), t);
            }
        }
    }

    /**
     * Changes the caller's set in place: nulls are filtered out and untracked instruments are
     * removed. synch is passed on as waitForTicks, so a true value blocks until the response is
     * handled or 120 seconds pass.
     */
    private void doUnsubscribe(Set<Instrument> instruments, boolean synch) {
        if (ObjectUtils.filterNull(instruments)) {
            LOGGER.error("Attempt to unsubscribe from set of instruments with null element(s). Check unsubscription logic.");
        }
        if (instruments == null || instruments.isEmpty()) {
            return;
        }
        synchronized (subscribedInstruments) {
            // Only instruments tracked in any state are kept; an empty result then reaches
            // performSubscribe, which adds no unsubscribe config.
            instruments.retainAll(subscribedInstruments.keySet());
            // In pending mode instruments are only marked PENDING_UNSUBSCRIBE in both tick maps;
            // sendPendingRequests later turns them into one unsubscribe config.
            if (pendingMode) {
                for (Instrument instrument : instruments) {
                    subscribedInstruments.put(instrument, SubscriptionState.PENDING_UNSUBSCRIBE);
                    if (fullDepthSubscribedInstruments.containsKey(instrument)) {
                        fullDepthSubscribedInstruments.put(instrument, SubscriptionState.PENDING_UNSUBSCRIBE);
                    }
                }
                return;
            }
        }
        performSubscribe(null, null, instruments, synch);
    }

    @Override
    public void setInstrumentsSubscribedByRunnable(JForexTaskManager jForexTaskManager, Set<Instrument> instruments) {
        // Replaces any earlier set for this task manager with the given set itself.
        instrumentsSubscribedByRunnables.put(jForexTaskManager, instruments);
    }

    @Override
    public void removeInstrumentsSubscribedByRunnable(JForexTaskManager jForexTaskManager) {
        instrumentsSubscribedByRunnables.remove(jForexTaskManager);
    }

    /**
     * Returns a read-only view of the stored set, or an empty set when the task manager has none.
     */
    @Override
    public Set<Instrument> getInstrumentsSubscribedByRunnable(JForexTaskManager jForexTaskManager) {
        Set<Instrument> instruments = instrumentsSubscribedByRunnables.get(jForexTaskManager);
        if (instruments == null) return Collections.emptySet();
        return Collections.unmodifiableSet(instruments);
    }

    /**
     * Merges the given instruments into the task manager's record; the record only grows here. The
     * system listener receives just the given set, which may be null.
     */
    @Override
    public void setSubscribedInstruments(JForexTaskManager jForexTaskManager, Set<Instrument> instruments, boolean lock) {
        Set<Instrument> newInstruments = new HashSet<Instrument>(getInstrumentsSubscribedByRunnable(jForexTaskManager));

        // With a null set the record stays unchanged, but the system listener is still called with
        // null.
        if (instruments != null) {
            newInstruments.addAll(instruments);
            setInstrumentsSubscribedByRunnable(jForexTaskManager, newInstruments);
        }
        ISystemListenerExtended systemListener = jForexTaskManager.getSystemListener();
        if (systemListener != null) {
            systemListener.subscribeToInstruments(instruments, lock);
        }
    }
    /**
     * Union of the sets of every other task manager, compared with equals.
     */
    private Set<Instrument> getInstrumentsSubscribedByOtherRunnables(JForexTaskManager pJForexTaskManager) {
        Set<Instrument> instruments = new HashSet<Instrument>();
        for (Map.Entry<JForexTaskManager, Set<Instrument>> entry : instrumentsSubscribedByRunnables.entrySet()) {
            if (!entry.getKey().equals(pJForexTaskManager)) {
                instruments.addAll(entry.getValue());
            }
        }
        return instruments;
    }

    /**
     * Union of the instrument sets recorded for all task managers.
     */
    @Override
    public Set<Instrument> getInstrumentsUsedByRunnables() {
        Set<Instrument> usedInstruments = new HashSet<>();
        for (Set<Instrument> subscribedInstruments : instrumentsSubscribedByRunnables.values()) {
            usedInstruments.addAll(subscribedInstruments);
        }
        return usedInstruments;
    }

    /**
     * Clears subscription states and listeners but leaves pending mode, the runnable records and
     * the last response timestamp as they are.
     */
    @Override
    public void clear() {
        synchronized (subscribedInstruments) {
            subscribedInstruments.clear();
            fullDepthSubscribedInstruments.clear();
        }
        synchronized (fxSentimentIndexSubscribedInstruments) {
            fxSentimentIndexSubscribedInstruments.clear();
        }
        instrumentListeners.clear();
    }

    /**
     * With transport null, later subscribe and sentiment requests are logged as not online and
     * nothing is sent.
     */
    @Override
    public void shutdown() {
        transport = null;
        LOGGER.info("InstrumentManager is shutdown");
    }

}
