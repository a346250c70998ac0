/*
 * Provides an IContext for tests whose only working state is an instrument set supplied by the
 * caller. getSubscribedInstruments returns that same set, and both setSubscribedInstruments
 * overloads add to it rather than replace it. Every other getter returns null, false or zero, and
 * the remaining subscription, feed, chart, listener and lifecycle methods do nothing.
 */
package com.dalralix.dds2.greed.util.exchangerate;

import com.dalralix.api.ConfigurableChangeListener;
import com.dalralix.api.IAccount;
import com.dalralix.api.IChart;
import com.dalralix.api.IConsole;
import com.dalralix.api.IContext;
import com.dalralix.api.IDataService;
import com.dalralix.api.IDownloadableStrategies;
import com.dalralix.api.IEngine;
import com.dalralix.api.IHistory;
import com.dalralix.api.IIndicators;
import com.dalralix.api.IReportService;
import com.dalralix.api.IStrategies;
import com.dalralix.api.ITimedData;
import com.dalralix.api.IUserInterface;
import com.dalralix.api.Instrument;
import com.dalralix.api.JFUtils;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.PriceRange;
import com.dalralix.api.ReversalAmount;
import com.dalralix.api.TickBarSize;
import com.dalralix.api.feed.IBarFeedListener;
import com.dalralix.api.feed.IFeedDescriptor;
import com.dalralix.api.feed.IFeedInfo;
import com.dalralix.api.feed.IFeedInfoProvider;
import com.dalralix.api.feed.IFeedListener;
import com.dalralix.api.feed.IFinancialBarFeedListener;
import com.dalralix.api.feed.IFinancialFeedListener;
import com.dalralix.api.feed.IFinancialTickFeedListener;
import com.dalralix.api.feed.IPointAndFigureFeedListener;
import com.dalralix.api.feed.IRangeBarFeedListener;
import com.dalralix.api.feed.IRenkoBarFeedListener;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.api.feed.ITailoredFeedListener;
import com.dalralix.api.feed.ITickBarFeedListener;
import com.dalralix.api.feed.ITickFeedListener;
import com.dalralix.api.instrument.IFinancialInstrument;
import com.dalralix.api.instrument.IFinancialInstrumentProvider;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public class MockContext implements IContext {
    /**
     * The caller's own set is stored, so adds show up in the caller's reference; it must be
     * non-null and mutable before any set call.
     */
    public Set<Instrument> subscribedInstruments;

    public MockContext(Set<Instrument> subscribedInstruments) {
        this.subscribedInstruments = subscribedInstruments;
    }

    /**
     * Code that calls engine methods through this context gets a NullPointerException.
     */
    @Override
    public IEngine getEngine() {
        return null;
    }

    public IChart getChart(Instrument instrument) {
        return null;
    }

    public Set<IChart> getCharts(Instrument instrument) {
        return null;
    }

    public Set<IChart> getCharts() {
        return null;
    }

    public IChart getLastActiveChart() {
        return null;
    }

    public IChart openChart(IFeedDescriptor feedDescriptor) {
        return null;
    }

    public IChart openChart(File template) {
        return null;
    }

    public void saveChart(IChart chart, File template) {
    }

    public void closeChart(IChart chart) {
    }

    @Override
    public IUserInterface getUserInterface() {
        return null;
    }

    /**
     * CalculateRate takes its IHistory as a separate argument, so this null does not affect its
     * rate lookups.
     */
    @Override
    public IHistory getHistory() {
        return null;
    }

    @Override
    public IConsole getConsole() {
        return null;
    }

    @Override
    public IIndicators getIndicators() {
        return null;
    }

    @Override
    public IAccount getAccount() {
        return null;
    }

    public IDownloadableStrategies getDownloadableStrategies() {
        return null;
    }

    @Override
    public JFUtils getUtils() {
        return null;
    }

    @Override
    public IDataService getDataService() {
        return null;
    }

    @Override
    public IReportService getReportService() {
        return null;
    }

    /**
     * The lock flag is ignored; this delegates to the one-argument overload, so it has the same
     * add-only behaviour.
     */
    public void setSubscribedInstruments(Set<Instrument> instruments, boolean lock) {
        setSubscribedInstruments(instruments);
    }

    /**
     * Nothing is removed, so instruments stay in the set once added.
     */
    public void unsubscribeInstruments(Set<Instrument> instruments) {
    }

    public void setSubscribedFinancialInstruments(Set<IFinancialInstrument> financialInstruments, boolean lock) {
    }

    /**
     * CalculateRate uses this set as its search candidates when subscription is not forced. Its
     * getRate also checks membership here to choose between history and a server fetch.
     */
    @Override
    public Set<Instrument> getSubscribedInstruments() {
        return subscribedInstruments;
    }

    /**
     * Adds rather than replaces: a set of {A} followed by a call with {B} gives {A, B}. A forced
     * CalculateRate.get adds the path's missing instruments here, so the caller's set holds them
     * afterwards.
     */
    @Override
    public void setSubscribedInstruments(Set<Instrument> instruments) {
        subscribedInstruments.addAll(instruments);
    }

    @Override
    public void stop() {
    }

    /**
     * Always reports running, whatever stop() was called with.
     */
    @Override
    public boolean isStopped() {
        return false;
    }

    public boolean isFullAccessGranted() {
        return false;
    }

    /**
     * The callable is never run, and callers get null instead of a Future.
     */
    public <T> Future<T> executeTask(Callable<T> callable) {
        return null;
    }

    public File getFilesDir() {
        return null;
    }

    public void pause() {
    }

    public <T extends ITimedData> void subscribeToFeed(ITailoredFeedDescriptor<T> feedDescriptor, ITailoredFeedListener<T> feedListener) {
    }

    public <T extends ITimedData> void unsubscribeFromFeed(ITailoredFeedListener<T> feedListener) {
    }

    public <T extends ITimedData> void unsubscribeFromFeed(ITailoredFeedListener<T> feedListener, ITailoredFeedDescriptor<T> feedDescriptor) {
    }

    public void subscribeToFeed(IFeedDescriptor feedDescriptor, IFeedListener feedListener) {
    }

    public void unsubscribeFromFeed(IFeedListener feedListener) {
    }

    public void unsubscribeFromFeed(IFeedListener feedListener, IFeedDescriptor feedDescriptor) {
    }

    public void subscribeToTicksFeed(Instrument instrument, ITickFeedListener listener) {
    }

    public void unsubscribeFromTicksFeed(IFinancialTickFeedListener listener) {
    }

    public void unsubscribeFromTicksFeed(ITickFeedListener listener) {
    }

    public void subscribeToBarsFeed(Instrument instrument, Period period, OfferSide offerSide, IBarFeedListener listener) {
    }

    public void unsubscribeFromBarsFeed(IFinancialBarFeedListener listener) {
    }

    public void unsubscribeFromBarsFeed(IBarFeedListener listener) {
    }

    public void addConfigurationChangeListener(String parameter, PropertyChangeListener listener) {
    }

    public void removeConfigurationChangeListener(String parameter, PropertyChangeListener listener) {
    }

    public void setConfigurableChangeListener(ConfigurableChangeListener listener) {
    }

    /**
     * A fixed 0 is returned regardless of any tick data.
     */
    public long getTime() {
        return 0;
    }

    public void subscribeToFeed(IFeedInfo feedInfo, IFinancialFeedListener financialfeedListener) {
    }

    public IChart openChart(IFeedInfo feedInfo) {
        return null;
    }

    public IChart getChart(IFinancialInstrument financialInstrument) {
        return null;
    }

    public Set<IChart> getCharts(IFinancialInstrument financialInstrument) {
        return null;
    }

    public IFinancialInstrumentProvider getFinancialInstrumentProvider() {
        return null;
    }

    public IFeedInfoProvider getFeedInfoProvider() {
        return null;
    }

    /**
     * Returns null rather than an empty set, so iterating the result throws.
     */
    public Set<IFinancialInstrument> getSubscribedFinancialInstruments() {
        return null;
    }

    public void setSubscribedFinancialInstruments(Set<IFinancialInstrument> financialInstruments) {
    }

    public void subscribeToTicksFeed(IFinancialInstrument financialInstrument, IFinancialTickFeedListener listener) {
    }

    public void subscribeToBarsFeed(IFinancialInstrument financialInstrument, Period period, OfferSide offerSide, IFinancialBarFeedListener listener) {
    }

    public void subscribeToRangeBarFeed(Instrument instrument, OfferSide offerSide,
                                        PriceRange priceRange, IRangeBarFeedListener listener) {
    }

    public void unsubscribeFromRangeBarFeed(IRangeBarFeedListener listener) {
    }

    public void subscribeToPointAndFigureFeed(Instrument instrument, OfferSide offerSide,
                                              PriceRange priceRange, ReversalAmount reversalAmount, IPointAndFigureFeedListener listener) {
    }

    public void unsubscribeFromPointAndFigureFeed(IPointAndFigureFeedListener listener) {
    }

    public void subscribeToTickBarFeed(Instrument instrument, OfferSide offerSide,
                                       TickBarSize tickBarSize, ITickBarFeedListener listener) {
    }

    public void unsubscribeFromTickBarFeed(ITickBarFeedListener listener) {
    }

    public void subscribeToRenkoBarFeed(Instrument instrument, OfferSide offerSide,
                                        PriceRange brickSize, IRenkoBarFeedListener listener) {
    }

    public void unsubscribeFromRenkoBarFeed(IRenkoBarFeedListener listener) {
    }

    /**
     * As with the other service getters, there is no strategies object behind this context.
     */
    public IStrategies getStrategies() {
        return null;
    }
}
