/*
 * Declares a generator of intraperiod price-aggregation bars. Ticks come in through processTick,
 * and callers ask per feed descriptor for the bar still in progress or for the last completed
 * timed-session bar, either as held now or loaded with progress reporting. Each generic method
 * binds the descriptor FD and any listener L to the same bar type D, so the compiler rejects
 * pairing a listener with a descriptor of another bar type. Listeners are added per descriptor but
 * removed by DataType alone, so a removal call has no descriptor to narrow it.
 */
package com.dalralix.charts.data.datacache.intraperiod;

import com.dalralix.api.DataType;
import com.dalralix.api.Instrument;
import com.dalralix.api.feed.IPriceAggregationBar;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.charts.data.datacache.LoadingStatistics;
import com.dalralix.charts.data.datacache.TickData;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.IPercentLoadingProgressListener;
import com.dalralix.charts.data.datacache.priceaggregation.IPriceAggregationLiveFeedListener;

public interface IIntraperiodBarsGenerator {

	public void processTick(Instrument instrument, TickData askBid);

	/**
	 * Two overloads: one also passes a live listener along with the descriptor.
	 */
	public <D extends IPriceAggregationBar,
			FD extends ITailoredFeedDescriptor<D>,
			L extends IPriceAggregationLiveFeedListener<D>> void startToFillInProgress(
			FD feedDescriptor, L feedListener);

	public <D extends IPriceAggregationBar,
			FD extends ITailoredFeedDescriptor<D>> void startToFillInProgress(
			FD feedDescriptor);

	public <D extends IPriceAggregationBar,
			FD extends ITailoredFeedDescriptor<D>> boolean isInProgressLoadingNow(
			FD feedDescriptor);

	/**
	 * Plain getter; the getOrLoad variants below add a progress listener for loading.
	 */
	public <D extends IPriceAggregationBar,
			FD extends ITailoredFeedDescriptor<D>> D getInProgress(
			FD feedDescriptor);

	public <D extends IPriceAggregationBar,
			FD extends ITailoredFeedDescriptor<D>> D getLastCompletedTimedSessionBar(
			FD feedDescriptor);

	/**
	 * Takes a notification listener separate from the feed listener, plus progress reporting; the
	 * next overload adds a LoadingStatistics tracker, and the one after takes only descriptor and
	 * listener.
	 */
	public <D extends IPriceAggregationBar,
			FD extends ITailoredFeedDescriptor<D>,
			L extends IPriceAggregationLiveFeedListener<D>> void addInProgressListener(
			FD feedDescriptor, L feedListener,
			L notificationFeedListener,
			IPercentLoadingProgressListener progressListener);

	public <D extends IPriceAggregationBar,
			FD extends ITailoredFeedDescriptor<D>,
			L extends IPriceAggregationLiveFeedListener<D>> void addInProgressListener(
			FD feedDescriptor, L feedListener,
			L notificationFeedListener,
			IPercentLoadingProgressListener progressListener,
			LoadingStatistics appLoadingTracker);

	public <D extends IPriceAggregationBar,
			FD extends ITailoredFeedDescriptor<D>,
			L extends IPriceAggregationLiveFeedListener<D>> void addInProgressListener(
			FD feedDescriptor, L feedListener);

	/**
	 * Only DataType and listener are given, with no descriptor to say which feed.
	 */
	public <D extends IPriceAggregationBar,
			L extends IPriceAggregationLiveFeedListener<D>> void removeInProgressListener(
			DataType dataType, L feedListener);

	public <D extends IPriceAggregationBar,
			FD extends ITailoredFeedDescriptor<D>,
			L extends IPriceAggregationLiveFeedListener<D>> void addNotificationListener(
			FD feedDescriptor,
			L feedListener);

	public <D extends IPriceAggregationBar,
			L extends IPriceAggregationLiveFeedListener<D>> void removeNotificationListener(
			DataType dataType, L feedListener);

	/**
	 * Same result type as getInProgress, with progress reported through the given listener.
	 */
	public <D extends IPriceAggregationBar,
			FD extends ITailoredFeedDescriptor<D>> D getOrLoadInProgress(
			FD feedDescriptor, IPercentLoadingProgressListener progressListener);

	public <D extends IPriceAggregationBar,
			FD extends ITailoredFeedDescriptor<D>> D getOrLoadLastCompletedTimedSessionBar(
			FD feedDescriptor, IPercentLoadingProgressListener progressListener);

	public void close();
}
