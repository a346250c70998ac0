package com.dalralix.charts.data.datacache.pamanager;

import com.dalralix.api.feed.IFeedDescriptor;
import com.dalralix.api.feed.IPriceAggregationBar;
import com.dalralix.charts.data.datacache.task.DelayedWriteTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Bars of one feed completed in the day in progress, waiting to be appended to its file.
 */
public class BarWriteTask extends DelayedWriteTask {
    private final IFeedDescriptor feedDescriptor;
    /**
     * getBarData returns this list itself, so callers add bars to it directly.
     */
    private final List<IPriceAggregationBar> barData = new ArrayList<>();

    public BarWriteTask(IFeedDescriptor feedDescriptor) {
        this.feedDescriptor = feedDescriptor;
    }

    public IFeedDescriptor getFeedDescriptor() {
        return feedDescriptor;
    }

    public List<IPriceAggregationBar> getBarData() {
        return barData;
    }
}
