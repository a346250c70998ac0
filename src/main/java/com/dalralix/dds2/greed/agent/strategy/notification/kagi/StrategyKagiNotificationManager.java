/*
 * Supplies the Kagi-specific hooks that the generic rate-data notification manager calls. These
 * hooks build a wrapper around a strategy's Kagi listener and register it with the feed provider's
 * intraperiod bars generator. They also remove it again, deliver formed Kagi bars, validate and
 * rebuild JForexPeriod values, and create historical tester loaders. The class keeps no fields of
 * its own. It reaches everything through the FeedDataProvider it passes to super. Registration
 * adds two listeners per wrapper, and removal takes both away by data type.
 */
package com.dalralix.dds2.greed.agent.strategy.notification.kagi;

import com.dalralix.api.DataType;
import com.dalralix.api.JFException;
import com.dalralix.api.Period;
import com.dalralix.api.feed.IKagi;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.api.feed.util.KagiFeedDescriptor;
import com.dalralix.api.impl.connect.IFeedKagiListener;
import com.dalralix.api.impl.connect.JFRunnableProcessor;
import com.dalralix.api.impl.connect.StrategyTaskManager;
import com.dalralix.api.system.IStrategyExceptionHandler;
import com.dalralix.charts.data.datacache.FeedDataProvider;
import com.dalralix.charts.data.datacache.JForexPeriod;
import com.dalralix.charts.data.datacache.kagi.IKagiLiveFeedListener;
import com.dalralix.charts.data.datacache.kagi.KagiLiveFeedAdapter;
import com.dalralix.charts.data.datacache.priceaggregation.IPriceAggregationLiveFeedListener;
import com.dalralix.dds2.greed.agent.strategy.notification.AbstractStrategyRateDataNotificationManager;
import com.dalralix.dds2.greed.agent.strategy.tester.dataload.HTKagiCreator;
import com.dalralix.dds2.greed.agent.strategy.tester.dataload.IHistoricalTesterDataManager;
import com.dalralix.dds2.greed.util.INotificationUtils;

public class StrategyKagiNotificationManager
    extends AbstractStrategyRateDataNotificationManager<
                IFeedKagiListener,
                IKagiLiveFeedListener,
                LiveKagiFeedListenerWrapper,
                IKagi,
                IKagi,
                HTKagiCreator,
                KagiFeedDescriptor>
            implements IStrategyKagiNotificationManager {

    public StrategyKagiNotificationManager(FeedDataProvider feedDataProvider) {
        super(feedDataProvider);
    }

    /**
     * Registers two listeners under the same descriptor: the wrapper's in-progress listener and
     * the wrapper itself as the notification listener. The casts require the descriptor to be an
     * ITailoredFeedDescriptor and the in-progress listener to be an
     * IPriceAggregationLiveFeedListener, or a ClassCastException is thrown.
     */
    @Override
    protected void addLiveInProgressBarListener(KagiFeedDescriptor feedDescriptor,
            LiveKagiFeedListenerWrapper listenerWrapper) {
        getFeedDataProvider().getIntraperiodBarsGenerator().addInProgressListener(
            (ITailoredFeedDescriptor)feedDescriptor,
            (IPriceAggregationLiveFeedListener)listenerWrapper.getLiveBarUpdatedListener()
            );
        getFeedDataProvider().getIntraperiodBarsGenerator().addNotificationListener((ITailoredFeedDescriptor)feedDescriptor, listenerWrapper);
    }

    /**
     * The in-progress listener is an anonymous KagiLiveFeedAdapter with no overrides, so
     * in-progress updates get only the adapter's default handling. The period is rebuilt from the
     * descriptor through createJForexPeriod.
     */
    @Override
    protected LiveKagiFeedListenerWrapper createListenerWrapper(KagiFeedDescriptor feedDescriptor,
            IFeedKagiListener barFeedListener,
            IStrategyExceptionHandler exceptionHandler,
            StrategyTaskManager taskManager,
            JFRunnableProcessor strategyProcessor,
            INotificationUtils notificationUtils) {
        return new LiveKagiFeedListenerWrapper(
            barFeedListener,
            new KagiLiveFeedAdapter() {},
            feedDescriptor.getInstrument(),
            createJForexPeriod(feedDescriptor),
            feedDescriptor.getOfferSide(),
            exceptionHandler,
            taskManager,
            strategyProcessor,
            notificationUtils);
    }

    /**
     * Calls the formed-bar listener directly rather than posting a task, as the wrapper's
     * newPriceData does.
     */
    @Override
    protected void onBar(LiveKagiFeedListenerWrapper listenerWrapper, KagiFeedDescriptor feedDescriptor, IKagi bar)
            throws JFException {
        listenerWrapper.getLiveBarFormedListener().onKagi((ITailoredFeedDescriptor)feedDescriptor, bar);
    }

    /**
     * Removal is keyed by DataType.KAGI, not by descriptor. It takes away the notification
     * listener first and the in-progress listener second, the reverse of registration order.
     */
    @Override
    protected void removeLiveInProgressBarListener(LiveKagiFeedListenerWrapper listenerWrapper) {
        getFeedDataProvider().getIntraperiodBarsGenerator().removeNotificationListener(
            DataType.KAGI,
            listenerWrapper
            );
        getFeedDataProvider().getIntraperiodBarsGenerator().removeInProgressListener(
            DataType.KAGI,
            (IPriceAggregationLiveFeedListener)listenerWrapper.getLiveBarUpdatedListener()
            );
    }

    /**
     * Returns the message for the first failed check, or null when the period is valid. The checks
     * run in order: a missing price range or base period, then an infinite base period on a remote
     * run, then a data type other than KAGI. For example, a KAGI period with a price range but no
     * base period gets the null-fields message before its data type is checked.
     */
    @Override
    protected String validateJForexPeriodFields(JForexPeriod jForexPeriod) {
        if (jForexPeriod.getPriceRange() == null || jForexPeriod.getPeriod() == null) {
            return "Period and turnaround amount can not be nulls";
        } else if (Period.isInfinity(jForexPeriod.getPeriod()) && isRemoteRun()) {
            return "Infinity base period is not supported on remote";
        } else if (!DataType.KAGI.equals(jForexPeriod.getDataType())) {
            return "DataType must be equal to " + DataType.KAGI;
        }
        return null;
    }

    /**
     * Passes the descriptor and the from..to span unchanged to the tester data manager's Kagi
     * loader factory.
     */
    @Override
    protected HTKagiCreator createdDataLoader(IHistoricalTesterDataManager dataManager,
            KagiFeedDescriptor feedDescriptor, long from, long to) {
        return dataManager.createKagiLoader(feedDescriptor, from, to);
    }

    /**
     * Unlike the line-break manager, this builds the period from the whole descriptor in a single
     * constructor call.
     */
    @Override
    protected JForexPeriod createJForexPeriod(KagiFeedDescriptor feedDescriptor) {
        return new JForexPeriod(feedDescriptor);
    }
}
