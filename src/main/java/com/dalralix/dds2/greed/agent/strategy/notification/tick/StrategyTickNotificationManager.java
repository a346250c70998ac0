/*
 * Tick-specific version of the shared rate-data notification manager. It accepts only TICKS
 * periods and wraps each strategy tick listener in a LiveTickFeedListenerWrapper. It subscribes
 * that wrapper to the feed data provider's live feed by instrument alone. Historical ticks come
 * from an HTTicksCreator made by the tester data manager, and onBar passes each tick to the
 * strategy listener's onTick.
 */
package com.dalralix.dds2.greed.agent.strategy.notification.tick;

import com.dalralix.api.DataType;
import com.dalralix.api.ITick;
import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.feed.IFeedDescriptor;
import com.dalralix.api.feed.ITickFeedListener;
import com.dalralix.api.impl.connect.JFRunnableProcessor;
import com.dalralix.api.impl.connect.StrategyTaskManager;
import com.dalralix.api.system.IStrategyExceptionHandler;
import com.dalralix.charts.data.datacache.FeedDataProvider;
import com.dalralix.charts.data.datacache.JForexPeriod;
import com.dalralix.charts.data.datacache.LiveFeedListener;
import com.dalralix.charts.data.datacache.TickData;
import com.dalralix.dds2.greed.agent.strategy.notification.AbstractStrategyRateDataNotificationManager;
import com.dalralix.dds2.greed.agent.strategy.tester.dataload.HTTicksCreator;
import com.dalralix.dds2.greed.agent.strategy.tester.dataload.IHistoricalTesterDataManager;
import com.dalralix.dds2.greed.util.INotificationUtils;

public class StrategyTickNotificationManager extends AbstractStrategyRateDataNotificationManager<ITickFeedListener, LiveFeedListener, LiveTickFeedListenerWrapper, ITick, TickData, HTTicksCreator, IFeedDescriptor> implements IStrategyTickNotificationManager {

	public StrategyTickNotificationManager(FeedDataProvider feedDataProvider) {
		super(feedDataProvider);
	}

	/**
	 * Returns null when the data type is TICKS and an error message otherwise, so null means the
	 * period passed the check.
	 */
	@Override
	protected String validateJForexPeriodFields(JForexPeriod jForexPeriod) {
		if (!DataType.TICKS.equals(jForexPeriod.getDataType())) {
			return "DataType has to be equals to " + DataType.TICKS;
		}
		
		return null;
	}

	@Override
	protected LiveTickFeedListenerWrapper createListenerWrapper(IFeedDescriptor feedDescriptor, ITickFeedListener tickFeedListener,
			IStrategyExceptionHandler exceptionHandler, StrategyTaskManager taskManager, JFRunnableProcessor strategyProcessor,
			INotificationUtils notificationUtils) {
		// The second listener given to the wrapper is an anonymous no-op for both candles and
		// ticks. Ticks reach the strategy only through the formed listener that the wrapper's
		// newTick uses.
		return new LiveTickFeedListenerWrapper(tickFeedListener, new LiveFeedListener() {

			@Override
			public void newCandle(Instrument instrument, Period period, OfferSide side, long time, double open, double close, double low, double high,
					double vol) {
			}

			@Override
			public void newTick(Instrument txInstrument, TickData tick) {
			}
		}, feedDescriptor.getInstrument(), createJForexPeriod(feedDescriptor), exceptionHandler, taskManager, strategyProcessor, notificationUtils);
	}

	@Override
	protected void addLiveInProgressBarListener(IFeedDescriptor feedDescriptor, LiveTickFeedListenerWrapper formedListener) {
		// Subscription is keyed by instrument only, so the descriptor's other fields do not affect
		// which ticks arrive.
		getFeedDataProvider().subscribeToLiveFeed(feedDescriptor.getInstrument(), formedListener);
	}

	@Override
	protected void removeLiveInProgressBarListener(LiveTickFeedListenerWrapper listenerWrapper) {
		// Unsubscribes with the instrument stored in the wrapper. createListenerWrapper took that
		// instrument from the same descriptor used when subscribing, so the same registration is
		// removed.
		getFeedDataProvider().unsubscribeFromLiveFeed(listenerWrapper.getInstrument(), listenerWrapper);
	}

	@Override
	protected void onBar(LiveTickFeedListenerWrapper listenerWrapper, IFeedDescriptor feedDescriptor, ITick tick) {
		// Hands the tick directly to the strategy listener's onTick, together with the
		// descriptor's instrument.
		listenerWrapper.getLiveBarFormedListener().onTick(feedDescriptor.getInstrument(), tick);
	}
	
	@Override
	protected HTTicksCreator createdDataLoader(IHistoricalTesterDataManager dataManager, IFeedDescriptor feedDescriptor, long from, long to) {
		return dataManager.createTicksLoader(feedDescriptor, from, to);
	}
	
	/**
	 * The descriptor argument is not read; the period is always TICKS with Period.TICK.
	 */
	@Override
	protected JForexPeriod createJForexPeriod(IFeedDescriptor feedDescriptor) {
		return new JForexPeriod(DataType.TICKS, Period.TICK);
	}

}
