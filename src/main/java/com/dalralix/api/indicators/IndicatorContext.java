package com.dalralix.api.indicators;

import com.dalralix.api.IHistory;
import com.dalralix.api.Instrument;
import com.dalralix.api.JFTimeZone;
import com.dalralix.api.feed.IFeedDescriptor;
import com.dalralix.dds2.greed.util.INotificationUtils;

/**
 * What an indicator reaches while it calculates: the history, the notifications and the feed it
 * is calculated on.
 */
public class IndicatorContext {
    private final IHistory history;
    private final INotificationUtils notificationUtils;
    /**
     * Null until setFeedDescriptor is called, and null again after resetFeedDescriptor;
     * IndicatorWrapper passes whatever it holds when it looks up an indicator holder.
     */
    private IFeedDescriptor feedDescriptor;
    /**
     * Starts as UTC, so an indicator whose context is never given a time zone gets UTC; a null
     * passed to setJFTimeZone is stored and returned as null.
     */
    private JFTimeZone timeZone = JFTimeZone.UTC;
    private Instrument[] chartInstruments;

    public IndicatorContext(IHistory history, INotificationUtils notificationUtils) {
        this.history = history;
        this.notificationUtils = notificationUtils;
    }

    public IHistory getHistory() {
        return history;
    }

    public INotificationUtils getNotificationUtils() {
        return notificationUtils;
    }

    public IFeedDescriptor getFeedDescriptor() {
        return feedDescriptor;
    }

    public void setFeedDescriptor(IFeedDescriptor feedDescriptor) {
        this.feedDescriptor = feedDescriptor;
    }

    /**
     * The time zone the chart's daily and longer bars start in.
     */
    public JFTimeZone getJFTimeZone() {
        return timeZone;
    }

    public void setJFTimeZone(JFTimeZone timeZone) {
        this.timeZone = timeZone;
    }

    /**
     * After this, getFeedDescriptor returns null until a new descriptor is set.
     */
    public void resetFeedDescriptor() {
        this.feedDescriptor = null;
    }

    /**
     * The instruments of the chart the indicator is on, its own first.
     */
    public void setChartInstruments(Instrument[] chartInstruments) {
        this.chartInstruments = chartInstruments;
    }
}
