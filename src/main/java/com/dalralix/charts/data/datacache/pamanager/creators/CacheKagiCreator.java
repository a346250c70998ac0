/*
 * Builds Kagi bars into a one-slot result: the array holds one element, index 0 is always the last
 * element, and each new bar overwrites that slot after it is handed to the cache listener.
 */
package com.dalralix.charts.data.datacache.pamanager.creators;

import com.dalralix.api.feed.IKagi;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.charts.data.datacache.kagi.IKagiLiveFeedListener;
import com.dalralix.charts.data.datacache.kagi.KagiCreator;
import com.dalralix.charts.data.datacache.kagi.KagiData;

public class CacheKagiCreator extends KagiCreator {

    /**
     * This is the same listener given to the superclass, held here so onNewBarCreated can forward
     * each new bar to it.
     */
    private final IKagiLiveFeedListener cacheFeedListener;

    public CacheKagiCreator(ITailoredFeedDescriptor<IKagi> feedDescriptor, IKagiLiveFeedListener cacheFeedListener) {
        super(1, false, feedDescriptor, cacheFeedListener);
        this.cacheFeedListener = cacheFeedListener;
    }

    @Override
    public boolean isAllDesiredDataLoaded() {
        // This is always false, so any caller checking this flag never sees loading as finished.
        return false;
    }

    @Override
    public int getLastElementIndex() {
        return 0;
    }

    @Override
    protected void resetResulArray() {
        result = new KagiData[1];
    }

    @Override
    protected void onNewBarCreated(IKagi data) {
        lastFiredData = data;
        // The bar is rounded before the listener sees it, and then it replaces whatever is in slot
        // 0.
        roundKagi((KagiData)data);
        cacheFeedListener.newPriceData(data);
        getResult()[getLastElementIndex()] = data;
        ((KagiData)data).validate();
    }

}
