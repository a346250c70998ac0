/*
 * Subscribes strategy listeners to renko bricks through the same base class as
 * StrategyFeedNotificationManager, with the renko types fixed. Live, each subscription's
 * LiveRenkoFeedListenerWrapper is registered with the provider's intraperiod bars generator as
 * both an in-progress listener and a notification listener. In a test, bricks from the loader made
 * by createRenkosLoader go to onRenkoBar through onBar. Unlike the generic manager, it keeps the
 * provider given to its constructor, and it checks that the period and the brick size are set.
 */
package com.dalralix.dds2.greed.agent.strategy.notification.renko;

import com.dalralix.api.DataType;
import com.dalralix.api.JFException;
import com.dalralix.api.feed.IRenkoBar;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.api.feed.util.RenkoFeedDescriptor;
import com.dalralix.api.impl.connect.IFeedRenkoListener;
import com.dalralix.api.impl.connect.JFRunnableProcessor;
import com.dalralix.api.impl.connect.StrategyTaskManager;
import com.dalralix.api.system.IStrategyExceptionHandler;
import com.dalralix.charts.data.datacache.FeedDataProvider;
import com.dalralix.charts.data.datacache.JForexPeriod;
import com.dalralix.charts.data.datacache.nisonrenko.IRenkoLiveFeedListener;
import com.dalralix.charts.data.datacache.priceaggregation.IPriceAggregationLiveFeedListener;
import com.dalralix.charts.data.datacache.renko.RenkoLiveFeedAdapter;
import com.dalralix.dds2.greed.agent.strategy.notification.AbstractStrategyRateDataNotificationManager;
import com.dalralix.dds2.greed.agent.strategy.tester.dataload.HTRenkosCreator;
import com.dalralix.dds2.greed.agent.strategy.tester.dataload.IHistoricalTesterDataManager;
import com.dalralix.dds2.greed.util.INotificationUtils;

/**
 * Delivers completed renko bricks to a strategy's listeners, as the kagi and line-break managers
 * deliver theirs.
 */
public class StrategyRenkoNotificationManager
    extends AbstractStrategyRateDataNotificationManager<
                IFeedRenkoListener,
                IRenkoLiveFeedListener,
                LiveRenkoFeedListenerWrapper,
                IRenkoBar,
                IRenkoBar,
                HTRenkosCreator,
                RenkoFeedDescriptor>
            implements IStrategyRenkoNotificationManager {

    public StrategyRenkoNotificationManager(FeedDataProvider feedDataProvider) {
        super(feedDataProvider);
    }

    @Override
    @SuppressWarnings({ "rawtypes", "unchecked" })
    protected void addLiveInProgressBarListener(RenkoFeedDescriptor feedDescriptor, LiveRenkoFeedListenerWrapper listenerWrapper) {
        // The generator takes tailored descriptors, hence the cast; the in-progress listener is
        // added first and removed last.
        getFeedDataProvider().getIntraperiodBarsGenerator().addInProgressListener((ITailoredFeedDescriptor) feedDescriptor,
                (IPriceAggregationLiveFeedListener) listenerWrapper.getLiveBarUpdatedListener());
        getFeedDataProvider().getIntraperiodBarsGenerator().addNotificationListener((ITailoredFeedDescriptor) feedDescriptor, listenerWrapper);
    }

    @Override
    protected LiveRenkoFeedListenerWrapper createListenerWrapper(RenkoFeedDescriptor feedDescriptor, IFeedRenkoListener listener,
            IStrategyExceptionHandler exceptionHandler, StrategyTaskManager taskManager, JFRunnableProcessor strategyProcessor,
            INotificationUtils notificationUtils) {
        // An empty anonymous RenkoLiveFeedAdapter, with no methods overridden, is handed to the
        // wrapper together with the instrument and offer side taken from the descriptor.
        return new LiveRenkoFeedListenerWrapper(listener, new RenkoLiveFeedAdapter() {}, feedDescriptor.getInstrument(),
                createJForexPeriod(feedDescriptor), feedDescriptor.getOfferSide(), exceptionHandler, taskManager,
                strategyProcessor, notificationUtils);
    }

    @Override
    protected void onBar(LiveRenkoFeedListenerWrapper listenerWrapper, RenkoFeedDescriptor feedDescriptor, IRenkoBar bar)
            throws JFException {
        // Test bricks reach the listener directly on the calling thread, with no post task.
        listenerWrapper.getLiveBarFormedListener().onRenkoBar(feedDescriptor, bar);
    }

    @Override
    @SuppressWarnings({ "rawtypes", "unchecked" })
    protected void removeLiveInProgressBarListener(LiveRenkoFeedListenerWrapper listenerWrapper) {
        // Removal is keyed by DataType.RENKO, not by the descriptor, and detaches the notification
        // listener before the in-progress one.
        getFeedDataProvider().getIntraperiodBarsGenerator().removeNotificationListener(DataType.RENKO, listenerWrapper);
        getFeedDataProvider().getIntraperiodBarsGenerator().removeInProgressListener(DataType.RENKO,
                (IPriceAggregationLiveFeedListener) listenerWrapper.getLiveBarUpdatedListener());
    }

    @Override
    protected String validateJForexPeriodFields(JForexPeriod jForexPeriod) {
        // The null checks come first, so a period with no brick size gets the null message even
        // when its data type is also wrong; a null return means valid.
        if (jForexPeriod.getPriceRange() == null || jForexPeriod.getPeriod() == null) {
            return "Period and brick size can not be nulls";
        } else if (!DataType.RENKO.equals(jForexPeriod.getDataType())) {
            return "DataType must be equal to " + DataType.RENKO;
        }
        return null;
    }

    @Override
    protected HTRenkosCreator createdDataLoader(IHistoricalTesterDataManager dataManager, RenkoFeedDescriptor feedDescriptor,
            long from, long to) {
        // Forwards the test's range unchanged to the data manager's renko loader.
        return dataManager.createRenkosLoader(feedDescriptor, from, to);
    }

    @Override
    protected JForexPeriod createJForexPeriod(RenkoFeedDescriptor feedDescriptor) {
        // Used by createListenerWrapper for the wrapper's period.
        return new JForexPeriod(feedDescriptor);
    }
}
