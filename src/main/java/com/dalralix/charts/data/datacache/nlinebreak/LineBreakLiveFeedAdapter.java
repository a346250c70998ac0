/*
 * A listener base whose newPriceData ignores every line, so subclasses override only what they
 * need.
 */
package com.dalralix.charts.data.datacache.nlinebreak;

import com.dalralix.api.feed.ILineBreak;

public abstract class LineBreakLiveFeedAdapter implements ILineBreakLiveFeedListener {

    @Override
    public void newPriceData(ILineBreak lineBreak) {
    }
}
