package com.dalralix.charts.data.datacache.nlinebreak;

import com.dalralix.api.feed.ILineBreak;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.charts.data.datacache.TickData;
import com.dalralix.charts.data.datacache.priceaggregation.ISessionCreator;

/**
 * Creator of line-break lines from ticks or session candles.
 */
public interface ILineBreakCreator extends ISessionCreator<ILineBreak, TickData, ILineBreakLiveFeedListener, ITailoredFeedDescriptor<ILineBreak>> {

    /**
     * Continues after the lines, oldest first; a reversal has to break through the last ones.
     */
    void setupLastData(ILineBreak[] lines);
}
