/*
 * Point-and-figure version of the load-to-cache action. On first use it builds one cache creator
 * and wires it to a bar listener. That listener passes each bar it gets to the base's
 * handleCacheBar with this action's instrument, side and period. The class also supplies typed
 * arrays for the base's buffers and finds the chunk file for a given time through the cache
 * manager.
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
import com.dalralix.charts.data.datacache.pamanager.creators.CachePointAndFigureCreator;
import com.dalralix.charts.data.datacache.pnf.IPointAndFigureCreator;
import com.dalralix.charts.data.datacache.pnf.IPointAndFigureLiveFeedListener;
import com.dalralix.charts.data.datacache.pnf.PointAndFigureData;
import com.dalralix.dds2.greed.agent.strategy.tester.TesterFeedDataProvider;

import java.io.File;

public class PALoadToCachePointAndFigureAction extends PAAbstractLoadToCacheAction<PointAndFigureData, IPointAndFigureLiveFeedListener,
			IPointAndFigureCreator> {
	/**
	 * Made lazily by getOrCreateCreator and then reused for the life of this action. Only this
	 * class sets it.
	 */
	private CachePointAndFigureCreator creator;

	public PALoadToCachePointAndFigureAction(IFeedDataProvider feedDataProvider, IPACacheManager paCacheManager,
			Instrument instrument, OfferSide offerSide, JForexPeriod jfPeriod,
			DataInterpolationDescriptor dataInterpolationDescriptor, ILoadingProgressListener progressListener, long fromCacheTime, long toCacheTime,
			boolean fromHistBeginning) throws DataCacheException {
		super(feedDataProvider, paCacheManager, instrument, offerSide, jfPeriod, dataInterpolationDescriptor, progressListener,
				fromCacheTime, toCacheTime, fromHistBeginning);
	}

	/**
	 * The null check is not synchronized, so only one thread should call this. The listener is
	 * fetched through getOrCreateCacheBarFeedListener before the creator is built, so the creator
	 * always gets a non-null listener from the base.
	 */
	@Override
	protected CachePointAndFigureCreator getOrCreateCreator() throws DataCacheException {
		if (creator == null) {
			creator = new CachePointAndFigureCreator(getInstrument(), getOfferSide(), getJfPeriod(),
					getOrCreateCacheBarFeedListener(), isFromHistBeginning());
		}
		return creator;
	}

	/**
	 * Java cannot create generic arrays, so the base asks this subclass for a PointAndFigureData
	 * array of the needed size.
	 */
	@Override
	protected PointAndFigureData[] createDataBuffer(int size) {
		return new PointAndFigureData[size];
	}

	/**
	 * Installs a listener only when none is set, so calling this again keeps the first one.
	 */
	@Override
	protected void initCacheBarFeedListener() {
		if (getBarListener() == null) {
			IPointAndFigureLiveFeedListener barListener = new IPointAndFigureLiveFeedListener() {
				@Override
				public void newPriceData(PointAndFigureData priceRange) {
					// Any exception from handleCacheBar is printed and not rethrown, so
					// newPriceData returns normally to its caller.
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
	 * The last argument is true only when the manager's feed provider is a TesterFeedDataProvider,
	 * so the chunk chosen depends on which provider is in use.
	 */
	@Override
	protected File getChunkFile(long time) throws DataCacheException {
		return getPaCacheManager().getChunkFile(getInstrument(), getJfPeriod(), getOfferSide(),
				getInterpolationDescriptor(), time, 5,
				getPaCacheManager().getFeedDataProvider() instanceof TesterFeedDataProvider);
	}

}
