/*
 * Contract for the client's instrument subscriptions. It keeps separate sets for best-offer
 * quotes, full depth and the sentiment index, plus the instruments each runnable, keyed by its
 * task manager, holds on to. Server answers arrive through handleInstrumentSubscriptionResponse.
 * The waitForTicks flag passed there reaches the InstrumentListener's four-argument
 * subscriptionChanged. By default that method forwards the flag into the three-argument form's
 * parameter named lock. The find methods build the sets of instruments still in use from orders,
 * positions, runnables and charts.
 */
package com.dalralix.api.instrument.subscribe;

import com.dalralix.api.Instrument;
import com.dalralix.api.impl.connect.JForexTaskManager;
import com.dalralix.charts.main.interfaces.DDSChartsController;
import com.dalralix.dds3.transport.msg.api.InstrumentSubscriptionResponseMessage;

import java.util.List;
import java.util.Set;

/**
 * The client's quote subscriptions of instruments (best offer, full depth, sentiment index) and the
 * instruments that strategies, charts, alerts, orders and positions use.
 */
public interface IInstrumentManager {
    /**
     * Overload without the waiting flag.
     */
    void addToSubscribed(Set<Instrument> instruments);

    /**
     * @param waitForTicks waits for the server's answer
     */
    void addToSubscribed(Set<Instrument> instruments, boolean waitForTicks);

    void subscribeToFullDepth(Set<Instrument> instruments);

    void addToFullDepthSubscribed(Set<Instrument> instruments);

    void addToFullDepthSubscribed(Set<Instrument> instruments, boolean waitForTicks);

    void startPendingMode();

    void sendPendingRequests();

    void subscribeToFxSentimentIndex(Set<Instrument> instrumentsToSubscribe);

    void addSubscribeAndWaitForFxSentimentIndex(Instrument instrument);

    /**
     * The sync flag picks whether the call returns only after the unsubscription is done.
     */
    void unsubscribe(Set<Instrument> instruments, boolean sync);

    Set<Instrument> findUsedInstrumentsExceptCharts(Set<Instrument> instrumentsUsedByOrdersAndPositions);

    Set<Instrument> findAllUsedInstruments(Set<Instrument> instrumentsUsedByOrdersAndPositions, DDSChartsController ddsChartsController);

    /**
     * Combines what the task manager's runnables, the given orders and positions, and the charts
     * use. Those instruments must stay subscribed.
     */
    Set<Instrument> findInstrumentsThatCanNotBeUnsubscribed(JForexTaskManager jForexTaskManager,
            Set<Instrument> instrumentsUsedByOrdersAndPositions, DDSChartsController ddsChartsController);

    /**
     * Takes both the instruments still in use and the ones to drop, so that only the difference is
     * unsubscribed.
     */
    void unsubscribeFromSDK(JForexTaskManager jForexTaskManager, Set<Instrument> instrumentsUsedByOrdersAndPositions,
            Set<Instrument> instrumentsToUnsubscribe, DDSChartsController ddsChartsController);

    Set<Instrument> findInstrumentsUsedByCharts(DDSChartsController ddsChartsController);

    Set<Instrument> getAvailableInstruments();

    /**
     * Listeners added here are the ones getInstrumentListeners returns. Each is handed the current
     * subscriptions through init.
     */
    void addInstrumentListener(InstrumentListener l);

    void removeInstrumentListener(InstrumentListener l);

    List<InstrumentListener> getInstrumentListeners();

    Set<Instrument> getSubscribedInstruments();

    Set<Instrument> getConfirmedSubscribedInstruments();

    Set<Instrument> getFullDepthSubscribedInstruments();

    Set<Instrument> getFxSentimentIndexSubscribedInstruments();

    boolean hasInstrumentInfo(Instrument instrument);

    /**
     * The waitForTicks value passed here is the one listeners get in subscriptionChanged.
     */
    void handleInstrumentSubscriptionResponse(InstrumentSubscriptionResponseMessage response, boolean waitForTicks);

    /**
     * Per-runnable sets are keyed by the task manager, so remove takes only that manager.
     */
    void setInstrumentsSubscribedByRunnable(JForexTaskManager jForexTaskManager, Set<Instrument> instruments);

    void removeInstrumentsSubscribedByRunnable(JForexTaskManager jForexTaskManager);

    Set<Instrument> getInstrumentsSubscribedByRunnable(JForexTaskManager jForexTaskManager);

    /**
     * The lock flag passed here is what a listener's three-argument subscriptionChanged receives
     * as lock.
     */
    void setSubscribedInstruments(JForexTaskManager jForexTaskManager, Set<Instrument> instruments, boolean lock);

    Set<Instrument> getInstrumentsUsedByRunnables();

    void clear();

    void shutdown();
}
