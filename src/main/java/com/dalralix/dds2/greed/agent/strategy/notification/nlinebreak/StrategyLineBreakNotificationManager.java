/*
 * Supplies the line-break hooks that the generic rate-data notification manager calls. These hooks
 * wrap a strategy's line-break listener, register the wrapper with the feed provider's intraperiod
 * bars generator, and remove it again. They also deliver formed bars, validate and rebuild
 * JForexPeriod values, and create historical tester loaders. The class has no fields of its own
 * and works only through the FeedDataProvider given to super. Each registration adds an
 * in-progress listener and a notification listener, and removal takes both away by
 * DataType.LINE_BREAK.
 */
package com.dalralix.dds2.greed.agent.strategy.notification.nlinebreak;

import com.dalralix.api.DataType;
import com.dalralix.api.JFException;
import com.dalralix.api.Period;
import com.dalralix.api.feed.ILineBreak;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.api.feed.util.LineBreakFeedDescriptor;
import com.dalralix.api.impl.connect.IFeedLineBreakListener;
import com.dalralix.api.impl.connect.JFRunnableProcessor;
import com.dalralix.api.impl.connect.StrategyTaskManager;
import com.dalralix.api.system.IStrategyExceptionHandler;
import com.dalralix.charts.data.datacache.FeedDataProvider;
import com.dalralix.charts.data.datacache.JForexPeriod;
import com.dalralix.charts.data.datacache.nlinebreak.ILineBreakLiveFeedListener;
import com.dalralix.charts.data.datacache.nlinebreak.LineBreakLiveFeedAdapter;
import com.dalralix.charts.data.datacache.priceaggregation.IPriceAggregationLiveFeedListener;
import com.dalralix.dds2.greed.agent.strategy.notification.AbstractStrategyRateDataNotificationManager;
import com.dalralix.dds2.greed.agent.strategy.tester.dataload.HTLineBreakCreator;
import com.dalralix.dds2.greed.agent.strategy.tester.dataload.IHistoricalTesterDataManager;
import com.dalralix.dds2.greed.util.INotificationUtils;

public class StrategyLineBreakNotificationManager
    extends AbstractStrategyRateDataNotificationManager<
                IFeedLineBreakListener,
                ILineBreakLiveFeedListener,
                LiveLineBreakFeedListenerWrapper,
                ILineBreak,
                ILineBreak,
                HTLineBreakCreator,
                LineBreakFeedDescriptor>
            implements IStrategyLineBreakNotificationManager {

    public StrategyLineBreakNotificationManager(FeedDataProvider feedDataProvider) {
        super(feedDataProvider);
    }

    /**
     * Registers the wrapper's in-progress listener and the wrapper itself as the notification
     * listener under the same descriptor. The casts throw ClassCastException if the descriptor is
     * not an ITailoredFeedDescriptor or the in-progress listener is not an
     * IPriceAggregationLiveFeedListener.
     */
    @Override
    protected void addLiveInProgressBarListener(LineBreakFeedDescriptor feedDescriptor,
            LiveLineBreakFeedListenerWrapper listenerWrapper) {
        getFeedDataProvider().getIntraperiodBarsGenerator().addInProgressListener((ITailoredFeedDescriptor) feedDescriptor,
                (IPriceAggregationLiveFeedListener) listenerWrapper.getLiveBarUpdatedListener());
        getFeedDataProvider().getIntraperiodBarsGenerator().addNotificationListener((ITailoredFeedDescriptor) feedDescriptor, listenerWrapper);
    }

    /**
     * The in-progress listener is an anonymous LineBreakLiveFeedAdapter with no overrides, so it
     * keeps the adapter's default behaviour. The period comes from createJForexPeriod, which
     * rebuilds it field by field from the descriptor.
     */
    @Override
    protected LiveLineBreakFeedListenerWrapper createListenerWrapper(LineBreakFeedDescriptor feedDescriptor,
            IFeedLineBreakListener barFeedListener,
            IStrategyExceptionHandler exceptionHandler,
            StrategyTaskManager taskManager,
            JFRunnableProcessor strategyProcessor,
            INotificationUtils notificationUtils) {
        return new LiveLineBreakFeedListenerWrapper(
            barFeedListener,
            new LineBreakLiveFeedAdapter() {},
            feedDescriptor.getInstrument(),
            createJForexPeriod(feedDescriptor),
            feedDescriptor.getOfferSide(),
            exceptionHandler,
            taskManager,
            strategyProcessor,
            notificationUtils);
    }

    /**
     * Delivers the formed bar by calling onNLineBreak on the listener directly, without posting a
     * task.
     */
    @Override
    protected void onBar(LiveLineBreakFeedListenerWrapper listenerWrapper, LineBreakFeedDescriptor feedDescriptor,
            ILineBreak bar) throws JFException {
        listenerWrapper.getLiveBarFormedListener().onNLineBreak((ITailoredFeedDescriptor)feedDescriptor, bar);
    }

    /**
     * Removal is keyed by data type rather than by descriptor. It undoes registration in reverse
     * order: notification listener first, then the in-progress listener.
     */
    @Override
    protected void removeLiveInProgressBarListener(LiveLineBreakFeedListenerWrapper listenerWrapper) {
        getFeedDataProvider().getIntraperiodBarsGenerator().removeNotificationListener(
                DataType.LINE_BREAK,
                listenerWrapper
                );
        getFeedDataProvider().getIntraperiodBarsGenerator().removeInProgressListener(
            DataType.LINE_BREAK,
            (IPriceAggregationLiveFeedListener)listenerWrapper.getLiveBarUpdatedListener()
            );
    }

    /**
     * Returns the first failure message, or null when valid. For example, a LINE_BREAK period with
     * a lookback and an infinite base period returns the remote message only when isRemoteRun() is
     * true. Run locally, the same period passes the data type check and returns null. A missing
     * lookback or base period is reported before any other check.
     */
    @Override
    protected String validateJForexPeriodFields(JForexPeriod jForexPeriod) {
        if (jForexPeriod.getLineBreakLookback() == null || jForexPeriod.getPeriod() == null) {
            return "Period and LineBreakLookback can not be nulls";
        } else if (Period.isInfinity(jForexPeriod.getPeriod()) && isRemoteRun()) {
            return "Infinity base period is not supported on remote";
        } else if (!DataType.LINE_BREAK.equals(jForexPeriod.getDataType())) {
            return "DataType must be equal to " + DataType.LINE_BREAK;
        }
        return null;
    }

    /**
     * Forwards the descriptor and the from..to span unchanged to the tester data manager's
     * line-break loader factory.
     */
    @Override
    protected HTLineBreakCreator createdDataLoader(IHistoricalTesterDataManager dataManager,
            LineBreakFeedDescriptor feedDescriptor, long from, long to) {
        return dataManager.createNLineBreakLoader(feedDescriptor, from, to);
    }

    /**
     * Sets DataType.LINE_BREAK explicitly, so a period built here always passes the data type
     * check in validateJForexPeriodFields. The lookback and base period are copied as they are, so
     * null values still fail the first check.
     */
    @Override
    protected JForexPeriod createJForexPeriod(LineBreakFeedDescriptor feedDescriptor) {
        return new JForexPeriod(
            DataType.LINE_BREAK,
            feedDescriptor.getPeriod(),
            feedDescriptor.getLineBreakLookback(),
            feedDescriptor.getTimeSession(), feedDescriptor.getCreationPoint());
    }

}
