/*
 * Binds the last-value listener to kagi lines so it can be passed wherever a kagi listener is
 * expected.
 */
package com.dalralix.charts.data.datacache.intraperiod.listener;

import com.dalralix.api.feed.IKagi;
import com.dalralix.charts.data.datacache.kagi.IKagiLiveFeedListener;

public class LastKagiLiveFeedListener extends LastAbstractPriceAggregationLiveFeedListener<IKagi> 
    implements IKagiLiveFeedListener {
}
