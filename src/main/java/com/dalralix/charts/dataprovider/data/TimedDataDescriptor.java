/*
 * Feed descriptor that also carries the period in which daily candles are read, DAILY unless set.
 * The copy constructor and equals take that period into account only between two instances of this
 * class.
 */
package com.dalralix.charts.dataprovider.data;

import com.dalralix.api.Period;
import com.dalralix.api.feed.DataInterpolationDescriptor;
import com.dalralix.api.feed.FeedDescriptor;
import com.dalralix.api.feed.IFeedDescriptor;

import java.util.Objects;

/**
 * The feed descriptor of a chart's data, with the period that daily candles are read in.
 */
public class TimedDataDescriptor extends FeedDescriptor {
    private Period dailyFilterPeriod = Period.DAILY;

    public TimedDataDescriptor() {
    }

    public TimedDataDescriptor(IFeedDescriptor descriptor) {
        super(descriptor);
        // A plain feed descriptor has no such period, so the copy keeps DAILY.
        if (descriptor instanceof TimedDataDescriptor) {
            dailyFilterPeriod = ((TimedDataDescriptor) descriptor).getDailyFilterPeriod();
        }
    }

    public Period getDailyFilterPeriod() {
        return dailyFilterPeriod;
    }

    public void setDailyFilterPeriod(Period dailyFilterPeriod) {
        this.dailyFilterPeriod = dailyFilterPeriod;
    }

    public DataInterpolationDescriptor getInterpolationDescriptor() {
        return getDataInterpolationDescriptor();
    }

    public void setInterpolationDescriptor(DataInterpolationDescriptor interpolationDescriptor) {
        setDataInterpolationDescriptor(interpolationDescriptor);
    }

    @Override
    public boolean equals(Object o) {
        // Against a descriptor of another class, only the base fields count.
        return super.equals(o) && (!(o instanceof TimedDataDescriptor)
                || Objects.equals(dailyFilterPeriod, ((TimedDataDescriptor) o).dailyFilterPeriod));
    }

    @Override
    public int hashCode() {
        // Leaving the period out keeps equal objects hashing equal, since equal objects share the
        // base fields.
        return super.hashCode();
    }
}
