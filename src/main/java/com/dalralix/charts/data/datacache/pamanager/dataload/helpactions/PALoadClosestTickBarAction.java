/*
 * Tick-bar version of the closest-bar load: the generic base class does the search, and this class
 * fills in its hooks for tick bars. The listeners it builds write matching bars into a list owned
 * by the caller. Each hook passes on the instrument, side, period, interpolation and version
 * settings that the constructor stored in the base. Two hooks build further actions for the base
 * to run. One loads a time interval and the other fills the cache. The last hook tells the base
 * which source period the tick bars are built from.
 */
package com.dalralix.charts.data.datacache.pamanager.dataload.helpactions;

import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.feed.DataInterpolationDescriptor;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.ILoadingProgressListener;
import com.dalralix.charts.data.datacache.JForexPeriod;
import com.dalralix.charts.data.datacache.pamanager.IPACacheManager;
import com.dalralix.charts.data.datacache.pamanager.dataload.timeinterval.PALoadByTimeIntervalTickBarAction;
import com.dalralix.charts.data.datacache.tickbar.ITickBarCreator;
import com.dalralix.charts.data.datacache.tickbar.ITickBarLiveFeedListener;
import com.dalralix.charts.data.datacache.tickbar.TickBarData;

import java.util.List;

public class PALoadClosestTickBarAction extends PAAbstractLoadClosestAction<TickBarData,
				ITickBarLiveFeedListener, ITickBarCreator,
				PALoadToCacheTickBarAction, PALoadByTimeIntervalTickBarAction> {

	/**
	 * Short form that always passes lookRightIfNecessary as true. Use the longer constructor to
	 * turn off the right-side search.
	 */
	public PALoadClosestTickBarAction(IPACacheManager cacheManager, Instrument instrument,
			DataInterpolationDescriptor interpolationDescriptor, OfferSide side, JForexPeriod jfPeriod, long time,
			boolean loadUncompletedLastBasePeriodBars, boolean infinitBasePeriod, int version,
			ITickBarLiveFeedListener listener, ILoadingProgressListener loadingProgressListener)
			throws DataCacheException {
		this(cacheManager, instrument, interpolationDescriptor, side, jfPeriod, time, loadUncompletedLastBasePeriodBars,
				infinitBasePeriod, version, listener, loadingProgressListener, true);
	}

	public PALoadClosestTickBarAction(IPACacheManager cacheManager, Instrument instrument,
			DataInterpolationDescriptor interpolationDescriptor, OfferSide side, JForexPeriod jfPeriod, long time,
			boolean loadUncompletedLastBasePeriodBars, boolean infinitBasePeriod, int version,
			ITickBarLiveFeedListener listener, ILoadingProgressListener loadingProgressListener,
			boolean lookRightIfNecessary) throws DataCacheException {
		super(cacheManager, instrument, interpolationDescriptor, side, jfPeriod, time,
				loadUncompletedLastBasePeriodBars, infinitBasePeriod, version, listener, loadingProgressListener,
				lookRightIfNecessary);
	}

	/**
	 * Returns a listener that adds every bar it receives to result, with no filtering. The list
	 * belongs to the caller and is not synchronized here.
	 */
	@Override
	protected ITickBarLiveFeedListener getOneBarListener(final List<TickBarData> result) {
		ITickBarLiveFeedListener oneBarListener = new ITickBarLiveFeedListener() {
			@Override
			public void newPriceData(TickBarData data) {
				result.add(data);
			}
		};
		return oneBarListener;
	}

	/**
	 * Builds an interval loader that reuses all of this action's settings and changes only the
	 * range and the listeners. Its argument order is interpolation descriptor, side, period, which
	 * differs from the load-to-cache constructor below.
	 */
	@Override
	protected PALoadByTimeIntervalTickBarAction getIntervalAction(long from, long to, ITickBarLiveFeedListener listener,
			ILoadingProgressListener loadingProgressListener) throws DataCacheException {
		PALoadByTimeIntervalTickBarAction loadTimeIntervalAction = new PALoadByTimeIntervalTickBarAction(
				getCacheManager(), getInstrument(), getInterpolationDescriptor(), getSide(), getJfPeriod(), from, to,
				isLoadUncompletedLastBasePeriodBars(), isInfinitBasePerid(), getVersion(), listener,
				loadingProgressListener);
		return loadTimeIntervalAction;
	}

	/**
	 * Note the order side, period, interpolation descriptor. The final argument is the
	 * infinite-base-period flag, which fills the fromHistBeginning parameter of
	 * PALoadToCacheTickBarAction.
	 */
	@Override
	protected PALoadToCacheTickBarAction createLoadToCacheAction(long fromCacheTime, long toCacheTime,
			ILoadingProgressListener progressListener) throws DataCacheException {
		PALoadToCacheTickBarAction action = new PALoadToCacheTickBarAction(getCacheManager().getFeedDataProvider(),
				getCacheManager(), getInstrument(), getSide(), getJfPeriod(), getInterpolationDescriptor(),
				progressListener, fromCacheTime, toCacheTime, isInfinitBasePerid());
		return action;
	}

	/**
	 * Keeps only bars that end at or before time, using getEndTime. For example, with time 1000, a
	 * bar ending at 1000 is kept and one ending at 1001 is dropped.
	 */
	@Override
	protected ITickBarLiveFeedListener createClosestToLeftListener(final List<TickBarData> result, final long time) {
		ITickBarLiveFeedListener listener = new ITickBarLiveFeedListener() {
			@Override
			public void newPriceData(TickBarData tickBar) {
				if (tickBar.getEndTime() <= time) {
					result.add(tickBar);
				}
			}
		};
		return listener;
	}

	/**
	 * Keeps only bars that start at or after time, using getTime. The left filter tests the end
	 * and this one tests the start. So a bar that starts at 900 and ends at 1100, with time 1000,
	 * passes neither filter.
	 */
	@Override
	protected ITickBarLiveFeedListener createClosestToRightListener(final List<TickBarData> result, final long time) {
		ITickBarLiveFeedListener listener = new ITickBarLiveFeedListener() {
			@Override
			public void newPriceData(TickBarData tickBar) {
				if (tickBar.getTime() >= time) {
					result.add(tickBar);
				}
			}
		};
		return listener;
	}

	/**
	 * The source period depends on the period's price range and reversal amount, resolved through
	 * the interpolation descriptor.
	 */
	@Override
	protected Period getBasicDataPeriod() {
		return getInterpolationDescriptor().getInterpolateFromPeriod(
				getJfPeriod().getPriceRange(), getJfPeriod().getReversalAmount());
	}

}
