/*
 * Price-range version of the load-to-cache action. It gives the generic base a single creator that
 * is built lazily. That creator sends finished range bars to a listener, which hands them to
 * handleCacheBar. The class also supplies typed arrays for the base's buffers and finds chunk
 * files through the cache manager, taking into account whether the feed provider is the tester
 * one.
 */
package com.dalralix.charts.data.datacache.pamanager.dataload.helpactions;

import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.feed.DataInterpolationDescriptor;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.IFeedDataProvider;
import com.dalralix.charts.data.datacache.ILoadingProgressListener;
import com.dalralix.charts.data.datacache.JForexPeriod;
import com.dalralix.charts.data.datacache.pamanager.IPACacheManager;
import com.dalralix.charts.data.datacache.pamanager.creators.CachePriceRangeCreator;
import com.dalralix.charts.data.datacache.rangebar.IPriceRangeCreator;
import com.dalralix.charts.data.datacache.rangebar.IPriceRangeLiveFeedListener;
import com.dalralix.charts.data.datacache.rangebar.PriceRangeData;
import com.dalralix.dds2.greed.agent.strategy.tester.TesterFeedDataProvider;

import java.io.File;

public class PALoadToCachePriceRangeAction extends PAAbstractLoadToCacheAction<PriceRangeData, IPriceRangeLiveFeedListener,
							IPriceRangeCreator> {
	/**
	 * Null until the first getOrCreateCreator call, then kept and returned on every later call.
	 */
	private CachePriceRangeCreator creator;

	public PALoadToCachePriceRangeAction(IFeedDataProvider feedDataProvider, IPACacheManager paCacheManager,
			Instrument instrument, OfferSide offerSide, JForexPeriod jfPeriod,
			DataInterpolationDescriptor dataInterpolationDescriptor, ILoadingProgressListener progressListener, long fromCacheTime, long toCacheTime,
			boolean fromHistBeginning) throws DataCacheException {
		super(feedDataProvider, paCacheManager, instrument, offerSide, jfPeriod, dataInterpolationDescriptor, progressListener,
				fromCacheTime, toCacheTime, fromHistBeginning);
	}

	/**
	 * The lazy check is not synchronized. The creator is built with the cache bar listener from
	 * the base and with the fromHistBeginning flag given to the constructor.
	 */
	@Override
	protected CachePriceRangeCreator getOrCreateCreator() throws DataCacheException {
		if (creator == null) {
			creator = new CachePriceRangeCreator(getInstrument(), getOfferSide(), getJfPeriod(),
					getOrCreateCacheBarFeedListener(), isFromHistBeginning());
		}
		return creator;
	}

	/**
	 * Exists because the generic base cannot allocate a PriceRangeData array itself, since generic
	 * types are erased at runtime.
	 */
	@Override
	protected PriceRangeData[] createDataBuffer(int size) {
		return new PriceRangeData[size];
	}

	/**
	 * Leaves any listener that is already set in place. Only the first call installs one.
	 */
	@Override
	protected void initCacheBarFeedListener() {
		if (getBarListener() == null) {
			IPriceRangeLiveFeedListener barListener = new IPriceRangeLiveFeedListener() {
				@Override
				public void newPriceData(PriceRangeData priceRange) {
					// Exceptions from handleCacheBar are printed here and not thrown on, so
					// delivery to this listener never fails with an exception.
					try {
						handleCacheBar(getInstrument(), getOfferSide(), getJfPeriod(), priceRange);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			setBarListener(barListener);
		}
	}

	/**
	 * The chunk file depends on instrument, period, side, interpolation and time. The last
	 * argument says whether the manager's feed provider is a TesterFeedDataProvider.
	 */
	@Override
	protected File getChunkFile(long time) throws DataCacheException {
		return getPaCacheManager().getChunkFile(getInstrument(), getJfPeriod(), getOfferSide(),
				getInterpolationDescriptor(), time, 5,
				getPaCacheManager().getFeedDataProvider() instanceof TesterFeedDataProvider);
	}

}
