/*
 * Loads tick bars for a cache time range into the PA cache. It lazily creates a single
 * CacheTickBarCreator and wires it to the parent's cache bar listener. The bar listener installed
 * here passes each finished bar to handleCacheBar. Chunk files are found through the cache
 * manager, using the feed descriptor and the time.
 */
package com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.tickbar;

import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.api.feed.ITickBar;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.IFeedDataProvider;
import com.dalralix.charts.data.datacache.pamanager.IPACacheManager;
import com.dalralix.charts.data.datacache.pamanager.creators.CacheTickBarCreator;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.IPercentLoadingProgressListener;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.PAAbstractLoadToCacheAction;
import com.dalralix.charts.data.datacache.tickbar.ITickBarCreator;
import com.dalralix.charts.data.datacache.tickbar.ITickBarLiveFeedListener;
import com.dalralix.charts.data.datacache.tickbar.TickBarData;

import java.io.File;

public class PALoadToCacheTickBarAction extends PAAbstractLoadToCacheAction<ITickBar, ITickBarLiveFeedListener, ITickBarCreator, ITailoredFeedDescriptor<ITickBar>> {

	/**
	 * Created on the first getOrCreateCreator call and reused for the rest of this action's life.
	 */
	private CacheTickBarCreator creator;

	public PALoadToCacheTickBarAction(IFeedDataProvider feedDataProvider,
			IPACacheManager paCacheManager,	ITailoredFeedDescriptor<ITickBar> feedDescriptor, 
			IPercentLoadingProgressListener progressListener, long fromCacheTime, long toCacheTime) throws DataCacheException {
		super(feedDataProvider, paCacheManager, feedDescriptor, progressListener, fromCacheTime, toCacheTime);
	}

	@Override
	protected CacheTickBarCreator getOrCreateCreator() throws DataCacheException {
		if(creator == null) {
			// The creator sends its bars to the listener returned by
			// getOrCreateCacheBarFeedListener, so what it produces ends up in handleCacheBar.
			creator = new CacheTickBarCreator(getFeedDescriptor(), getOrCreateCacheBarFeedListener());
	    }
	    return creator;
	}

	@Override
	protected TickBarData[] createDataBuffer(int size) {
		return new TickBarData[size];
	}

	@Override
	protected void initCacheBarFeedListener() {
		// A listener is installed only when none is set yet, so a listener already in place is
		// kept and repeated calls change nothing.
		if (getBarListener() == null) {
			ITickBarLiveFeedListener barListener = new ITickBarLiveFeedListener() {
				public void newPriceData(ITickBar priceRange) {
					// Exceptions from handleCacheBar are printed and swallowed, so a failure on
					// one bar does not stop later bars from arriving through this listener.
					try {
						handleCacheBar(priceRange);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			setBarListener(barListener);
		}
	}

	@Override
	protected File getChunkFile(
			long time) throws DataCacheException {
		// The cache manager picks the chunk from the descriptor and the time, and this call always
		// passes the constant 5 as the third argument.
		return getPaCacheManager().getChunkFile(getFeedDescriptor(), time, 
				5);
	}
}
