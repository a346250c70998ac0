/*
 * Turns live tick events from the chart data cache into tasks that run on the strategy's
 * processor. Each newTick wraps the instrument, the tick and the base class's formed-bar listener
 * into a PostTickTask and submits it. Candle events arriving through the same LiveFeedListener
 * interface are ignored.
 */
package com.dalralix.dds2.greed.agent.strategy.notification.tick;

import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.feed.ITickFeedListener;
import com.dalralix.api.impl.connect.JFRunnableProcessor;
import com.dalralix.api.impl.connect.StrategyTaskManager;
import com.dalralix.api.impl.execution.post.PostTickTask;
import com.dalralix.api.system.IStrategyExceptionHandler;
import com.dalralix.charts.data.datacache.JForexPeriod;
import com.dalralix.charts.data.datacache.LiveFeedListener;
import com.dalralix.charts.data.datacache.TickData;
import com.dalralix.dds2.greed.agent.strategy.notification.AbstractLiveBarFeedListenerWrapper;
import com.dalralix.dds2.greed.util.INotificationUtils;

import java.util.concurrent.Callable;

public class LiveTickFeedListenerWrapper extends AbstractLiveBarFeedListenerWrapper<ITickFeedListener, LiveFeedListener> implements LiveFeedListener {

	public LiveTickFeedListenerWrapper(ITickFeedListener liveListener, LiveFeedListener liveBarUpdatedListener,
			Instrument instrument, JForexPeriod jForexPeriod, IStrategyExceptionHandler exceptionHandler, StrategyTaskManager taskManager,
			JFRunnableProcessor strategyProcessor, INotificationUtils notificationUtils) {
		// The offer side handed to the base class is fixed to BID, so callers of this constructor
		// cannot choose it.
		super(liveListener, liveBarUpdatedListener, instrument, jForexPeriod, OfferSide.BID, exceptionHandler, 
				taskManager, strategyProcessor, notificationUtils);
	}

	/**
	 * This wrapper forwards only ticks, so candle callbacks do nothing.
	 */
	@Override
	public void newCandle(Instrument instrument, Period period, OfferSide side, long time, double open, double close, double low, double high,
			double vol) {
		// don't react
	}

	@Override
	public void newTick(Instrument instrument, TickData tick) {
		// Any throwable from building or submitting the task goes to onException rather than back
		// to the caller of newTick.
		try {
			Callable<Void> task = new PostTickTask(taskManager, strategyProcessor.getJfRunnable(), exceptionHandler, getLiveBarFormedListener(), 
					instrument, tick);
			strategyProcessor.executeTask(task, false);
		} catch (Throwable t) {
			onException(t);
		}
	}

}
