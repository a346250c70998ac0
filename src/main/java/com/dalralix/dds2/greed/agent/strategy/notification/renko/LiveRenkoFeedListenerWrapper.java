/*
 * Turns live Renko bar events from the chart data cache into tasks that run on the strategy's
 * processor. The constructor builds one RenkoFeedDescriptor from the instrument, the side and the
 * JForexPeriod's Renko settings. Each newPriceData call wraps the bar, that descriptor and the
 * base class's formed-bar listener into a PostRenkoTask and submits it. Any throwable raised while
 * building or submitting the task goes to the inherited onException instead.
 */
package com.dalralix.dds2.greed.agent.strategy.notification.renko;

import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.feed.IRenkoBar;
import com.dalralix.api.feed.util.RenkoFeedDescriptor;
import com.dalralix.api.impl.connect.IFeedRenkoListener;
import com.dalralix.api.impl.connect.JFRunnableProcessor;
import com.dalralix.api.impl.connect.StrategyTaskManager;
import com.dalralix.api.impl.execution.post.PostRenkoTask;
import com.dalralix.api.system.IStrategyExceptionHandler;
import com.dalralix.charts.data.datacache.JForexPeriod;
import com.dalralix.charts.data.datacache.nisonrenko.IRenkoLiveFeedListener;
import com.dalralix.dds2.greed.agent.strategy.notification.AbstractLiveBarFeedListenerWrapper;
import com.dalralix.dds2.greed.util.INotificationUtils;

import java.util.concurrent.Callable;

public class LiveRenkoFeedListenerWrapper extends AbstractLiveBarFeedListenerWrapper<IFeedRenkoListener, IRenkoLiveFeedListener> implements IRenkoLiveFeedListener {

	private final RenkoFeedDescriptor feedDescriptor;

	public LiveRenkoFeedListenerWrapper(IFeedRenkoListener liveListener, IRenkoLiveFeedListener liveBarUpdatedListener,
			Instrument instrument, JForexPeriod jForexPeriod, OfferSide offerSide, IStrategyExceptionHandler exceptionHandler, 
			StrategyTaskManager taskManager, JFRunnableProcessor strategyProcessor, INotificationUtils notificationUtils) {
		super(liveListener, liveBarUpdatedListener, instrument, jForexPeriod, offerSide, exceptionHandler, 
				taskManager, strategyProcessor, notificationUtils);
		
		// The descriptor is built once, so every task this wrapper posts carries the same feed
		// identity: price range, session, creation point, base period and Renko type, all copied
		// from jForexPeriod.
		this.feedDescriptor = new RenkoFeedDescriptor(instrument, jForexPeriod.getPriceRange(), offerSide, jForexPeriod.getTimeSession(),
				jForexPeriod.getCreationPoint(), jForexPeriod.getPeriod(), jForexPeriod.getRenkoType());	
	}
	
	@Override
	public void newPriceData(IRenkoBar renko) {
		// Catching Throwable stops a failure in building or queuing the task from propagating back
		// to whoever called newPriceData.
		try {
			Callable<Void> task = new PostRenkoTask(taskManager, strategyProcessor.getJfRunnable(), exceptionHandler, feedDescriptor, 
					getLiveBarFormedListener(), renko);
			strategyProcessor.executeTask(task, false);
		} catch (Throwable t) {
			onException(t);
		}
	}

}
