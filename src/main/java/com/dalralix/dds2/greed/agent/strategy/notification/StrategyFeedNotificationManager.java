/*
 * One generic manager serves candles, point-and-figure columns, range bars and tick bars. Each
 * instance is fixed by a DataType, a LoaderFactory for the test path and a Delivery that calls the
 * feed kind's listener method. The overrides are the hooks of
 * AbstractStrategyRateDataNotificationManager: validation compares the period's data type with the
 * instance's, createListenerWrapper builds one ListenerWrapper per subscription, and the
 * add/remove pair registers that wrapper with the feed data provider. A test reaches the Delivery
 * through onBar and a live feed through ListenerWrapper.post, so a listener sees the same call in
 * both modes.
 */
package com.dalralix.dds2.greed.agent.strategy.notification;

import com.dalralix.api.DataType;
import com.dalralix.api.ITimedData;
import com.dalralix.api.JFException;
import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.feed.IFeedDescriptor;
import com.dalralix.api.feed.IPriceAggregationBar;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.api.impl.connect.JFRunnableProcessor;
import com.dalralix.api.impl.connect.StrategyTaskManager;
import com.dalralix.api.impl.execution.post.AbstractPostTask;
import com.dalralix.api.system.IStrategyExceptionHandler;
import com.dalralix.charts.data.datacache.CandleData;
import com.dalralix.charts.data.datacache.JForexPeriod;
import com.dalralix.charts.data.datacache.LiveFeedListener;
import com.dalralix.charts.data.datacache.TickData;
import com.dalralix.charts.data.datacache.priceaggregation.IPriceAggregationLiveFeedListener;
import com.dalralix.dds2.greed.agent.strategy.tester.dataload.IHTFlowDataCreator;
import com.dalralix.dds2.greed.agent.strategy.tester.dataload.IHistoricalTesterDataManager;
import com.dalralix.dds2.greed.util.INotificationUtils;

/**
 * Delivers the candles, point-and-figure columns, range bars or tick bars of a feed to a
 * strategy's listeners. In a test the feed's loader joins the test's data manager, and each item
 * it makes reaches the listener on the test's thread. Live, the completed candles come from the
 * feed data provider, the other kinds from its intraperiod bars generator, and each reaches the
 * listener on the strategy's thread.
 */
public class StrategyFeedNotificationManager<L, B extends ITimedData, C extends IHTFlowDataCreator<B>, FD extends IFeedDescriptor>
        extends AbstractStrategyRateDataNotificationManager<L, IPriceAggregationLiveFeedListener<?>, StrategyFeedNotificationManager.ListenerWrapper<L, B, FD>, B, B, C, FD> {

    /**
     * Makes the feed's loader in the test's data manager.
     */
    public interface LoaderFactory<C, FD> {
        /**
         * Called by createdDataLoader with its arguments as received; each feed kind's lambda in
         * the factory picks the matching loader method of the data manager.
         */
        C create(IHistoricalTesterDataManager dataManager, FD feedDescriptor, long from, long to);
    }

    /**
     * Hands an item of the feed to the strategy's listener.
     */
    public interface Delivery<L, B, FD> {
        /**
         * Shared by the test path (onBar) and the live path (ListenerWrapper.post); a JFException
         * it throws reaches the post task when live and the caller of onBar in a test.
         */
        void deliver(L listener, FD feedDescriptor, B bar) throws JFException;
    }

    /**
     * Posts each completed candle or bar of the live feed to the strategy's thread; the bar in
     * progress (the updated listener) is not passed on.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    static class ListenerWrapper<L, B, FD extends IFeedDescriptor> extends AbstractLiveBarFeedListenerWrapper<L, IPriceAggregationLiveFeedListener<?>>
            implements LiveFeedListener, IPriceAggregationLiveFeedListener {
        private final FD feedDescriptor;
        private final Delivery<L, B, FD> delivery;

        ListenerWrapper(L listener, FD feedDescriptor, Delivery<L, B, FD> delivery, JForexPeriod jForexPeriod,
                IStrategyExceptionHandler exceptionHandler, StrategyTaskManager taskManager, JFRunnableProcessor strategyProcessor,
                INotificationUtils notificationUtils) {
            // The no-op lambda is the updated listener handed to the base wrapper; for non-candle
            // kinds, addLiveInProgressBarListener registers it with the generator, so bars in
            // progress are received there and dropped.
            super(listener, bar -> { }, feedDescriptor.getInstrument(), jForexPeriod, feedDescriptor.getOfferSide(), exceptionHandler,
                    taskManager, strategyProcessor, notificationUtils);
            this.feedDescriptor = feedDescriptor;
            this.delivery = delivery;
        }

        private void post(B bar) {
            // Any Throwable raised while handing the task to the processor goes to onException,
            // not back to the feed code that called newCandle or newPriceData.
            try {
                strategyProcessor.executeTask(new AbstractPostTask(taskManager, strategyProcessor.getJfRunnable(), exceptionHandler) {
                    @Override
                    protected void post() throws JFException {
                        // Runs when the processor executes the task; bar is captured when the task
                        // is made, so each task delivers the bar it was created for.
                        delivery.deliver(getLiveBarFormedListener(), feedDescriptor, bar);
                    }
                }, false);
            } catch (Throwable t) {
                onException(t);
            }
        }

        @Override
        public void newPriceData(IPriceAggregationBar bar) {
            // The cast is unchecked, so a bar of the wrong type fails only when the Delivery's
            // listener method receives it.
            post((B) bar);
        }

        @Override
        public void newCandle(Instrument instrument, Period period, OfferSide side, long time, double open, double close, double low,
                double high, double vol) {
            // Instrument, period and side are not checked because each wrapper is subscribed for
            // one descriptor; the prices go to CandleData in the same open, close, low, high order
            // they arrive in.
            post((B) new CandleData(time, open, close, low, high, vol));
        }

        @Override
        public void newTick(Instrument instrument, TickData tick) {
        }
    }

    private final DataType dataType;
    private final LoaderFactory<C, FD> loaderFactory;
    private final Delivery<L, B, FD> delivery;

    public StrategyFeedNotificationManager(DataType dataType, LoaderFactory<C, FD> loaderFactory,
            Delivery<L, B, FD> delivery) {
        // No provider is stored; every live call goes through getFeedDataProvider() of the base
        // class.
        super(null);
        this.dataType = dataType;
        this.loaderFactory = loaderFactory;
        this.delivery = delivery;
    }

    @Override
    protected String validateJForexPeriodFields(JForexPeriod jForexPeriod) {
        // A non-null message marks the period as not of this feed kind, e.g. a renko period given
        // to the candle manager gets the message built from this instance's data type. Unlike the
        // renko manager, no null check is made on the period or the brick size.
        if (!dataType.equals(jForexPeriod.getDataType())) {
            return "DataType must be equal to " + dataType;
        }
        return null;
    }

    @Override
    protected ListenerWrapper<L, B, FD> createListenerWrapper(FD feedDescriptor, L listener, IStrategyExceptionHandler exceptionHandler,
            StrategyTaskManager taskManager, JFRunnableProcessor strategyProcessor, INotificationUtils notificationUtils) {
        return new ListenerWrapper<>(listener, feedDescriptor, delivery, createJForexPeriod(feedDescriptor), exceptionHandler, taskManager,
                strategyProcessor, notificationUtils);
    }

    @Override
    @SuppressWarnings({ "rawtypes", "unchecked" })
    protected void addLiveInProgressBarListener(FD feedDescriptor, ListenerWrapper<L, B, FD> listenerWrapper) {
        // Candles use the provider's period subscription, which reaches the wrapper as a
        // LiveFeedListener; the other kinds go through the intraperiod bars generator.
        if (dataType == DataType.TIME_PERIOD_AGGREGATION) {
            getFeedDataProvider().subscribeToPeriodNotifications(feedDescriptor.getInstrument(), feedDescriptor.getPeriod(),
                    feedDescriptor.getOfferSide(), listenerWrapper);
        } else {
            // The cast assumes a tailored descriptor for every non-candle kind; the in-progress
            // listener is added before the notification listener, and removal runs in the opposite
            // order.
            getFeedDataProvider().getIntraperiodBarsGenerator().addInProgressListener((ITailoredFeedDescriptor) feedDescriptor,
                    (IPriceAggregationLiveFeedListener) listenerWrapper.getLiveBarUpdatedListener());
            getFeedDataProvider().getIntraperiodBarsGenerator().addNotificationListener((ITailoredFeedDescriptor) feedDescriptor,
                    listenerWrapper);
        }
    }

    @Override
    @SuppressWarnings({ "rawtypes", "unchecked" })
    protected void removeLiveInProgressBarListener(ListenerWrapper<L, B, FD> listenerWrapper) {
        if (dataType == DataType.TIME_PERIOD_AGGREGATION) {
            // The period comes from the wrapper's stored descriptor, and the instrument and side
            // come from the wrapper, so unsubscribing passes the values that subscribing passed.
            getFeedDataProvider().unsubscribeFromPeriodNotifications(listenerWrapper.getInstrument(), listenerWrapper.feedDescriptor.getPeriod(),
                    listenerWrapper.getOfferSide(), listenerWrapper);
        } else {
            // Removal from the generator is keyed by this manager's data type, not by the
            // descriptor.
            getFeedDataProvider().getIntraperiodBarsGenerator().removeNotificationListener(dataType, listenerWrapper);
            getFeedDataProvider().getIntraperiodBarsGenerator().removeInProgressListener(dataType,
                    (IPriceAggregationLiveFeedListener) listenerWrapper.getLiveBarUpdatedListener());
        }
    }

    @Override
    protected void onBar(ListenerWrapper<L, B, FD> listenerWrapper, FD feedDescriptor, B bar) throws JFException {
        // The test path delivers directly, with no post task, so the listener runs on the thread
        // that calls onBar.
        delivery.deliver(listenerWrapper.getLiveBarFormedListener(), feedDescriptor, bar);
    }

    @Override
    protected C createdDataLoader(IHistoricalTesterDataManager dataManager, FD feedDescriptor, long from, long to) {
        return loaderFactory.create(dataManager, feedDescriptor, from, to);
    }

    @Override
    protected JForexPeriod createJForexPeriod(FD feedDescriptor) {
        return new JForexPeriod(feedDescriptor);
    }
}
