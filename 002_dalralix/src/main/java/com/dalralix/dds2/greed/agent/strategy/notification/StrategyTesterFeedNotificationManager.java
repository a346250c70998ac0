package com.dalralix.dds2.greed.agent.strategy.notification;

import com.dalralix.api.DataType;
import com.dalralix.api.ITimedData;
import com.dalralix.api.JFException;
import com.dalralix.api.feed.IFeedDescriptor;
import com.dalralix.api.impl.connect.JFRunnableProcessor;
import com.dalralix.api.impl.connect.StrategyTaskManager;
import com.dalralix.api.system.IStrategyExceptionHandler;
import com.dalralix.charts.data.datacache.JForexPeriod;
import com.dalralix.dds2.greed.agent.strategy.tester.dataload.IHTFlowDataCreator;
import com.dalralix.dds2.greed.agent.strategy.tester.dataload.IHistoricalTesterDataManager;
import com.dalralix.dds2.greed.util.INotificationUtils;

/**
 * Delivers the candles, point-and-figure columns, range bars or tick bars of a feed to a
 * strategy's listeners in a test: the feed's loader joins the test's data manager, and each item
 * it makes reaches the listener on the test's thread. These kinds have no live delivery in the
 * client.
 */
public class StrategyTesterFeedNotificationManager<L, B extends ITimedData, C extends IHTFlowDataCreator<B>, FD extends IFeedDescriptor>
        extends AbstractStrategyRateDataNotificationManager<L, Void, StrategyTesterFeedNotificationManager.ListenerWrapper<L>, B, B, C, FD> {

    /**
     * Makes the feed's loader in the test's data manager.
     */
    public interface LoaderFactory<C, FD> {
        C create(IHistoricalTesterDataManager dataManager, FD feedDescriptor, long from, long to);
    }

    /**
     * Hands an item of the feed to the strategy's listener.
     */
    public interface Delivery<L, B, FD> {
        void deliver(L listener, FD feedDescriptor, B bar) throws JFException;
    }

    static class ListenerWrapper<L> extends AbstractLiveBarFeedListenerWrapper<L, Void> {
        ListenerWrapper(L listener, IFeedDescriptor feedDescriptor, JForexPeriod jForexPeriod, IStrategyExceptionHandler exceptionHandler,
                StrategyTaskManager taskManager, JFRunnableProcessor strategyProcessor, INotificationUtils notificationUtils) {
            super(listener, null, feedDescriptor.getInstrument(), jForexPeriod, feedDescriptor.getOfferSide(), exceptionHandler,
                    taskManager, strategyProcessor, notificationUtils);
        }
    }

    private final DataType dataType;
    private final LoaderFactory<C, FD> loaderFactory;
    private final Delivery<L, B, FD> delivery;

    public StrategyTesterFeedNotificationManager(DataType dataType, LoaderFactory<C, FD> loaderFactory,
            Delivery<L, B, FD> delivery) {
        super(null);
        this.dataType = dataType;
        this.loaderFactory = loaderFactory;
        this.delivery = delivery;
    }

    @Override
    protected String validateJForexPeriodFields(JForexPeriod jForexPeriod) {
        if (!dataType.equals(jForexPeriod.getDataType())) {
            return "DataType must be equal to " + dataType;
        }
        return null;
    }

    @Override
    protected ListenerWrapper<L> createListenerWrapper(FD feedDescriptor, L listener, IStrategyExceptionHandler exceptionHandler,
            StrategyTaskManager taskManager, JFRunnableProcessor strategyProcessor, INotificationUtils notificationUtils) {
        return new ListenerWrapper<>(listener, feedDescriptor, createJForexPeriod(feedDescriptor), exceptionHandler, taskManager,
                strategyProcessor, notificationUtils);
    }

    @Override
    protected void addLiveInProgressBarListener(FD feedDescriptor, ListenerWrapper<L> listenerWrapper) {
        throw new UnsupportedOperationException("No live " + dataType + " feed in the client");
    }

    @Override
    protected void removeLiveInProgressBarListener(ListenerWrapper<L> listenerWrapper) {
        throw new UnsupportedOperationException("No live " + dataType + " feed in the client");
    }

    @Override
    protected void onBar(ListenerWrapper<L> listenerWrapper, FD feedDescriptor, B bar) throws JFException {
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
