/*
 * Fills the cache for the price-range feed over a span of cache times by supplying what
 * PAAbstractLoadToCacheAction needs. It provides a CachePriceRangeCreator that builds bars, a
 * listener that passes each built bar to handleCacheBar, a typed buffer array and the chunk file
 * lookup. The creator is connected to the listener from getOrCreateCacheBarFeedListener, so bars
 * flow from the creator through the listener to handleCacheBar.
 */
package com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.range;

import com.dalralix.api.feed.IRangeBar;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.IFeedDataProvider;
import com.dalralix.charts.data.datacache.pamanager.IPACacheManager;
import com.dalralix.charts.data.datacache.pamanager.creators.CachePriceRangeCreator;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.IPercentLoadingProgressListener;
import com.dalralix.charts.data.datacache.pamanager.dataload.helpactions.PAAbstractLoadToCacheAction;
import com.dalralix.charts.data.datacache.rangebar.IPriceRangeCreator;
import com.dalralix.charts.data.datacache.rangebar.IPriceRangeLiveFeedListener;
import com.dalralix.charts.data.datacache.rangebar.PriceRangeData;

import java.io.File;

public class PALoadToCachePriceRangeAction extends PAAbstractLoadToCacheAction<IRangeBar, IPriceRangeLiveFeedListener,
                                                                                        IPriceRangeCreator,
                                                                                        ITailoredFeedDescriptor<IRangeBar>>{

	/**
	 * Created on first use, then reused for the life of this action.
	 */
	private CachePriceRangeCreator creator;
	
	public PALoadToCachePriceRangeAction(IFeedDataProvider feedDataProvider,
                                IPACacheManager paCacheManager,
                                ITailoredFeedDescriptor<IRangeBar> feedDescriptor, 
                                IPercentLoadingProgressListener progressListener,
                                long fromCacheTime, long toCacheTime) throws DataCacheException {
		
		super(feedDataProvider, paCacheManager, feedDescriptor, progressListener, fromCacheTime, toCacheTime);
                
		
	}
	
	@Override
	protected CachePriceRangeCreator getOrCreateCreator() throws DataCacheException {
		if (creator == null) {
			creator = new CachePriceRangeCreator(getFeedDescriptor(), getOrCreateCacheBarFeedListener());
		}
		return creator;
	}

	@Override
	protected PriceRangeData[] createDataBuffer(int size) {
		// Gives the base class an array of the concrete bar type.
		return new PriceRangeData[size];
	}
	
	@Override
	protected void initCacheBarFeedListener() {
		   // The listener is installed only once, and later calls keep the existing one.
		   if (getBarListener() == null) {
			   IPriceRangeLiveFeedListener barListener = new IPriceRangeLiveFeedListener() {
				
					@Override
					public void newPriceData(IRangeBar priceRange) {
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
	protected File getChunkFile(long time) throws DataCacheException {
		// The cache manager resolves the chunk file from this descriptor, the time and the fixed
		// argument 5.
		return getPaCacheManager().getChunkFile(getFeedDescriptor(), time, 5);
	}
}
