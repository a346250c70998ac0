package com.dalralix.charts.data.datacache.kagi;

import com.dalralix.api.feed.IKagi;

/**
 * Empty listener, so subclasses override only the methods they need.
 */
public class KagiLiveFeedAdapter implements IKagiLiveFeedListener {

    @Override
    public void newPriceData(IKagi priceData) {
        // no operations here, used to extend and implement required methods
    }

}
