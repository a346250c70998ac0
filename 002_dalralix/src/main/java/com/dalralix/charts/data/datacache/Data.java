package com.dalralix.charts.data.datacache;

import com.dalralix.api.ITimedData;

/**
 * One element of feed data, a tick or a candle, at its time in milliseconds.
 */
public abstract class Data implements ITimedData {
    public long time;

    protected Data(long time) {
        this.time = time;
    }

    @Override
    public long getTime() {
        return time;
    }
}
