/*
 * Point-and-figure version of the action that loads a given number of bars before and after a seed
 * bar. The generic base does the loading. This class provides two pieces. One is a
 * point-and-figure load-to-cache action over a time range. The other is a listener wrapper that
 * holds the seed bar, the counts before and after it, the look-left flag and the progress
 * listener. All settings go straight to the base constructor.
 */
package com.dalralix.charts.data.datacache.pamanager.dataload.helpactions;

import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.feed.DataInterpolationDescriptor;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.ILoadingProgressListener;
import com.dalralix.charts.data.datacache.JForexPeriod;
import com.dalralix.charts.data.datacache.pamanager.IPACacheManager;
import com.dalralix.charts.data.datacache.pamanager.PANthBarLiveFeedListenerWrapper;
import com.dalralix.charts.data.datacache.pnf.IPointAndFigureCreator;
import com.dalralix.charts.data.datacache.pnf.IPointAndFigureLiveFeedListener;
import com.dalralix.charts.data.datacache.pnf.PointAndFigureData;

public class PANthPointAndFigureFromSeedBarAction extends PAAbstractNthBarFromSeedBarAction
<PointAndFigureData, IPointAndFigureLiveFeedListener, IPointAndFigureCreator, PALoadToCachePointAndFigureAction,
PANthBarLiveFeedListenerWrapper<PointAndFigureData>> {

	/**
	 * The target listener and version are passed to the base only. They are not given to the
	 * wrapper built below.
	 */
	public PANthPointAndFigureFromSeedBarAction(IPACacheManager cacheManager, int version, int numOfBarsBefore,
			PointAndFigureData timedBar, int numOfBarsAfter, Instrument instrument,
			DataInterpolationDescriptor interpolationDescriptor, OfferSide side, JForexPeriod jfPeriod,
			boolean fireUncompletedLastBasePeriodBars, boolean infinitBasePeriod, boolean lookLeft,
			ILoadingProgressListener loadingProgressListener, IPointAndFigureLiveFeedListener listener) {
		super(cacheManager, version, numOfBarsBefore, timedBar, numOfBarsAfter, instrument, interpolationDescriptor, side,
				jfPeriod, fireUncompletedLastBasePeriodBars, infinitBasePeriod, lookLeft, loadingProgressListener, listener);
	}

	/**
	 * The load-to-cache action reads its feed provider from the cache manager. The
	 * infinite-base-period flag goes into the action's fromHistBeginning parameter.
	 */
	@Override
	protected PALoadToCachePointAndFigureAction createLoadToCacheAction(
			long fromCacheTime, long toCacheTime, ILoadingProgressListener loadingProgressListener)
					throws DataCacheException {
		PALoadToCachePointAndFigureAction action = new PALoadToCachePointAndFigureAction(getCacheManager().getFeedDataProvider(),
				getCacheManager(), getInstrument(), getSide(), getJfPeriod(), getInterpolationDescriptor(),
				loadingProgressListener, fromCacheTime, toCacheTime, isInfinitBasePeriod());
		return action;
	}

	/**
	 * Returns a new wrapper on each call, so wrappers keep no state between calls. The counts,
	 * seed bar and lookLeft are passed through unchanged.
	 */
	@Override
	protected PANthBarLiveFeedListenerWrapper<PointAndFigureData> createListenerWrapper(
			int numOfBarsBefore, PointAndFigureData timedBar, int numOfBarsAfter, boolean lookLeft, ILoadingProgressListener loadingProgressListener) {
		PANthBarLiveFeedListenerWrapper<PointAndFigureData> wrapper = new PANthBarLiveFeedListenerWrapper<>(numOfBarsBefore, timedBar, numOfBarsAfter, lookLeft,
				loadingProgressListener);
		return wrapper;
	}

}
