/*
 * Gives the renko live feed listener an empty newPriceData, so a subclass overrides it only when
 * it needs the bars.
 */
package com.dalralix.charts.data.datacache.renko;

import com.dalralix.api.feed.IRenkoBar;
import com.dalralix.charts.data.datacache.nisonrenko.IRenkoLiveFeedListener;

public abstract class RenkoLiveFeedAdapter implements IRenkoLiveFeedListener {

    @Override
    public void newPriceData(IRenkoBar renko) {
    }

}
