/*
 * Tick-bar version of the load-to-cache action. It builds one cache creator on first request and
 * wires it to a bar listener, which passes every received tick bar to the base's handleCacheBar.
 * The class also allocates TickBarData arrays for the base's buffers and resolves chunk files
 * through the cache manager, passing whether the current feed provider is a tester provider.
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
import com.dalralix.charts.data.datacache.pamanager.creators.CacheTickBarCreator;
import com.dalralix.charts.data.datacache.tickbar.ITickBarCreator;
import com.dalralix.charts.data.datacache.tickbar.ITickBarLiveFeedListener;
import com.dalralix.charts.data.datacache.tickbar.TickBarData;
import com.dalralix.dds2.greed.agent.strategy.tester.TesterFeedDataProvider;

import java.io.File;

public class PALoadToCacheTickBarAction extends PAAbstractLoadToCacheAction<TickBarData, ITickBarLiveFeedListener,
					ITickBarCreator> {
	/**
	 * Made once by getOrCreateCreator and reused after that. It stays null until that first call.
	 */
	private CacheTickBarCreator creator;

	public PALoadToCacheTickBarAction(IFeedDataProvider feedDataProvider, IPACacheManager paCacheManager,
			Instrument instrument, OfferSide offerSide, JForexPeriod jfPeriod,
			DataInterpolationDescriptor dataInterpolationDescriptor, ILoadingProgressListener progressListener, long fromCacheTime, long toCacheTime,
			boolean fromHistBeginning) throws DataCacheException {
		super(feedDataProvider, paCacheManager, instrument, offerSide, jfPeriod, dataInterpolationDescriptor, progressListener,
				fromCacheTime, toCacheTime, fromHistBeginning);
	}

	/**
	 * The creator is not synchronized and holds the cache bar listener from the base, which
	 * getOrCreateCacheBarFeedListener makes if it is missing. It also holds the fromHistBeginning
	 * flag.
	 */
	@Override
	protected CacheTickBarCreator getOrCreateCreator() throws DataCacheException {
		if (creator == null) {
			creator = new CacheTickBarCreator(getInstrument(), getOfferSide(), getJfPeriod(),
					getOrCreateCacheBarFeedListener(), isFromHistBeginning());
		}
		return creator;
	}

	/**
	 * Generic arrays cannot be made in the base class, so this subclass allocates the concrete
	 * TickBarData array.
	 */
	@Override
	protected TickBarData[] createDataBuffer(int size) {
		return new TickBarData[size];
	}

	/**
	 * Does nothing if a bar listener is already set, so calling it more than once is harmless.
	 */
	@Override
	protected void initCacheBarFeedListener() {
		if (getBarListener() == null) {
			ITickBarLiveFeedListener barListener = new ITickBarLiveFeedListener() {
				@Override
				public void newPriceData(TickBarData priceRange) {
					// Catches and prints any exception from handleCacheBar, so newPriceData never
					// throws.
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
	 * The last argument is true only when the cache manager's feed provider is a
	 * TesterFeedDataProvider.
	 */
	@Override
	protected File getChunkFile(long time) throws DataCacheException {
		return getPaCacheManager().getChunkFile(getInstrument(), getJfPeriod(), getOfferSide(),
				getInterpolationDescriptor(), time, 5,
				getPaCacheManager().getFeedDataProvider() instanceof TesterFeedDataProvider);
	}

}
