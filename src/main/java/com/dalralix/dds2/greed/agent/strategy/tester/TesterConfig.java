/*
 * Supplies a strategy's runtime context during a historical test and routes its feed subscriptions
 * to the tester's notification managers. The full constructor builds the history, indicators,
 * utilities, data service and report service on top of the tester feed data provider. The context
 * hands those out, wraps tester charts in cached delegating wrappers, and opens and closes charts
 * on the Swing event thread inside privileged blocks. Subscriptions of each data type pass through
 * adapter listeners, which three kinds of bookkeeping record: flat per-type lists, maps from typed
 * public listeners to their adapters, and maps from generic listeners to descriptor-keyed
 * adapters. Each unsubscribe path uses these to find exactly the adapters it made. freeResources
 * drains the flat lists, shuts down the chart wrappers and drops the chart controller references,
 * so it should be the last call on an instance.
 */
package com.dalralix.dds2.greed.agent.strategy.tester;

import com.dalralix.api.ConfigurableChangeListener;
import com.dalralix.api.DataType;
import com.dalralix.api.Filter;
import com.dalralix.api.IAccount;
import com.dalralix.api.IBar;
import com.dalralix.api.IChart;
import com.dalralix.api.IConsole;
import com.dalralix.api.IContext;
import com.dalralix.api.IDataService;
import com.dalralix.api.IDownloadableStrategies;
import com.dalralix.api.IIndicators;
import com.dalralix.api.IJFRunnable;
import com.dalralix.api.IReportService;
import com.dalralix.api.IStrategies;
import com.dalralix.api.IStrategy;
import com.dalralix.api.IStrategyListener;
import com.dalralix.api.ITick;
import com.dalralix.api.ITimedData;
import com.dalralix.api.IUserInterface;
import com.dalralix.api.Instrument;
import com.dalralix.api.JFException;
import com.dalralix.api.JFUtils;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.PriceRange;
import com.dalralix.api.ReversalAmount;
import com.dalralix.api.TickBarSize;
import com.dalralix.api.feed.FeedDescriptor;
import com.dalralix.api.feed.FeedInfoProvider;
import com.dalralix.api.feed.FinancialBarFeedListenerWrapper;
import com.dalralix.api.feed.FinancialFeedListenerWrapper;
import com.dalralix.api.feed.IBarFeedListener;
import com.dalralix.api.feed.IFeedDescriptor;
import com.dalralix.api.feed.IFeedInfo;
import com.dalralix.api.feed.IFeedInfoProvider;
import com.dalralix.api.feed.IFeedListener;
import com.dalralix.api.feed.IFinancialBarFeedListener;
import com.dalralix.api.feed.IFinancialFeedListener;
import com.dalralix.api.feed.IFinancialTickFeedListener;
import com.dalralix.api.feed.IKagi;
import com.dalralix.api.feed.ILineBreak;
import com.dalralix.api.feed.IPointAndFigure;
import com.dalralix.api.feed.IPointAndFigureFeedListener;
import com.dalralix.api.feed.IRangeBar;
import com.dalralix.api.feed.IRangeBarFeedListener;
import com.dalralix.api.feed.IRenkoBar;
import com.dalralix.api.feed.IRenkoBarFeedListener;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.api.feed.ITailoredFeedListener;
import com.dalralix.api.feed.ITickBar;
import com.dalralix.api.feed.ITickBarFeedListener;
import com.dalralix.api.feed.ITickFeedListener;
import com.dalralix.api.feed.util.KagiFeedDescriptor;
import com.dalralix.api.feed.util.LineBreakFeedDescriptor;
import com.dalralix.api.feed.util.PointAndFigureFeedDescriptor;
import com.dalralix.api.feed.util.RangeBarFeedDescriptor;
import com.dalralix.api.feed.util.RenkoFeedDescriptor;
import com.dalralix.api.feed.util.TickBarFeedDescriptor;
import com.dalralix.api.feed.util.TicksFeedDescriptor;
import com.dalralix.api.feed.util.TimePeriodAggregationFeedDescriptor;
import com.dalralix.api.impl.DownloadableStrategies;
import com.dalralix.api.impl.NotificationConsoleImpl;
import com.dalralix.api.impl.connect.FacelessUserInterface;
import com.dalralix.api.impl.connect.IChartProvider;
import com.dalralix.api.impl.connect.IFeedKagiListener;
import com.dalralix.api.impl.connect.IFeedLineBreakListener;
import com.dalralix.api.impl.connect.IFeedPointAndFigureListener;
import com.dalralix.api.impl.connect.IFeedRangeBarListener;
import com.dalralix.api.impl.connect.IFeedRenkoListener;
import com.dalralix.api.impl.connect.IFeedTickBarListener;
import com.dalralix.api.instrument.AvailableInstrumentProvider;
import com.dalralix.api.instrument.IFinancialInstrument;
import com.dalralix.api.instrument.IFinancialInstrumentProvider;
import com.dalralix.charts.data.datacache.FeedDataProvider;
import com.dalralix.charts.data.datacache.IFeedDataProvider;
import com.dalralix.charts.data.datacache.ILoadingProgressListener;
import com.dalralix.charts.data.datacache.JForexPeriod;
import com.dalralix.charts.main.interfaces.DDSChartsController;
import com.dalralix.charts.wrapper.DelegatableChartWrapper;
import com.dalralix.dds2.greed.agent.strategy.notification.StrategyRateDataNotificationFactory;
import com.dalralix.dds2.greed.holiday.ClientHolidayScheduleService;
import com.dalralix.dds2.greed.util.FilePathManager;
import com.dalralix.dds2.greed.util.INotificationUtils;
import com.dalralix.dds2.greed.util.JForexUtils;
import com.dalralix.dds2.greed.util.ObjectUtils;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import javax.swing.SwingUtilities;

/**
 * Handles all strategy runtime configuration for the purposes of strategy testing in historical environment.
 *
 */
public class TesterConfig implements IContext, IChartProvider {
    
    /**
     * Shared zero-length result that getDelayedTasks returns whenever no task is pending, so
     * polling an idle queue allocates no new array.
     */
    private static final FutureTask<?>[] EMPTY_DELAYED_TASKS = new FutureTask[0];
    private final TesterHistory testerHistory;
    private final TesterCustodian engine;
    private final IIndicators indicators;
    /**
     * Written by stop() and read by isStopped(), possibly on different threads; volatile makes the
     * write visible to the reader without locking. Nothing ever resets it to false.
     */
    private volatile boolean stop;
    private final ILoadingProgressListener progressListener;
    private final INotificationUtils notificationUtils;
    private final boolean isFullAccessGranted;
    private final IConsole console;
    /**
     * Tasks queued by executeTask that nothing here runs; a caller of getDelayedTasks runs them.
     * Every access synchronizes on the list itself, which is the lock shared by executeTask and
     * getDelayedTasks.
     */
    private final List<FutureTask<?>> delayedTasks = new ArrayList<>();
    /**
     * Chart data keyed by instrument. It may be null, in which case the chart getters return null
     * or empty sets and openChart throws. Its key set also limits which instruments openChart
     * accepts.
     */
    private final Map<Instrument, TesterChartData> chartPanels;
    private final File filesDir;
    private final ExecutionControl executionControl;
    private final IStrategyRunner strategyRunner;
    private final IAccount account;
    private final IStrategy strategy;
    private final JForexUtils jfUtils;
    private final IDataService dataService;
    private final IReportService reportService;
    private final ITesterReport testerReport;
    private final IDownloadableStrategies downloadableStrategies;
    private final IFinancialInstrumentProvider financialInstrumentProvider;
    /**
     * Assigned only by the full constructor. The history-taking constructor leaves it null, so
     * getFeedInfoProvider returns null on such instances.
     */
    private IFeedInfoProvider feedInfoProvider;
    /**
     * Flat per-type registries. Each listener or adapter that the notification manager accepts is
     * appended, and each manager-level unsubscribe removes one occurrence. freeResources walks
     * copies of these lists to unsubscribe whatever is left.
     */
    private final List<ITickFeedListener> tickFeedListenerListeners = new ArrayList<>();
    private final List<IBarFeedListener> barFeedListenerListeners = new ArrayList<>();
    private final List<IFeedPointAndFigureListener> pointAndFigureFeedListenerListeners = new ArrayList<>();
    private final List<IFeedRangeBarListener> rangeBarFeedListenerListeners = new ArrayList<>();
    private final List<IFeedRenkoListener> renkoBarFeedListenerListeners = new ArrayList<>();
    private final List<IFeedLineBreakListener> nLineBreakFeedListenerListeners = new ArrayList<>();
    private final List<IFeedKagiListener> kagiFeedListenerListeners = new ArrayList<>();
    private final List<IFeedTickBarListener> tickBarFeedListenerListeners = new ArrayList<>();

    /**
     * For a generic IFeedListener given to subscribeToFeed, these map the typed descriptor to the
     * adapters created for it. unsubscribeFromFeed uses them to find the adapters to remove.
     * Subscribing the same listener twice with equal descriptors leaves two adapters in one list.
     */
    private final Map<IFeedListener, Map<IFeedDescriptor, List<IFeedPointAndFigureListener>>> pointAndFigureFeedListenerDescriptiveMap = new HashMap<>();
    private final Map<IFeedListener, Map<IFeedDescriptor, List<IFeedRangeBarListener>>> rangeBarFeedListenerDescriptiveMap = new HashMap<>();
    private final Map<IFeedListener, Map<IFeedDescriptor, List<IFeedTickBarListener>>> tickBarFeedListenerDescriptiveMap = new HashMap<>();
    private final Map<IFeedListener, Map<IFeedDescriptor, List<IFeedRenkoListener>>> renkoFeedListenerDescriptiveMap = new HashMap<>();
    private final Map<IFeedListener, Map<IFeedDescriptor, List<IFeedLineBreakListener>>> nLineBreakFeedListenerDescriptiveMap = new HashMap<>();
    private final Map<IFeedListener, Map<IFeedDescriptor, List<IFeedKagiListener>>> kagiFeedListenerDescriptiveMap = new HashMap<>();
    private final Map<IFeedListener, Map<IFeedDescriptor, List<IBarFeedListener>>> barFeedListenerDescriptiveMap = new HashMap<>();
    private final Map<IFeedListener, Map<IFeedDescriptor, List<ITickFeedListener>>> tickFeedListenerDescriptiveMap = new HashMap<>();
    /**
     * Maps a tailored listener and its tailored descriptor to the intermediate IFeedListeners made
     * by subscribeToFeed(ITailoredFeedDescriptor, ITailoredFeedListener). The tailored unsubscribe
     * methods feed those intermediates back into the generic unsubscribe.
     */
    private final Map<ITailoredFeedListener<?>, Map<ITailoredFeedDescriptor<?>, List<IFeedListener>>> tailoredFeedListenerDescriptiveMap = new HashMap<>();

    /**
     * Maps a public typed bar listener to every adapter made for it by the matching typed
     * subscribe method. One unsubscribe call can then detach all of them, for example two
     * subscriptions of one listener with different sizes. Each map is wrapped with
     * Collections.synchronizedMap, so single get and put calls are atomic.
     */
    private final Map<ITickBarFeedListener, List<IFeedTickBarListener>> tickBarListenerMapperMap = Collections.synchronizedMap(new HashMap<>());
    private final Map<IRenkoBarFeedListener, List<IFeedRenkoListener>> renkoBarListenerMapperMap = Collections.synchronizedMap(new HashMap<>());
    private final Map<IRangeBarFeedListener, List<IFeedRangeBarListener>> rangeBarListenerMapperMap =  Collections.synchronizedMap(new HashMap<>());
    private final Map<IPointAndFigureFeedListener, List<IFeedPointAndFigureListener>> pnfBarListenerMapperMap = Collections.synchronizedMap(new HashMap<>());

    /**
     * These three references are non-final because freeResources sets them to null. From then on
     * openChart returns null, and closeChart and getTime have no controller or provider to use.
     */
    private ITesterInternalChartController testerInternalChartController;
    private IFeedDataProvider testerFeedDataProvider;
    private DDSChartsController ddsChartsController;
    /**
     * Caches one wrapper per underlying chart, so repeated lookups of the same chart return the
     * same wrapper instance. freeResources shuts each wrapper down and empties the cache.
     */
    private final Map<IChart, DelegatableChartWrapper> delegatableChartWrappers = new HashMap<>();


    /**
     * Full constructor used when the tester runs with charts and reports. It derives its
     * collaborators from the arguments rather than storing most of them directly. The history
     * depends on the orders provider and tester feed provider, the indicators depend on that
     * history, and the utilities and data service are built from the same history.
     */
    public TesterConfig(TesterCustodian engine, INotificationUtils notificationUtils,
                        boolean isFullAccessGranted, Map<Instrument, TesterChartData> chartPanels,
                        ExecutionControl executionControl, TesterOrdersProvider ordersProvider,
                        ILoadingProgressListener progressListener, IStrategyRunner strategyRunner,
                        final IAccount account, IStrategy strategy, final IFeedDataProvider feedDataProvider,
                        ITesterInternalChartController testerInternalChartController, TesterFeedDataProvider testerFeedDataProvider,
                        DDSChartsController ddsChartsController, ITesterReport testerReport) {
        this.strategyRunner = strategyRunner;
        // The history is created first because the indicators, utilities and data service below
        // all take it as an argument. It is given the account currency and the engine's currency
        // converter so it can work in account terms.
        this.testerHistory = new TesterHistory(ordersProvider, strategyRunner, account.getAccountCurrency(), engine.getCurrencyConverter(), testerFeedDataProvider);
        this.indicators = new TesterIndicators(testerHistory, notificationUtils, strategyRunner);
        this.engine = engine;
        this.notificationUtils = notificationUtils;
        this.isFullAccessGranted = isFullAccessGranted;
        this.console = new NotificationConsoleImpl(notificationUtils);
        this.chartPanels = chartPanels;
        // The strategy files directory is fixed once, from the FilePathManager singleton, when the
        // config is constructed.
        this.filesDir = FilePathManager.getInstance().getFilesForStrategiesDir();
        this.executionControl = executionControl;
        this.progressListener = progressListener;
        this.account = account;
        this.strategy = strategy;
        // JForexUtils receives this config as its context. It gets order utilities only when a
        // tester feed data provider was supplied; otherwise it gets null.
        this.jfUtils = new JForexUtils(testerHistory, this, testerFeedDataProvider != null ? testerFeedDataProvider.getOrderUtils() : null);
        // The data service receives both the tester feed provider and the regular one, plus the
        // same history, account currency and converter used above.
        this.dataService = new TesterDataService(testerFeedDataProvider, feedDataProvider, testerHistory, strategyRunner,
                notificationUtils, strategy, account.getAccountCurrency(), engine.getCurrencyConverter());
        this.testerReport = testerReport;
        this.reportService = new TesterReportService(testerReport);
        this.downloadableStrategies = new DownloadableStrategies();
        this.testerInternalChartController = testerInternalChartController;
        this.testerFeedDataProvider = testerFeedDataProvider;
        this.ddsChartsController = ddsChartsController;
        this.financialInstrumentProvider = AvailableInstrumentProvider.INSTANCE;
        // A new FeedInfoProvider per config. The other constructor never assigns this field.
        this.feedInfoProvider = new FeedInfoProvider();
    }

    /**
     * Reduced constructor that takes an existing history instead of building one. It leaves the
     * data service, tester report and report service null, and never assigns the chart
     * controllers, tester feed provider or feed info provider. On such an instance openChart
     * therefore returns null after its argument checks.
     */
    public TesterConfig(TesterCustodian engine,
                        INotificationUtils notificationUtils, 
                        boolean isFullAccessGranted,
                        Map<Instrument, TesterChartData> chartPanels,
                        ExecutionControl executionControl,
                        TesterOrdersProvider ordersProvider,
                        ILoadingProgressListener progressListener,
                        IStrategyRunner strategyRunner, 
                        final IAccount account, 
                        IStrategy strategy,
                        final TesterHistory history) {
        this.strategyRunner = strategyRunner;
        this.testerHistory = history;
        this.indicators = new TesterIndicators(testerHistory, notificationUtils, strategyRunner);
        this.engine = engine;
        this.notificationUtils = notificationUtils;
        this.isFullAccessGranted = isFullAccessGranted;
        this.console = new NotificationConsoleImpl(notificationUtils);
        this.chartPanels = chartPanels;
        this.filesDir = FilePathManager.getInstance().getFilesForStrategiesDir();
        this.executionControl = executionControl;
        this.progressListener = progressListener;
        this.account = account;
        this.strategy = strategy;
        // No tester feed provider exists on this path, so the utilities get null order utilities.
        this.jfUtils = new JForexUtils(testerHistory, this, null);
        this.downloadableStrategies = new DownloadableStrategies();
        this.financialInstrumentProvider = AvailableInstrumentProvider.INSTANCE;
        this.dataService = null;
        this.testerReport = null;
        this.reportService = null;
    }
    
    @Override
    public TesterCustodian getEngine() {
        return engine;
    }

    @Override
    public IUserInterface getUserInterface() {
        // Each call returns a new FacelessUserInterface; the tester offers no interactive user
        // interface to strategies.
        return new FacelessUserInterface();
    }

    @Override
    public TesterHistory getHistory() {
        return testerHistory;
    }
    
    @Override
    public IConsole getConsole() {
        return console;
    }

    @Override
    public IIndicators getIndicators() {
        return indicators;
    }

    @Override
    public IAccount getAccount() {
        return account;
    }

    public IDownloadableStrategies getDownloadableStrategies() {
        return downloadableStrategies;
    }
    
    @Override
    public JFUtils getUtils() {
        return jfUtils;
    }
    
    @Override
    public IDataService getDataService() {
        return dataService;
    }
    
    @Override
    public IReportService getReportService() {
        return reportService;
    }
    
    public ITesterReport getTesterReport(){
    	return testerReport;
    }
    
    public File getFilesDir() {
        return filesDir;
    }

    public IFinancialInstrumentProvider getFinancialInstrumentProvider() {
        return financialInstrumentProvider;
    }

    public IFeedInfoProvider getFeedInfoProvider() {
        return feedInfoProvider;
    }

    /**
     * Reads the current time from the tester feed data provider rather than from the system clock.
     * Only the full constructor sets that provider, and freeResources clears it.
     */
    public long getTime() {
        return testerFeedDataProvider.getCurrentTime();
    }
    
    @Override
    public void stop() {
        stop = true;
    }

    @Override
    public boolean isStopped() {
        // A test counts as stopped when stop() was called or when the progress listener reports
        // that the job should stop. Either source alone is enough.
        return stop || progressListener.stopJob();
    }

    public void pause() {
        executionControl.pause();
    }
    
    public boolean isFullAccessGranted() {
        return isFullAccessGranted;
    }
    
    public boolean isTestFinished() {
        // The test is reported finished whenever the execution control is not executing.
        return !executionControl.isExecuting();
    }
    
    public void addConfigurationChangeListener(String parameter, PropertyChangeListener listener) {
    }

    public void removeConfigurationChangeListener(String parameter, PropertyChangeListener listener) {
    }

    public void setConfigurableChangeListener(ConfigurableChangeListener listener) {
    }

    /**
     * Each call builds a fresh IStrategies in which every method throws JFException, so a strategy
     * under test cannot start or stop other strategies.
     */
    public IStrategies getStrategies() {
        return new IStrategies() {
            public long startStrategy(File jfxFile, IStrategyListener listener, Map<String, Object> configurables, boolean fullAccess) throws JFException {
                throw new JFException("Not supported by tester");
            }
            
            public long startStrategy(IStrategy instance, IStrategyListener listener, boolean fullAccess) throws JFException {
                throw new JFException("Not supported by tester");
            }

            public void stopStrategy(long strategyId) throws JFException{
                throw new JFException("Not supported by tester");
            }

            public void stopAll() throws JFException {
                throw new JFException("Not supported by tester");
            }
        };
    }

    /**
     * Returns the cached wrapper around the instrument's tester chart, not the raw chart. It
     * returns null when there are no chart panels or when the instrument has no entry.
     */
    public IChart getChart(Instrument instrument) {
        if(chartPanels != null) {
            TesterChartData chartObjects = chartPanels.get(instrument);
            if(chartObjects != null) {
                return getOrCreate(chartObjects.chart);
            }
        }
        return null;
    }

    public IChart getChart(IFinancialInstrument instrument) {
        // The cast throws ClassCastException for an IFinancialInstrument that is not an
        // Instrument.
        return getChart((Instrument)instrument);
    }

    @Override
    public IChart getChartDelegate(IChart chart) {
        // A chart that is already a DelegatableChartWrapper is returned unchanged, so a wrapper is
        // never wrapped again. Any other chart goes through the per-chart cache.
        if(chart instanceof DelegatableChartWrapper) {
            return chart;
        } else {
            return getOrCreate(chart);
        }
    }

    /**
     * Each instrument has at most one chart data entry, so the result is either empty or a single
     * cached wrapper.
     */
    public Set<IChart> getCharts(Instrument instrument) {
        if(chartPanels == null) {
            return Collections.emptySet();
        }
        TesterChartData chartObjects = chartPanels.get(instrument);
        if(chartObjects != null) {
            return Collections.singleton(getOrCreate(chartObjects.chart));
        }
        return Collections.emptySet();
    }

    public Set<IChart> getCharts(IFinancialInstrument instrument) {
        return getCharts((Instrument)instrument);
    }

    /**
     * Collects a wrapper for every chart data entry into a new HashSet, so the set has no defined
     * order and changing it does not affect the cache.
     */
    public Set<IChart> getCharts() {
        if(chartPanels == null) {
            return Collections.emptySet();
        }
        Set<IChart> result = new HashSet<IChart>();
        for(TesterChartData chartObjects : chartPanels.values()) {
            result.add(getOrCreate(chartObjects.chart));
        }
        return result;
    }

    /**
     * Looks up the wrapper for a chart and creates it on the first request, keyed by the raw
     * chart. Calling getChart twice for the same instrument therefore returns the same wrapper.
     * The wrapper is tied to the strategy's class name and to the runner's mouse-event support
     * manager.
     */
    private IChart getOrCreate(IChart chart) {
        DelegatableChartWrapper wrapper = delegatableChartWrappers.get(chart);
        if(wrapper == null) {
            wrapper = new DelegatableChartWrapper(chart, strategy.getClass().getName(), strategyRunner.getMouseEventsSupportManager());
            delegatableChartWrappers.put(chart, wrapper);
        }
        return wrapper;
    }

    /**
     * Returns the raw chart, not a wrapper, of the first instrument in the map's key iteration
     * order that has a non-null entry. No record of chart activity is consulted, so which chart
     * comes back depends on the map's ordering.
     */
    public IChart getLastActiveChart() {
        if(chartPanels == null) {
            return null;
        }
        for(Instrument instr : chartPanels.keySet()) {
            if(chartPanels.get(instr) != null) {
                return chartPanels.get(instr).chart;
            }
        }
        return null;
    }

    /**
     * Converts the feed info to a descriptor through AvailableInstrumentProvider, then takes the
     * descriptor path below.
     */
    public IChart openChart(IFeedInfo feedInfo) {
        IFeedDescriptor feedDescriptor = AvailableInstrumentProvider.INSTANCE.convertToFeedDescriptor(feedInfo);
        return openChart(feedDescriptor);
    }


    /**
     * Opens a new tester chart for a feed. A null descriptor throws IllegalArgumentException and
     * null chart panels throw NullPointerException. When the chart controllers or tester feed
     * provider are absent, as with the reduced constructor or after freeResources, it returns null
     * without trying.
     */
    public IChart openChart(IFeedDescriptor feedDescriptor) {
        if (feedDescriptor == null) {
            throw new IllegalArgumentException("The FeedDescriptor is null");
        }

        if (chartPanels == null) {
            throw new NullPointerException("chartPanels is null");
        }

        if (testerInternalChartController == null || ddsChartsController == null || testerFeedDataProvider == null) {
            return null;
        }

        try {
            // doPrivileged runs the action with this class's permissions instead of those of the
            // calling strategy code. Unchecked exceptions thrown inside it reach the caller
            // directly; checked ones arrive wrapped in PrivilegedActionException.
            return AccessController.doPrivileged(new PrivilegedExceptionAction<IChart>() {
                @Override
                public IChart run() throws Exception {
                    JForexPeriod forexPeriod = null;
                    try {
                        // The chart period comes from the descriptor. If the descriptor cannot be
                        // turned into a period, the error is rethrown with a message saying the
                        // chart cannot be opened.
                        forexPeriod = JForexPeriod.createJForexPeriod(feedDescriptor);
                    } catch (IllegalArgumentException exc) {
                        throw new IllegalArgumentException("The chart cannot be opened, " + exc.getMessage());
                    }

                    Instrument instrument = feedDescriptor.getInstrument();
                    if (instrument == null) {
                        throw new IllegalArgumentException("The chart cannot be opened, the Instrument is null.");
                    }

                    DataType dataType = feedDescriptor.getDataType();
                    OfferSide offerSide = feedDescriptor.getOfferSide();
                    // A tick feed needs no offer side, so a null side is accepted only when the
                    // data type is TICKS. A bar-type descriptor without a side is rejected here.
                    if (offerSide == null && dataType != DataType.TICKS) {
                        throw new IllegalArgumentException("The chart cannot be opened, the OfferSide is null.");
                    }

                    // Only instruments already present in the chart panels map, meaning
                    // instruments chosen before the test started, can get a new chart.
                    Set<Instrument> instruments = chartPanels.keySet();
                    if (!instruments.contains(instrument)) {
                        throw new IllegalArgumentException("The chart cannot be opened for " + instrument.toString()
                            + ", select " + instrument.toString() + " before testing");
                    }

                    // The chart data for the new chart points at the tester feed provider. Its
                    // chartPanelId is read after openChartsForInstruments returns, so that call is
                    // expected to fill it in.
                    final TesterChartData testerChartData = new TesterChartData();
                    testerChartData.instrument = instrument;
                    testerChartData.offerSide = offerSide;
                    testerChartData.jForexPeriod = forexPeriod;
                    testerChartData.feedDataProvider = testerFeedDataProvider;

                    Map<Instrument, TesterChartData> instrumentsAndProviders = new HashMap<>();
                    instrumentsAndProviders.put(instrument, testerChartData);
                    // The holder carries the chart from the event-thread lambda back to this
                    // thread, because a lambda cannot assign to a local variable.
                    final ObjectUtils.Holder<IChart> holder = new ObjectUtils.Holder<>();

                    // invokeAndWait runs the block on the Swing event thread and blocks until it
                    // finishes, so the holder is filled before it is read below. Swing throws an
                    // Error if invokeAndWait is called from the event thread itself. An exception
                    // raised inside the block comes back as InvocationTargetException.
                    SwingUtilities.invokeAndWait(() -> {
                        testerInternalChartController.openChartsForInstruments(instrumentsAndProviders, "");
                        IChart chart = ddsChartsController.getIChartBy(testerChartData.chartPanelId);
                        holder.setValue(chart);
                    });
                    return holder.getValue();
                }
            });
        } catch (PrivilegedActionException exc) {
            // Checked exceptions from the action are rethrown unchecked: a RuntimeException is
            // thrown as is, and anything else is wrapped. This covers interruption while waiting,
            // and failures on the event thread reported through InvocationTargetException.
            if (exc.getException() instanceof RuntimeException)
                throw (RuntimeException)exc.getException();
            else
                throw new RuntimeException(exc.getException());
        }
    }
    
    /**
     * Charts cannot be opened from a template during back-testing; every call throws
     * IllegalStateException.
     */
    public IChart openChart(File template) {
        throw new IllegalStateException("It's not designed to open charts in back-testing at the moment");
    }

    /**
     * Saving a chart to a template is likewise rejected on every call.
     */
    public void saveChart(IChart chart, File template) {
        throw new IllegalStateException("It's not designed to save charts in back-testing at the moment");
    }

    /**
     * Closes a chart on the Swing event thread. A null chart, or one the charts controller does
     * not know, is ignored without error. A known chart that is not a historical tester chart is
     * rejected.
     */
    public void closeChart(final IChart chart) {
        try {
            AccessController.doPrivileged(new PrivilegedExceptionAction<Void>() {
                @Override
                public Void run() throws Exception {
                    SwingUtilities.invokeAndWait(() -> {
                        // The id lookup runs inside the event-thread block because it walks the
                        // charts controller's registered charts.
                        int chartId = getChartId(chart);
                        if (chartId == -1) {
                            return;
                        } else if (!chart.isHistoricalTesterChart()) {
                            // Thrown on the event thread, so the caller receives it as an
                            // InvocationTargetException wrapped by the handler below, not as a
                            // bare IllegalArgumentException.
                            throw new IllegalArgumentException("Only historical tester chart can be closed");
                        } else {
                            ddsChartsController.getTabsAndFramesController().closeChart(chartId);
                        }
                    });
                    return null;
                }
            });
        } catch (PrivilegedActionException e) {
            // Same unwrapping as in openChart: checked exceptions from the action, including
            // InvocationTargetException and InterruptedException from invokeAndWait, become
            // unchecked.
            if (e.getException() instanceof RuntimeException)
                throw (RuntimeException)e.getException();
            else
                throw new RuntimeException(e.getException());
        }

    }

    /**
     * Returns -1 for null, or when no registered chart matches. A wrapper is first unwrapped to
     * its delegate, because the controller holds raw charts. For example, a wrapper returned by
     * getChart resolves to its raw chart, and the loop returns the id whose chart equals it.
     */
    private int getChartId(IChart chart) {
        if (chart == null)
            return -1;
        IChart testee = chart;
        if (chart instanceof DelegatableChartWrapper) {
            testee = DelegatableChartWrapper.class.cast(chart).getDelegate();
        }
        // A linear scan over every registered chart id, comparing charts with equals.
        Set<Integer> ids = ddsChartsController.getChartControllerIdies();
        for (Integer id : ids) {
            IChart iChart = ddsChartsController.getIChartBy(id.intValue());
            if (iChart.equals(testee))
                return id.intValue();
        }
        return -1;
    }

    /**
     * Only wraps the callable and queues it; nothing here runs it. The returned Future stays
     * incomplete until some caller takes the task from getDelayedTasks and runs it.
     */
    public <T> Future<T> executeTask(Callable<T> callable) {
        FutureTask<T> futureTask = new FutureTask<T>(callable);
        synchronized(delayedTasks) {
            delayedTasks.add(futureTask);
        }
        return futureTask;
    }

    /**
     * Returns a snapshot that keeps the tasks already run at its start, so a caller can run only
     * those past the ones it ran; once every task has run, the queue is emptied.
     */
    public FutureTask<?>[] getDelayedTasks() {
        synchronized(delayedTasks) {
            // allMatch is true for an empty list as well, so an empty queue also yields the shared
            // empty array. Example: with tasks A done and B pending, the result is [A, B]. Once B
            // is also done, the next call clears the list and returns the empty array.
            if(delayedTasks.stream().allMatch(FutureTask::isDone)) {
                delayedTasks.clear();
                return EMPTY_DELAYED_TASKS;
            }
            return delayedTasks.toArray(new FutureTask[delayedTasks.size()]);
        }
    }

    @Override
    public void setSubscribedInstruments(Set<Instrument> instruments) {
        // The single-argument form subscribes with the lock flag set to false.
        setSubscribedInstruments(instruments, false);
    }

    public void setSubscribedFinancialInstruments(Set<IFinancialInstrument> financialInstruments) {
        // The financial instrument set is converted to plain Instrument values through
        // AvailableInstrumentProvider before subscribing.
        Set<Instrument> instruments = AvailableInstrumentProvider.INSTANCE.convertToInstrumentSet(financialInstruments);
        setSubscribedInstruments(instruments);
    }

    /**
     * Subscription is delegated to the strategy runner with this config as the context, inside a
     * privileged block.
     */
    public void setSubscribedInstruments(final Set<Instrument> instruments, final boolean lock) {
        try {
            AccessController.doPrivileged(new PrivilegedExceptionAction<Object>() {
                @Override
                public Object run() throws Exception {
                    strategyRunner.subscribeInstruments(TesterConfig.this, instruments, lock);
                    return null;
                }
            });
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    public void setSubscribedFinancialInstruments(Set<IFinancialInstrument> financialInstruments, boolean lock) {
        Set<Instrument> instruments = AvailableInstrumentProvider.INSTANCE.convertToInstrumentSet(financialInstruments);
        setSubscribedInstruments(instruments, lock);
    }

    @Override
    public Set<Instrument> getSubscribedInstruments() {
        // The subscribed set comes from the engine's active instruments on each call; no copy is
        // kept here.
        return engine.getActiveInstruments();
    }

    public Set<IFinancialInstrument> getSubscribedFinancialInstruments() {
        Set<Instrument> instruments = getSubscribedInstruments();
        // Copies the engine's set into a new HashSet typed as IFinancialInstrument, which works
        // because Instrument is a subtype. Changing the result does not affect the engine.
        Set<IFinancialInstrument> financialInstruments = new HashSet<IFinancialInstrument>(instruments);
        return financialInstruments;
    }

    /**
     * Mirrors setSubscribedInstruments: a privileged runner call whose every Throwable is wrapped
     * in a RuntimeException.
     */
    public void unsubscribeInstruments(final Set<Instrument> instruments) {
        try {
            AccessController.doPrivileged(new PrivilegedExceptionAction<Object>() {
                @Override
                public Object run() throws Exception {
                    strategyRunner.unsubscribeInstruments(TesterConfig.this, instruments);
                    return null;
                }
            });
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Adapts the financial listener with a new FinancialBarFeedListenerWrapper and casts the
     * instrument to Instrument, which throws ClassCastException for any other
     * IFinancialInstrument.
     */
    public void subscribeToBarsFeed(IFinancialInstrument instrument, 
            Period period, 
            OfferSide offerSide, 
            IFinancialBarFeedListener listener) {
        subscribeToBarsFeed((Instrument)instrument, period, offerSide, new FinancialBarFeedListenerWrapper(listener));
    }

    /**
     * Validates every argument with a NullPointerException naming the missing one before any state
     * changes. A failed check therefore leaves the history, the manager and the flat list
     * untouched.
     */
    public void subscribeToBarsFeed(final Instrument instrument,
                                    final Period period,
                                    final OfferSide offerSide,
                                    final IBarFeedListener listener) {
        if(instrument == null) {
            throw new NullPointerException("Instrument is null");
        }
        if(offerSide == null) {
            throw new NullPointerException("OfferSide is null");
        }
        if(period == null) {
            throw new NullPointerException("Period is null");
        }
        if(listener == null) {
            throw new NullPointerException("IBarFeedListener is null");
        }

        final IFeedDescriptor feedDescriptor = new FeedDescriptor(DataType.TIME_PERIOD_AGGREGATION, instrument, period, offerSide);
        try {
            AccessController.doPrivileged(new PrivilegedExceptionAction<Object>() {
                @Override
                public Object run() throws Exception {
                    // The history is prepared before the listener is registered. It starts
                    // tracking an in-progress candle for this period and fills the current candles
                    // for the instrument from the runner's feed provider, so those candles already
                    // exist when notifications begin.
                    testerHistory.addInProgressCandlePeriod(period);
                    testerHistory.fillCurrentCandles(instrument, period, strategyRunner.getFeedDataProvider());

                    // Registers with the candle notification manager for the historical tester,
                    // identifying the strategy as an IJFRunnable. The cast throws
                    // ClassCastException if the strategy does not implement that interface.
                    StrategyRateDataNotificationFactory.getInstance()
                        .getCandleNotificationManager()
                        .subscribeToBarsFeedForHistoricalTester((IJFRunnable)TesterConfig.this.strategy,
                            strategyRunner, feedDescriptor, listener, null, null, null, notificationUtils);
                    // The flat list is updated only after the manager call returns, so a failed
                    // registration leaves no entry for freeResources to unsubscribe.
                    barFeedListenerListeners.add(listener);

                    return null;
                }
            });
        } catch (PrivilegedActionException e) {
            // Only checked exceptions reach this handler. Unchecked exceptions from the history or
            // the manager propagate out of doPrivileged unwrapped.
            throw new RuntimeException(e);
        }
    }

    /**
     * Wraps the financial listener in a new wrapper and goes through the IBarFeedListener path.
     */
    public void unsubscribeFromBarsFeed(IFinancialBarFeedListener listener) {
        unsubscribeFromBarsFeed(new FinancialBarFeedListenerWrapper(listener));
    }

    /**
     * Detaches the listener from the candle notification manager, then removes one occurrence from
     * the flat list. A listener subscribed twice appears twice there, so each call removes only
     * one entry.
     */
    public void unsubscribeFromBarsFeed(IBarFeedListener listener) {
        StrategyRateDataNotificationFactory.getInstance()
            .getCandleNotificationManager()
            .unsubscribeFromBarsFeedForHistoricalTester((IJFRunnable)strategy, strategyRunner, listener);
        barFeedListenerListeners.remove(listener);
    }

    /**
     * Tick subscriptions always use a descriptor with Period.TICK and the BID side; the caller
     * cannot choose the side for this feed.
     */
    public void subscribeToTicksFeed(final Instrument instrument, ITickFeedListener listener) {
        if(instrument == null) {
            throw new NullPointerException("Instrument is null");
        }
        if(listener == null) {
            throw new NullPointerException("ITickFeedListener is null");
        }

        final IFeedDescriptor feedDescriptor = new FeedDescriptor(DataType.TICKS, instrument, Period.TICK, OfferSide.BID);

        try {
            AccessController.doPrivileged(new PrivilegedExceptionAction<Object>() {
                @Override
                public Object run() throws Exception {
                    StrategyRateDataNotificationFactory.getInstance()
                        .getTickNotificationManager()
                        .subscribeToBarsFeedForHistoricalTester(
                            (IJFRunnable)TesterConfig.this.strategy,
                            strategyRunner,
                            feedDescriptor,
                            listener,
                            null, null, null, notificationUtils);
                    // Recorded only after the tick notification manager accepts the listener, as
                    // with bars.
                    tickFeedListenerListeners.add(listener);
                    return null;
                }
            });
        } catch (PrivilegedActionException e) {
            throw new RuntimeException(e);
        }
    }

    public void subscribeToTicksFeed(IFinancialInstrument financialInstrument, IFinancialTickFeedListener listener) {
    }

    /**
     * Detaches the listener from the tick notification manager, then removes one matching entry
     * from the flat tick list.
     */
    public void unsubscribeFromTicksFeed(ITickFeedListener listener) {
        StrategyRateDataNotificationFactory.getInstance()
            .getTickNotificationManager()
            .unsubscribeFromBarsFeedForHistoricalTester((IJFRunnable)strategy, strategyRunner, listener);
            tickFeedListenerListeners.remove(listener);
    }
    
    public void unsubscribeFromTicksFeed(IFinancialTickFeedListener listener) {
    }

    /**
     * Shared by the public point-and-figure method and subscribeToFeed. Any missing field throws a
     * NullPointerException before the history is touched. The calculation method is required only
     * when the time session is not Period.TICK. The base period is always required.
     */
    private void subscribeToPointAndFigureFeed(final PointAndFigureFeedDescriptor feedDescriptor, IFeedPointAndFigureListener listener) {
        if(feedDescriptor == null) {
            throw new NullPointerException("PointAndFigureFeedDescriptor is null");
        }
        if(listener == null) {
            throw new NullPointerException("IPointAndFigureFeedListener is null");
        }
        if(feedDescriptor.getInstrument() == null) {
            throw new NullPointerException("Instrument is null");
        }
        if(feedDescriptor.getOfferSide() == null) {
            throw new NullPointerException("OfferSide is null");
        }
        if(feedDescriptor.getPriceRange() == null) {
            throw new NullPointerException("PriceRange is null");
        }
        if(feedDescriptor.getReversalAmount() == null) {
            throw new NullPointerException("ReversalAmount is null");
        }
        if(feedDescriptor.getTimeSession() == null) {
            throw new NullPointerException("Time session is null");
        }
        if (!Period.TICK.equals(feedDescriptor.getTimeSession())) {
            if(feedDescriptor.getCalculationMethod() == null) {
                throw new NullPointerException("CalculationMethod is null");
            }
        }
        if (feedDescriptor.getPeriod() == null) {
            throw new NullPointerException("Base period is null");
        }
        // Creates or reuses the history's in-progress point-and-figure builder for this descriptor
        // before registering. This step runs outside the privileged block.
        testerHistory.getOrCreateInProgressPointAndFigureCreator(feedDescriptor);
        try {
            AccessController.doPrivileged(new PrivilegedExceptionAction<Object>() {
                @Override
                public Object run() throws Exception {
                    StrategyRateDataNotificationFactory.getInstance()
                        .getPointAndFigureNotificationManager()
                        .subscribeToBarsFeedForHistoricalTester(
                            (IJFRunnable)TesterConfig.this.strategy,
                            strategyRunner,
                            feedDescriptor,
                            listener, null, null, null,
                            notificationUtils);
                    // The adapter enters the flat list only after the point-and-figure
                    // notification manager accepts it.
                    pointAndFigureFeedListenerListeners.add(listener);
                    return null;
                }
            });
        } catch (PrivilegedActionException e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Public point-and-figure entry point. It wraps the caller's listener in an adapter that
     * unpacks the tailored descriptor into the five-argument onBar callback. It records that
     * adapter under the caller's listener, so the public unsubscribe can later find every adapter
     * made for it.
     */
    public void subscribeToPointAndFigureFeed(Instrument instrument, OfferSide offerSide, PriceRange priceRange, ReversalAmount reversalAmount,
            final IPointAndFigureFeedListener listener) {
        if(instrument == null) {
            throw new NullPointerException("Instrument is null");
        }
        if(offerSide == null) {
            throw new NullPointerException("OfferSide is null");
        }
        if(priceRange == null) {
            throw new NullPointerException("PriceRange is null");
        }
        if(reversalAmount == null) {
            throw new NullPointerException("ReversalAmount is null");
        }
        if(listener == null) {
            throw new NullPointerException("IPointAndFigureFeedListener is null");
        }

        IFeedPointAndFigureListener feedListener = new IFeedPointAndFigureListener() {
            @Override
            public void onPointAndFigureBar(ITailoredFeedDescriptor<IPointAndFigure> feedDescriptor, IPointAndFigure pointAndFigure) throws JFException {
                listener.onBar(feedDescriptor.getInstrument(), feedDescriptor.getOfferSide(), feedDescriptor.getPriceRange(), feedDescriptor.getReversalAmount(),
                        pointAndFigure);
            }
        };

        // The adapter is recorded before subscribing. Subscribing one listener with two different
        // price ranges leaves a list of two adapters, and a single unsubscribe call detaches both.
        List<IFeedPointAndFigureListener> list = pnfBarListenerMapperMap.get(listener);
        if (list == null) {
            list = new ArrayList<>();
            pnfBarListenerMapperMap.put(listener, list);
        }
        list.add(feedListener);

        // Only instrument, box size, reversal and side are given here. The private overload then
        // validates fields such as the time session and base period, which this constructor fills
        // on its own.
        PointAndFigureFeedDescriptor feedDescriptor = new PointAndFigureFeedDescriptor(instrument, priceRange, reversalAmount, offerSide);
        subscribeToPointAndFigureFeed(feedDescriptor, feedListener);
    }

    /**
     * Shared by the public range-bar method and subscribeToFeed. The base period and data
     * interpolation descriptor must be set in addition to instrument, side and price range.
     */
    private void subscribeToRangeBarFeed(final RangeBarFeedDescriptor feedDescriptor, IFeedRangeBarListener listener) {
        if(feedDescriptor == null) {
            throw new NullPointerException("RangeBarFeedDescriptor is null");
        }
        if(listener == null) {
            throw new NullPointerException("IRangeBarFeedListener is null");
        }
        if(feedDescriptor.getInstrument() == null) {
            throw new NullPointerException("Instrument is null");
        }
        if(feedDescriptor.getOfferSide() == null) {
            throw new NullPointerException("OfferSide is null");
        }
        if(feedDescriptor.getPriceRange() == null) {
            throw new NullPointerException("PriceRange is null");
        }
        if (feedDescriptor.getPeriod() == null) {
            throw new NullPointerException("Base period is null");
        }
        if (feedDescriptor.getDataInterpolationDescriptor() == null) {
            throw new NullPointerException("DataInterpolationDescriptor is null");
        }
        // Creates or reuses the history's in-progress range-bar builder for this descriptor before
        // registering with the price-range notification manager.
        testerHistory.getOrCreateInProgressRangeBarCreator(feedDescriptor);
        try {
            AccessController.doPrivileged(new PrivilegedExceptionAction<Object>() {
                @Override
                public Object run() throws Exception {
                    StrategyRateDataNotificationFactory.getInstance()
                        .getPriceRangeNotificationManager()
                        .subscribeToBarsFeedForHistoricalTester(
                            (IJFRunnable)TesterConfig.this.strategy,
                            strategyRunner,
                            feedDescriptor,
                            listener, null, null, null,
                            notificationUtils);
                    rangeBarFeedListenerListeners.add(listener);
                    return null;
                }
            });
        } catch (PrivilegedActionException e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Public range-bar entry point. It validates arguments and builds an adapter that forwards
     * instrument, side and range to the caller's onBar. The adapter is recorded under the caller's
     * listener in the synchronized mapper map before subscribing.
     */
    public void subscribeToRangeBarFeed(final Instrument instrument,
                                        final OfferSide offerSide,
                                        final PriceRange priceRange,
                                        final IRangeBarFeedListener listener) {
        if(instrument == null) {
            throw new NullPointerException("Instrument is null");
        }
        if(offerSide == null) {
            throw new NullPointerException("OfferSide is null");
        }
        if(priceRange == null) {
            throw new NullPointerException("PriceRange is null");
        }
        if(listener == null) {
            throw new NullPointerException("IRangeBarFeedListener is null");
        }

        IFeedRangeBarListener feedListener = new IFeedRangeBarListener() {
            @Override
            public void onRangeBar(ITailoredFeedDescriptor<IRangeBar> feedDescriptor, IRangeBar rangeBar) throws JFException {
                listener.onBar(feedDescriptor.getInstrument(), feedDescriptor.getOfferSide(), feedDescriptor.getPriceRange(), rangeBar);
            }
        };
        List<IFeedRangeBarListener> list = rangeBarListenerMapperMap.get(listener);
        if (list == null) {
            list = new ArrayList<>();
            rangeBarListenerMapperMap.put(listener, list);
        }
        list.add(feedListener);

        RangeBarFeedDescriptor feedDescriptor = new RangeBarFeedDescriptor(instrument, priceRange, offerSide, null, null);
        subscribeToRangeBarFeed(feedDescriptor, feedListener);
    }

    /**
     * Shared by the public renko method and subscribeToFeed. The creation point is required only
     * when the time session is not Period.TICK, while the base period is always required.
     */
    private void subscribeToRenkoBarFeed(final RenkoFeedDescriptor feedDescriptor, IFeedRenkoListener listener) {
        if(feedDescriptor == null) {
            throw new NullPointerException("RenkoFeedDescriptor is null");
        }
        if(listener == null) {
            throw new NullPointerException("IFeedRenkoBarListener is null");
        }
        if(feedDescriptor.getInstrument() == null) {
            throw new NullPointerException("Instrument is null");
        }
        if (feedDescriptor.getOfferSide() == null) {
            throw new NullPointerException("OfferSide is null");
        }
        if(feedDescriptor.getPriceRange() == null) {
            throw new NullPointerException("PriceRange is null");
        }
        if (feedDescriptor.getTimeSession() == null) {
            throw new NullPointerException("Time session is null");
        }
        if (!Period.TICK.equals(feedDescriptor.getTimeSession())) {
            if (feedDescriptor.getCreationPoint() == null) {
                throw new NullPointerException("CreationPoint is null");
            }
        }
        if (feedDescriptor.getPeriod() == null) {
            throw new NullPointerException("Base period is null");
        }

        // Creates or reuses the history's in-progress renko builder before the renko notification
        // manager registration.
        testerHistory.getOrCreateInProgressRenkoCreator(feedDescriptor);
        try {
            AccessController.doPrivileged(new PrivilegedExceptionAction<Object>() {
                @Override
                public Object run() throws Exception {
                    StrategyRateDataNotificationFactory.getInstance()
                        .getRenkoNotificationManager()
                        .subscribeToBarsFeedForHistoricalTester(
                            (IJFRunnable)TesterConfig.this.strategy,
                            strategyRunner,
                            feedDescriptor,
                            listener, null, null, null,
                            notificationUtils);
                    renkoBarFeedListenerListeners.add(listener);
                    return null;
                }
            });
        } catch (PrivilegedActionException e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Public renko entry point. The brick size travels as a PriceRange, and the adapter passes it
     * back to the caller's onBar as the descriptor's price range.
     */
    public void subscribeToRenkoBarFeed(final Instrument instrument,
                                        final OfferSide offerSide,
                                        final PriceRange brickSize,
                                        final IRenkoBarFeedListener listener) {
        if(instrument == null) {
            throw new NullPointerException("Instrument is null");
        }
        if(offerSide == null) {
            throw new NullPointerException("OfferSide is null");
        }
        if(brickSize == null) {
            throw new NullPointerException("PriceRange is null");
        }
        if(listener == null) {
            throw new NullPointerException("IRenkoBarFeedListener is null");
        }

        IFeedRenkoListener feedListener = new IFeedRenkoListener() {
            @Override
            public void onRenkoBar(ITailoredFeedDescriptor<IRenkoBar> feedDescriptor, IRenkoBar renkoBar) throws JFException {
                listener.onBar(feedDescriptor.getInstrument(), feedDescriptor.getOfferSide(), feedDescriptor.getPriceRange(), renkoBar);
            }
        };
        // Adapters for the same renko listener accumulate here, so unsubscribeFromRenkoBarFeed
        // detaches every one made for it.
        List<IFeedRenkoListener> list = renkoBarListenerMapperMap.get(listener);
        if (list == null) {
            list = new ArrayList<>();
            renkoBarListenerMapperMap.put(listener, list);
        }
        list.add(feedListener);

        RenkoFeedDescriptor feedDescriptor = new RenkoFeedDescriptor(instrument, brickSize, offerSide);
        subscribeToRenkoBarFeed(feedDescriptor, feedListener);
    }

    /**
     * Shared by the public tick-bar method and subscribeToFeed. Instrument, side, tick bar size
     * and base period must all be set.
     */
    private void subscribeToTickBarFeed(final TickBarFeedDescriptor feedDescriptor, final IFeedTickBarListener listener) {
        if(feedDescriptor == null) {
            throw new NullPointerException("TickBarFeedDescriptor is null");
        }
        if(listener == null) {
            throw new NullPointerException("IFeedTickBarListener is null");
        }
        if(feedDescriptor.getInstrument() == null) {
            throw new NullPointerException("Instrument is null");
        }
        if(feedDescriptor.getOfferSide() == null) {
            throw new NullPointerException("OfferSide is null");
        }
        if(feedDescriptor.getTickBarSize() == null) {
            throw new NullPointerException("TickBarSize is null");
        }

        if (feedDescriptor.getPeriod() == null) {
            throw new NullPointerException("Base period is null");
        }
        // Creates or reuses the history's in-progress tick-bar builder before the tick-bar
        // notification manager registration.
        testerHistory.getOrCreateInProgressTickBarCreator(feedDescriptor);
        try {
            AccessController.doPrivileged(new PrivilegedExceptionAction<Object>() {
                @Override
                public Object run() throws Exception {
                    StrategyRateDataNotificationFactory.getInstance()
                        .getTickBarNotificationManager()
                        .subscribeToBarsFeedForHistoricalTester(
                            (IJFRunnable)TesterConfig.this.strategy,
                            strategyRunner,
                            feedDescriptor,
                            listener, null, null, null,
                            notificationUtils);
                    tickBarFeedListenerListeners.add(listener);
                    return null;
                }
            });
        } catch (PrivilegedActionException e) {
            throw new RuntimeException(e);
        }
    }

    
    /**
     * Public tick-bar entry point. The adapter forwards instrument, side and tick bar size to the
     * caller's onBar, and is recorded under the caller's listener before subscribing.
     */
    public void subscribeToTickBarFeed(final Instrument instrument,
                                       final OfferSide offerSide,
                                       final TickBarSize tickBarSize,
                                       final ITickBarFeedListener listener) {
        if(instrument == null) {
            throw new NullPointerException("Instrument is null");
        }
        if(offerSide == null) {
            throw new NullPointerException("OfferSide is null");
        }
        if(tickBarSize == null) {
            throw new NullPointerException("TickBarSize is null");
        }
        if(listener == null) {
            throw new NullPointerException("ITickBarFeedListener is null");
        }

        IFeedTickBarListener feedListener = new IFeedTickBarListener() {
            @Override
            public void onTickBar(ITailoredFeedDescriptor<ITickBar> feedDescriptor, ITickBar tickBar) throws JFException {
                listener.onBar(feedDescriptor.getInstrument(), feedDescriptor.getOfferSide(), feedDescriptor.getTickBarSize(), tickBar);
            }
        };
        List<IFeedTickBarListener> list = tickBarListenerMapperMap.get(listener);
        if (list == null) {
            list = new ArrayList<>();
            tickBarListenerMapperMap.put(listener, list);
        }
        list.add(feedListener);

        TickBarFeedDescriptor feedDescriptor = new TickBarFeedDescriptor(instrument, tickBarSize, offerSide, null);
        subscribeToTickBarFeed(feedDescriptor, feedListener);
    }

    /**
     * Reached only from subscribeToFeed for LINE_BREAK data; no public typed line-break method
     * exists in this class. The lookback is required, and the creation point is required unless
     * the time session is Period.TICK.
     */
    private void subscribeToNLineBreakFeed(final LineBreakFeedDescriptor feedDescriptor, IFeedLineBreakListener listener) {
        if(feedDescriptor == null) {
            throw new NullPointerException("LineBreakFeedDescriptor is null");
        }
        if(listener == null) {
            throw new NullPointerException("IFeedLineBreakListener is null");
        }
        if(feedDescriptor.getInstrument() == null) {
            throw new NullPointerException("Instrument is null");
        }
        if(feedDescriptor.getOfferSide() == null) {
            throw new NullPointerException("OfferSide is null");
        }
        if(feedDescriptor.getLineBreakLookback() == null) {
            throw new NullPointerException("LineBreakLookback is null");
        }
        if (feedDescriptor.getTimeSession() == null) {
            throw new NullPointerException("Time session is null");
        }
        if (!Period.TICK.equals(feedDescriptor.getTimeSession())) {
            if (feedDescriptor.getCreationPoint() == null) {
                throw new NullPointerException("CreationPoint is null");
            }
        }
        if (feedDescriptor.getPeriod() == null) {
            throw new NullPointerException("Base period is null");
        }
        // Creates or reuses the history's in-progress line-break builder before the line-break
        // notification manager registration.
        testerHistory.getOrCreateInProgressNLineBreakCreator(feedDescriptor);
        try {
            AccessController.doPrivileged(new PrivilegedExceptionAction<Object>() {
                @Override
                public Object run() throws Exception {
                    StrategyRateDataNotificationFactory.getInstance()
                        .getNLineBreakNotificationManager()
                        .subscribeToBarsFeedForHistoricalTester(
                            (IJFRunnable)TesterConfig.this.strategy,
                            strategyRunner,
                            feedDescriptor,
                            listener, null, null, null,
                            notificationUtils);
                    nLineBreakFeedListenerListeners.add(listener);
                    return null;
                }
            });
        } catch (PrivilegedActionException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reached only from subscribeToFeed for KAGI data. The field checks follow the renko pattern:
     * the creation point is needed unless the time session is Period.TICK, and the base period is
     * always needed.
     */
    private void subscribeToKagiFeed(final KagiFeedDescriptor feedDescriptor, IFeedKagiListener listener) {
        if(feedDescriptor == null) {
            throw new NullPointerException("KagiFeedDescriptor is null");
        }
        if(listener == null) {
            throw new NullPointerException("IFeedKagiListener is null");
        }
        if(feedDescriptor.getInstrument() == null) {
            throw new NullPointerException("Instrument is null");
        }
        if(feedDescriptor.getOfferSide() == null) {
            throw new NullPointerException("OfferSide is null");
        }
        if(feedDescriptor.getPriceRange() == null) {
            throw new NullPointerException("PriceRange is null");
        }
        if (feedDescriptor.getTimeSession() == null) {
            throw new NullPointerException("Time session is null");
        }
        if (!Period.TICK.equals(feedDescriptor.getTimeSession())) {
            if (feedDescriptor.getCreationPoint() == null) {
                throw new NullPointerException("CreationPoint is null");
            }
        }
        if (feedDescriptor.getPeriod() == null) {
            throw new NullPointerException("Base period is null");
        }
        // Creates or reuses the history's in-progress kagi builder before the kagi notification
        // manager registration.
        testerHistory.getOrCreateInProgressKagiCreator(feedDescriptor);
        try {
            AccessController.doPrivileged(new PrivilegedExceptionAction<Object>() {
                @Override
                public Object run() throws Exception {
                    StrategyRateDataNotificationFactory.getInstance()
                        .getKagiNotificationManager()
                        .subscribeToBarsFeedForHistoricalTester(
                            (IJFRunnable)TesterConfig.this.strategy,
                            strategyRunner,
                            feedDescriptor,
                            listener, null, null, null,
                            notificationUtils);
                    kagiFeedListenerListeners.add(listener);
                    return null;
                }
            });
        } catch (PrivilegedActionException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Expects a listener previously passed to subscribeToPointAndFigureFeed. Its mapper entry is
     * removed first, then each recorded adapter is detached from the manager and from the flat
     * list.
     */
    public void unsubscribeFromPointAndFigureFeed(IPointAndFigureFeedListener listener) {
        List<IFeedPointAndFigureListener> list = pnfBarListenerMapperMap.remove(listener);
        for (IFeedPointAndFigureListener ll : list) {
            unsubscribeFromPointAndFigureFeed(ll);
        }

    }

    /**
     * Manager-level detach for a single adapter. It is also used by the generic unsubscribe paths
     * and by freeResources.
     */
    private void unsubscribeFromPointAndFigureFeed(IFeedPointAndFigureListener listener) {
        StrategyRateDataNotificationFactory.getInstance()
            .getPointAndFigureNotificationManager()
            .unsubscribeFromBarsFeedForHistoricalTester((IJFRunnable)strategy, strategyRunner, listener);
            pointAndFigureFeedListenerListeners.remove(listener);
    }

    /**
     * Expects a listener previously passed to subscribeToRangeBarFeed. It removes the mapper
     * entry, then detaches every adapter recorded for it.
     */
    public void unsubscribeFromRangeBarFeed(IRangeBarFeedListener listener) {
        List<IFeedRangeBarListener> list = rangeBarListenerMapperMap.remove(listener);
        for (IFeedRangeBarListener ll : list) {
            unsubscribeFromRangeBarFeed(ll);
        }
    }

    /**
     * Detaches one range-bar adapter from the price-range notification manager and from the flat
     * list.
     */
    private void unsubscribeFromRangeBarFeed(IFeedRangeBarListener listener) {
        StrategyRateDataNotificationFactory.getInstance()
            .getPriceRangeNotificationManager()
            .unsubscribeFromBarsFeedForHistoricalTester((IJFRunnable)strategy, strategyRunner, listener);
            rangeBarFeedListenerListeners.remove(listener);
    }

    /**
     * Expects a listener previously passed to subscribeToTickBarFeed. It takes all of its adapters
     * out of the mapper map and detaches each.
     */
    public void unsubscribeFromTickBarFeed(ITickBarFeedListener listener) {
        List<IFeedTickBarListener> listeners = tickBarListenerMapperMap.remove(listener);
        for (IFeedTickBarListener lis : listeners) {
            unsubscribeFromTickBarFeed(lis);
        }
    }

    /**
     * Detaches one tick-bar adapter from the tick-bar notification manager and from the flat list.
     */
    private void unsubscribeFromTickBarFeed(IFeedTickBarListener listener) {
        StrategyRateDataNotificationFactory.getInstance()
            .getTickBarNotificationManager()
            .unsubscribeFromBarsFeedForHistoricalTester((IJFRunnable)strategy, strategyRunner, listener);
            tickBarFeedListenerListeners.remove(listener);
    }

    /**
     * Expects a listener previously passed to subscribeToRenkoBarFeed. The whole adapter list is
     * removed at once, then each adapter is detached.
     */
    public void unsubscribeFromRenkoBarFeed(IRenkoBarFeedListener listener) {
        List<IFeedRenkoListener> listeners = renkoBarListenerMapperMap.remove(listener);
        for (IFeedRenkoListener lis : listeners) {
            unsubscribeFromRenkoBarFeed(lis);
        }
    }
    
    /**
     * Detaches one renko adapter from the renko notification manager and from the flat list.
     */
    private void unsubscribeFromRenkoBarFeed(IFeedRenkoListener listener) {
        StrategyRateDataNotificationFactory.getInstance()
            .getRenkoNotificationManager()
            .unsubscribeFromBarsFeedForHistoricalTester((IJFRunnable)strategy, strategyRunner, listener);
            renkoBarFeedListenerListeners.remove(listener);
    }

    /**
     * Detaches one line-break adapter. It is called only by the generic unsubscribe paths and
     * freeResources, because line-break subscriptions only come from subscribeToFeed.
     */
    private void unsubscribeFromNLineBreakFeed(IFeedLineBreakListener listener) {
        StrategyRateDataNotificationFactory.getInstance()
            .getNLineBreakNotificationManager()
            .unsubscribeFromBarsFeedForHistoricalTester((IJFRunnable)strategy, strategyRunner, listener);
        nLineBreakFeedListenerListeners.remove(listener);
    }

    /**
     * Detaches one kagi adapter from the kagi notification manager and removes one occurrence from
     * the flat list.
     */
    private void unsubscribeFromKagiFeed(IFeedKagiListener listener) {
        StrategyRateDataNotificationFactory.getInstance()
            .getKagiNotificationManager()
            .unsubscribeFromBarsFeedForHistoricalTester((IJFRunnable)strategy, strategyRunner, listener);
        kagiFeedListenerListeners.remove(listener);

    }

    /**
     * Copies every feed info field into a generic FeedDescriptor and wraps the financial listener
     * in a new FinancialFeedListenerWrapper. The instrument cast requires the financial instrument
     * to be an Instrument.
     */
    public void subscribeToFeed(IFeedInfo feedInfo, IFinancialFeedListener financialfeedListener) {
        IFeedDescriptor feedDescriptor = new FeedDescriptor(feedInfo.getDataType(), (Instrument)feedInfo.getFinancialInstrument(), feedInfo.getPeriod(),
                feedInfo.getOfferSide(), feedInfo.getPriceRange(), feedInfo.getReversalAmount(), feedInfo.getTickBarSize(), feedInfo.getFilter());
        subscribeToFeed(feedDescriptor, new FinancialFeedListenerWrapper(financialfeedListener));
    }

    /**
     * Generic subscription dispatched on the descriptor's data type. Each case builds an adapter
     * that forwards data to onFeedData and subscribes it through the matching typed path. It then
     * records the adapter under the caller's listener and the key descriptor, so
     * unsubscribeFromFeed can find it again.
     */
    public void subscribeToFeed(IFeedDescriptor feedDescriptor, IFeedListener feedListener) {
        switch (feedDescriptor.getDataType()) {
            case POINT_AND_FIGURE:
                IFeedPointAndFigureListener businessListener = new IFeedPointAndFigureListener() {
                    @Override
                    public void onPointAndFigureBar(ITailoredFeedDescriptor<IPointAndFigure> feedDescriptor, IPointAndFigure pointAndFigure) throws JFException {
                        feedListener.onFeedData(feedDescriptor, pointAndFigure);
                    }
                };
                // The typed descriptor is rebuilt from the generic one with a create helper.
                // unsubscribeFromFeed rebuilds its key with the same helper, so an unsubscribe
                // must pass a descriptor whose fields match the original.
                PointAndFigureFeedDescriptor pnfFeedDescriptor = createPointAndFigureFeedDescriptor(feedDescriptor);
                subscribeToPointAndFigureFeed(pnfFeedDescriptor, businessListener);
                addBusinessListener(feedListener, businessListener, pnfFeedDescriptor);
                break;
            case PRICE_RANGE_AGGREGATION:
                IFeedRangeBarListener rangeBarBusinessListener = new IFeedRangeBarListener() {
                    @Override
                    public void onRangeBar(ITailoredFeedDescriptor<IRangeBar> feedDescriptor, IRangeBar rangeBar) throws JFException {
                        feedListener.onFeedData(feedDescriptor, rangeBar);
                    }
                };
                RangeBarFeedDescriptor rangeFeedDescriptor = createRangeBarFeedDescriptor(feedDescriptor);
                subscribeToRangeBarFeed(rangeFeedDescriptor, rangeBarBusinessListener);
                addBusinessListener(feedListener, rangeBarBusinessListener, rangeFeedDescriptor);
                break;
            case RENKO:
                IFeedRenkoListener renkoBusinessListener = new IFeedRenkoListener() {
                    @Override
                    public void onRenkoBar(ITailoredFeedDescriptor<IRenkoBar> feedDescriptor, IRenkoBar renkoBar) throws JFException {
                        feedListener.onFeedData(feedDescriptor, renkoBar);
                    }
                };
                RenkoFeedDescriptor renkoFeedDescriptor = createRenkoFeedDescriptor(feedDescriptor);
                subscribeToRenkoBarFeed(renkoFeedDescriptor, renkoBusinessListener);
                addBusinessListener(feedListener, renkoBusinessListener, renkoFeedDescriptor);
                break;
            case LINE_BREAK:
                IFeedLineBreakListener nLineBreakBusinessListener = new IFeedLineBreakListener() {
                    @Override
                    public void onNLineBreak(ITailoredFeedDescriptor<ILineBreak> feedDescriptor, ILineBreak lineBreak) throws JFException {
                        feedListener.onFeedData(feedDescriptor, lineBreak);
                    }
                };
                LineBreakFeedDescriptor lineBreakFeedDescriptor = createNLineBreakFeedDescriptor(feedDescriptor);
                subscribeToNLineBreakFeed(lineBreakFeedDescriptor, nLineBreakBusinessListener);
                addBusinessListener(feedListener, nLineBreakBusinessListener, lineBreakFeedDescriptor);
                break;
            case KAGI:
                IFeedKagiListener kagiBusinessListener = new IFeedKagiListener() {
                    @Override
                    public void onKagi(ITailoredFeedDescriptor<IKagi> feedDescriptor, IKagi kagi) throws JFException {
                        feedListener.onFeedData(feedDescriptor, kagi);
                    }
                };
                KagiFeedDescriptor kagiFeedDescriptor = createKagiFeedDescriptor(feedDescriptor);
                subscribeToKagiFeed(kagiFeedDescriptor, kagiBusinessListener);
                addBusinessListener(feedListener, kagiBusinessListener, kagiFeedDescriptor);
                break;
            case TICK_BAR:
                IFeedTickBarListener tickBarBusinessListener = new IFeedTickBarListener() {
                    @Override
                    public void onTickBar(ITailoredFeedDescriptor<ITickBar> feedDescriptor, ITickBar tickBar) throws JFException {
                        feedListener.onFeedData(feedDescriptor, tickBar);
                    }
                };
                TickBarFeedDescriptor tbFeedDescriptor = createTickBarFeedDescriptor(feedDescriptor);
                subscribeToTickBarFeed(tbFeedDescriptor, tickBarBusinessListener);
                addBusinessListener(feedListener, tickBarBusinessListener, tbFeedDescriptor);
                break;
            case TIME_PERIOD_AGGREGATION:
                // A filter other than NO_FILTER makes the adapter drop bars whose whole period is
                // a holiday for the instrument. The bars it does forward carry a descriptor that
                // includes the filter.
                final Filter filter = feedDescriptor.getFilter();
                IBarFeedListener barBusinessListener;
                if (filter != null && !Filter.NO_FILTER.equals(filter)) {
                    // The holiday schedule service is taken once, at subscription time, from the
                    // default FeedDataProvider instance, and is captured by the adapter.
                    final ClientHolidayScheduleService holidayScheduleService = FeedDataProvider.getDefaultInstance().getHolidayScheduleService();
                    barBusinessListener = new IBarFeedListener() {
                        @Override
                        public void onBar(Instrument instrument, Period period, OfferSide offerSide, IBar bar) {
                            // Example: a bar whose entire period falls inside a holiday gives true
                            // from isHolidayFullPeriod, so matchedFilter is false and the bar is
                            // not forwarded.
                            boolean matchedFilter = !holidayScheduleService.isHolidayFullPeriod(instrument, bar.getTime(), period);
                            if (matchedFilter) {
                                feedListener.onFeedData(new TimePeriodAggregationFeedDescriptor(instrument, period, offerSide, filter), bar);
                            }
                        }
                    };
                } else {
                    barBusinessListener = new IBarFeedListener() {
                        @Override
                        public void onBar(Instrument instrument, Period period, OfferSide offerSide, IBar bar) {
                            feedListener.onFeedData(new TimePeriodAggregationFeedDescriptor(instrument, period, offerSide), bar);
                        }
                    };
                }
                // Goes through the public bar path, so the argument null checks and the history's
                // candle preparation apply here too.
                subscribeToBarsFeed(feedDescriptor.getInstrument(), feedDescriptor.getPeriod(), feedDescriptor.getOfferSide(), barBusinessListener);
                // Unlike the bar-like types above, the key is the caller's descriptor itself, not
                // a rebuilt copy, and unsubscribeFromFeed uses it unchanged.
                addBusinessListener(feedListener, barBusinessListener, feedDescriptor);
                break;
            case TICKS:
                ITickFeedListener tickBusinessListener = new ITickFeedListener() {
                    @Override
                    public void onTick(Instrument instrument, ITick tick) {
                        // Each tick is reported with a new TicksFeedDescriptor for the instrument,
                        // not with the descriptor the caller subscribed with.
                        feedListener.onFeedData(new TicksFeedDescriptor(instrument), tick);
                    }
                };
                // Only the instrument is taken from the descriptor; the tick path fixes the side
                // to BID.
                subscribeToTicksFeed(feedDescriptor.getInstrument(), tickBusinessListener);
                addBusinessListener(feedListener, tickBusinessListener, feedDescriptor);
                break;
            // Data types without a case here are rejected before any subscription is made.
            default:
                throw new IllegalArgumentException("Unsupported data type " + feedDescriptor.getDataType());
        }
    }

    /**
     * Records an adapter under its generic listener and descriptor in the map for the descriptor's
     * data type, creating the inner map and list when missing. Example: subscribing the same
     * listener twice to one renko descriptor leaves one inner entry holding a list of two
     * adapters.
     */
    private <T> void addBusinessListener(IFeedListener feedListener, T businessListener, IFeedDescriptor feedDescriptor) {
        switch (feedDescriptor.getDataType()) {
        case POINT_AND_FIGURE:
            Map<IFeedDescriptor, List<IFeedPointAndFigureListener>> map = pointAndFigureFeedListenerDescriptiveMap.get(feedListener);
            if (map == null) {
                map = new HashMap<>();
                // Creating the inner map already inserts an empty list for this descriptor, so the
                // lookup just below finds it instead of creating another.
                map.put(feedDescriptor, new ArrayList<IFeedPointAndFigureListener>());
                pointAndFigureFeedListenerDescriptiveMap.put(feedListener, map);
            }
            List<IFeedPointAndFigureListener> businessListeners = map.get(feedDescriptor);
            if (businessListeners == null) {
                businessListeners = new ArrayList<>();
                map.put(feedDescriptor, businessListeners);
            }
            // The adapter is added only when its runtime type matches this data type. One of the
            // wrong type is left out of the list without any error.
            if (businessListener instanceof IFeedPointAndFigureListener) {
                businessListeners.add((IFeedPointAndFigureListener)businessListener);
            }
            break;
        case PRICE_RANGE_AGGREGATION:
            Map<IFeedDescriptor, List<IFeedRangeBarListener>> rangeBarMap = rangeBarFeedListenerDescriptiveMap.get(feedListener);
            if (rangeBarMap == null) {
                rangeBarMap = new HashMap<>();
                rangeBarMap.put(feedDescriptor, new ArrayList<IFeedRangeBarListener>());
                rangeBarFeedListenerDescriptiveMap.put(feedListener, rangeBarMap);
            }
            List<IFeedRangeBarListener> rangeBarBusinessListeners = rangeBarMap.get(feedDescriptor);
            if (rangeBarBusinessListeners == null) {
                rangeBarBusinessListeners = new ArrayList<>();
                rangeBarMap.put(feedDescriptor, rangeBarBusinessListeners);
            }
            if (businessListener instanceof IFeedRangeBarListener) {
                rangeBarBusinessListeners.add((IFeedRangeBarListener)businessListener);
            }
            break;
        case RENKO:
            Map<IFeedDescriptor, List<IFeedRenkoListener>> renkoMap = renkoFeedListenerDescriptiveMap.get(feedListener);
            if (renkoMap == null) {
                renkoMap = new HashMap<>();
                renkoMap.put(feedDescriptor, new ArrayList<IFeedRenkoListener>());
                renkoFeedListenerDescriptiveMap.put(feedListener, renkoMap);
            }
            List<IFeedRenkoListener> renkoBusinessListeners = renkoMap.get(feedDescriptor);
            if (renkoBusinessListeners == null) {
                renkoBusinessListeners = new ArrayList<>();
                renkoMap.put(feedDescriptor, renkoBusinessListeners);
            }
            if (businessListener instanceof IFeedRenkoListener) {
                renkoBusinessListeners.add((IFeedRenkoListener)businessListener);
            }
            break;
        case LINE_BREAK:
            Map<IFeedDescriptor, List<IFeedLineBreakListener>> lineBreakMap = nLineBreakFeedListenerDescriptiveMap.get(feedListener);
            if (lineBreakMap == null) {
                lineBreakMap = new HashMap<>();
                lineBreakMap.put(feedDescriptor, new ArrayList<IFeedLineBreakListener>());
                nLineBreakFeedListenerDescriptiveMap.put(feedListener, lineBreakMap);
            }
            List<IFeedLineBreakListener> lineBreakBusinessListeners = lineBreakMap.get(feedDescriptor);
            if (lineBreakBusinessListeners == null) {
                lineBreakBusinessListeners = new ArrayList<>();
                lineBreakMap.put(feedDescriptor, lineBreakBusinessListeners);
            }
            if (businessListener instanceof IFeedLineBreakListener) {
                lineBreakBusinessListeners.add((IFeedLineBreakListener)businessListener);
            }
            break;
        case KAGI:
            Map<IFeedDescriptor, List<IFeedKagiListener>> kagiMap = kagiFeedListenerDescriptiveMap.get(feedListener);
            if (kagiMap == null) {
                kagiMap = new HashMap<>();
                kagiMap.put(feedDescriptor, new ArrayList<IFeedKagiListener>());
                kagiFeedListenerDescriptiveMap.put(feedListener, kagiMap);
            }
            List<IFeedKagiListener> kagiBusinessListeners = kagiMap.get(feedDescriptor);
            if (kagiBusinessListeners == null) {
                kagiBusinessListeners = new ArrayList<>();
                kagiMap.put(feedDescriptor, kagiBusinessListeners);
            }
            if (businessListener instanceof IFeedKagiListener) {
                kagiBusinessListeners.add((IFeedKagiListener)businessListener);
            }
            break;
        case TICK_BAR:
            Map<IFeedDescriptor, List<IFeedTickBarListener>> tickBarMap = tickBarFeedListenerDescriptiveMap.get(feedListener);
            if (tickBarMap == null) {
                tickBarMap = new HashMap<>();
                tickBarMap.put(feedDescriptor, new ArrayList<IFeedTickBarListener>());
                tickBarFeedListenerDescriptiveMap.put(feedListener, tickBarMap);
            }
            List<IFeedTickBarListener> tickBarBusinessListeners = tickBarMap.get(feedDescriptor);
            if (tickBarBusinessListeners == null) {
                tickBarBusinessListeners = new ArrayList<>();
                tickBarMap.put(feedDescriptor, tickBarBusinessListeners);
            }
            if (businessListener instanceof IFeedTickBarListener) {
                tickBarBusinessListeners.add((IFeedTickBarListener)businessListener);
            }
            break;
        case TIME_PERIOD_AGGREGATION:
            Map<IFeedDescriptor, List<IBarFeedListener>> barMap = barFeedListenerDescriptiveMap.get(feedListener);
            if (barMap == null) {
                barMap = new HashMap<>();
                barMap.put(feedDescriptor, new ArrayList<IBarFeedListener>());
                barFeedListenerDescriptiveMap.put(feedListener, barMap);
            }
            List<IBarFeedListener> barBusinessListeners = barMap.get(feedDescriptor);
            if (barBusinessListeners == null) {
                barBusinessListeners = new ArrayList<>();
                barMap.put(feedDescriptor, barBusinessListeners);
            }
            if (businessListener instanceof IBarFeedListener) {
                barBusinessListeners.add((IBarFeedListener)businessListener);
            }
            break;
        case TICKS:
            Map<IFeedDescriptor, List<ITickFeedListener>> tickMap = tickFeedListenerDescriptiveMap.get(feedListener);
            if (tickMap == null) {
                tickMap = new HashMap<>();
                tickMap.put(feedDescriptor, new ArrayList<ITickFeedListener>());
                tickFeedListenerDescriptiveMap.put(feedListener, tickMap);
            }
            List<ITickFeedListener> tickBusinessListeners = tickMap.get(feedDescriptor);
            if (tickBusinessListeners == null) {
                tickBusinessListeners = new ArrayList<>();
                tickMap.put(feedDescriptor, tickBusinessListeners);
            }
            if (businessListener instanceof ITickFeedListener) {
                tickBusinessListeners.add((ITickFeedListener)businessListener);
            }
            break;
        default:
            throw new IllegalArgumentException("Unsupported data type " + feedDescriptor.getDataType());
        }
    }

    /**
     * A null listener does nothing. A null descriptor falls back to removing the listener from
     * every data type. Otherwise only the entry for this listener and descriptor is removed, and
     * the listener's outer entry is dropped once its inner map is empty.
     */
    public void unsubscribeFromFeed(IFeedListener feedListener, IFeedDescriptor feedDescriptor) {
        if (feedListener == null)
            return;
        if (feedDescriptor == null) {
            unsubscribeFromFeed(feedListener);
            return;
        }

        switch (feedDescriptor.getDataType()) {
        case POINT_AND_FIGURE:
            Map<IFeedDescriptor, List<IFeedPointAndFigureListener>> pointAndFigureFkmap = pointAndFigureFeedListenerDescriptiveMap.get(feedListener);
            if (pointAndFigureFkmap != null) {
                // The key is rebuilt with the same helper that subscribeToFeed used, so a
                // descriptor with matching fields finds the stored adapters.
                PointAndFigureFeedDescriptor pnfFeedDescriptor = createPointAndFigureFeedDescriptor(feedDescriptor);
                List<IFeedPointAndFigureListener> businessListeners = pointAndFigureFkmap.remove(pnfFeedDescriptor);
                if(businessListeners != null && !businessListeners.isEmpty()) {
                    for (IFeedPointAndFigureListener listener : businessListeners) {
                        unsubscribeFromPointAndFigureFeed(listener);
                    }
                }
                // Example: a listener subscribed to two point-and-figure descriptors keeps its
                // outer entry after one is removed. Removing the second leaves the inner map
                // empty, and the outer entry goes too.
                if (pointAndFigureFkmap.isEmpty())
                    pointAndFigureFeedListenerDescriptiveMap.remove(feedListener);
            }
            break;
        case PRICE_RANGE_AGGREGATION:
            Map<IFeedDescriptor, List<IFeedRangeBarListener>> rangeBarTkmap = rangeBarFeedListenerDescriptiveMap.get(feedListener);
            if (rangeBarTkmap != null) {
                RangeBarFeedDescriptor rangeFeedDescriptor = createRangeBarFeedDescriptor(feedDescriptor);
                List<IFeedRangeBarListener> businessListeners = rangeBarTkmap.remove(rangeFeedDescriptor);
                if(businessListeners != null && !businessListeners.isEmpty()) {
                    for (IFeedRangeBarListener listener : businessListeners) {
                        unsubscribeFromRangeBarFeed(listener);
                    }
                }
                if (rangeBarTkmap.isEmpty())
                    rangeBarFeedListenerDescriptiveMap.remove(feedListener);
            }
            break;
        case RENKO:
            Map<IFeedDescriptor, List<IFeedRenkoListener>> renkoMap = renkoFeedListenerDescriptiveMap.get(feedListener);
            if (renkoMap != null) {
                RenkoFeedDescriptor renkoFeedDescriptor = createRenkoFeedDescriptor(feedDescriptor);
                List<IFeedRenkoListener> businessListeners = renkoMap.remove(renkoFeedDescriptor);
                if(businessListeners != null && !businessListeners.isEmpty()) {
                    for (IFeedRenkoListener listener : businessListeners) {
                        unsubscribeFromRenkoBarFeed(listener);
                    }
                }
                if (renkoMap.isEmpty())
                    renkoFeedListenerDescriptiveMap.remove(feedListener);
            }
            break;
        case LINE_BREAK:
            Map<IFeedDescriptor, List<IFeedLineBreakListener>> lineBreakMap = nLineBreakFeedListenerDescriptiveMap.get(feedListener);
            if (lineBreakMap != null) {
                LineBreakFeedDescriptor lineBreakFeedDescriptor = createNLineBreakFeedDescriptor(feedDescriptor);
                List<IFeedLineBreakListener> businessListeners = lineBreakMap.remove(lineBreakFeedDescriptor);
                if(businessListeners != null && !businessListeners.isEmpty()) {
                    for (IFeedLineBreakListener listener : businessListeners) {
                        unsubscribeFromNLineBreakFeed(listener);
                    }
                }
                if (lineBreakMap.isEmpty())
                    nLineBreakFeedListenerDescriptiveMap.remove(feedListener);
            }
            break;
        case KAGI:
            Map<IFeedDescriptor, List<IFeedKagiListener>> kagiMap = kagiFeedListenerDescriptiveMap.get(feedListener);
            if (kagiMap != null) {
                KagiFeedDescriptor kagiFeedDescriptor = createKagiFeedDescriptor(feedDescriptor);
                List<IFeedKagiListener> businessListeners = kagiMap.remove(kagiFeedDescriptor);
                if(businessListeners != null && !businessListeners.isEmpty()) {
                    for (IFeedKagiListener listener : businessListeners) {
                        unsubscribeFromKagiFeed(listener);
                    }
                }
                if (kagiMap.isEmpty())
                    kagiFeedListenerDescriptiveMap.remove(feedListener);
            }
            break;
        case TICK_BAR:
            Map<IFeedDescriptor, List<IFeedTickBarListener>> tickBarMap = tickBarFeedListenerDescriptiveMap.get(feedListener);
            if (tickBarMap != null) {
                TickBarFeedDescriptor tbFeedDescriptor = createTickBarFeedDescriptor(feedDescriptor);
                List<IFeedTickBarListener> businessListeners = tickBarMap.remove(tbFeedDescriptor);
                if(businessListeners != null && !businessListeners.isEmpty()) {
                    for (IFeedTickBarListener listener : businessListeners) {
                        unsubscribeFromTickBarFeed(listener);
                    }
                }
                if (tickBarMap.isEmpty())
                    tickBarFeedListenerDescriptiveMap.remove(feedListener);
            }
            break;
        case TIME_PERIOD_AGGREGATION:
            Map<IFeedDescriptor, List<IBarFeedListener>> barMap = barFeedListenerDescriptiveMap.get(feedListener);
            if (barMap != null) {
                // Bar subscriptions were keyed by the caller's own descriptor, so this lookup uses
                // the descriptor as passed, without rebuilding it.
                List<IBarFeedListener> businessListeners = barMap.remove(feedDescriptor);
                if(businessListeners != null && !businessListeners.isEmpty()) {
                    for (IBarFeedListener listener : businessListeners) {
                        unsubscribeFromBarsFeed(listener);
                    }
                }
                if (barMap.isEmpty())
                    barFeedListenerDescriptiveMap.remove(feedListener);
            }
            break;
        case TICKS:
            Map<IFeedDescriptor, List<ITickFeedListener>> tickMap = tickFeedListenerDescriptiveMap.get(feedListener);
            if (tickMap != null) {
                // Tick subscriptions are also keyed by the original descriptor. Each stored
                // adapter is then detached through the tick path.
                List<ITickFeedListener> businessListeners = tickMap.remove(feedDescriptor);
                if(businessListeners != null && !businessListeners.isEmpty()) {
                    for (ITickFeedListener listener : businessListeners) {
                        unsubscribeFromTicksFeed(listener);
                    }
                }
                if (tickMap.isEmpty())
                    tickFeedListenerDescriptiveMap.remove(feedListener);
            }
            break;
        default:
            throw new IllegalArgumentException("Unsupported data type " + feedDescriptor.getDataType());
        }
    }

    /**
     * Removes the listener from each of the eight per-type descriptive maps and detaches every
     * adapter found, whatever its descriptor. A listener that was never subscribed finds nothing
     * and the call does nothing. The tailored listener map is not touched here.
     */
    public void unsubscribeFromFeed(IFeedListener feedListener) {
        Map<IFeedDescriptor, List<IFeedPointAndFigureListener>> pointAndFigureMap = pointAndFigureFeedListenerDescriptiveMap.remove(feedListener);
        if (pointAndFigureMap != null) {
            for (Map.Entry<IFeedDescriptor, List<IFeedPointAndFigureListener>> entry : pointAndFigureMap.entrySet()) {
                List<IFeedPointAndFigureListener> pointAndFigureFeedListeners = entry.getValue();
                for (final IFeedPointAndFigureListener listener : pointAndFigureFeedListeners) {
                    unsubscribeFromPointAndFigureFeed(listener);
                }
            }
        }

        Map<IFeedDescriptor, List<IFeedRangeBarListener>> rangeBarMap = rangeBarFeedListenerDescriptiveMap.remove(feedListener);
        if (rangeBarMap != null) {
            for (Map.Entry<IFeedDescriptor, List<IFeedRangeBarListener>> entry : rangeBarMap.entrySet()) {
                List<IFeedRangeBarListener> priceRangeFeedListeners = entry.getValue();
                for (final IFeedRangeBarListener listener : priceRangeFeedListeners) {
                    unsubscribeFromRangeBarFeed(listener);
                }
            }
        }

        Map<IFeedDescriptor, List<IFeedTickBarListener>> tickBarMap = tickBarFeedListenerDescriptiveMap.remove(feedListener);
        if (tickBarMap != null) {
            for (Map.Entry<IFeedDescriptor, List<IFeedTickBarListener>> entry : tickBarMap.entrySet()) {
                List<IFeedTickBarListener> tickBarFeedListeners = entry.getValue();
                for (final IFeedTickBarListener listener : tickBarFeedListeners) {
                    unsubscribeFromTickBarFeed(listener);
                }
            }
        }

        Map<IFeedDescriptor, List<IFeedRenkoListener>> renkoMap = renkoFeedListenerDescriptiveMap.remove(feedListener);
        if (renkoMap != null) {
            for (Map.Entry<IFeedDescriptor, List<IFeedRenkoListener>> entry : renkoMap.entrySet()) {
                List<IFeedRenkoListener> renkoFeedListeners = entry.getValue();
                for (final IFeedRenkoListener listener : renkoFeedListeners) {
                    unsubscribeFromRenkoBarFeed(listener);
                }
            }
        }

        Map<IFeedDescriptor, List<IFeedLineBreakListener>> lineBreakMap = nLineBreakFeedListenerDescriptiveMap.remove(feedListener);
        if (lineBreakMap != null) {
            for (Map.Entry<IFeedDescriptor, List<IFeedLineBreakListener>> entry : lineBreakMap.entrySet()) {
                List<IFeedLineBreakListener> lineBreakFeedListeners = entry.getValue();
                for (final IFeedLineBreakListener listener : lineBreakFeedListeners) {
                    unsubscribeFromNLineBreakFeed(listener);
                }
            }
        }

        Map<IFeedDescriptor, List<IFeedKagiListener>> kagiMap = kagiFeedListenerDescriptiveMap.remove(feedListener);
        if (kagiMap != null) {
            for (Map.Entry<IFeedDescriptor, List<IFeedKagiListener>> entry : kagiMap.entrySet()) {
                List<IFeedKagiListener> kagiFeedListeners = entry.getValue();
                for (final IFeedKagiListener listener : kagiFeedListeners) {
                    unsubscribeFromKagiFeed(listener);
                }
            }
        }

        Map<IFeedDescriptor, List<IBarFeedListener>> barMap = barFeedListenerDescriptiveMap.remove(feedListener);
        if (barMap != null) {
            for (Map.Entry<IFeedDescriptor, List<IBarFeedListener>> entry : barMap.entrySet()) {
                List<IBarFeedListener> barFeedListeners = entry.getValue();
                for (final IBarFeedListener listener : barFeedListeners) {
                    unsubscribeFromBarsFeed(listener);
                }
            }
        }

        Map<IFeedDescriptor, List<ITickFeedListener>> tickMap = tickFeedListenerDescriptiveMap.remove(feedListener);
        if (tickMap != null) {
            for (Map.Entry<IFeedDescriptor, List<ITickFeedListener>> entry : tickMap.entrySet()) {
                List<ITickFeedListener> barFeedListeners = entry.getValue();
                for (final ITickFeedListener listener : barFeedListeners) {
                    unsubscribeFromTicksFeed(listener);
                }
            }
        }
    }

    /**
     * Copies only the fields a range-bar descriptor uses: instrument, price range, side, base
     * period and interpolation descriptor. Other generic fields, such as the filter, are dropped.
     */
    private RangeBarFeedDescriptor createRangeBarFeedDescriptor(IFeedDescriptor feedDescriptor) {
        return new RangeBarFeedDescriptor(feedDescriptor.getInstrument(), feedDescriptor.getPriceRange(), feedDescriptor.getOfferSide(),
                feedDescriptor.getPeriod(), feedDescriptor.getDataInterpolationDescriptor());
    }

    /**
     * Builds the point-and-figure key from instrument, box size, reversal, side, time session,
     * calculation method and base period.
     */
    private PointAndFigureFeedDescriptor createPointAndFigureFeedDescriptor(IFeedDescriptor feedDescriptor) {
        return new PointAndFigureFeedDescriptor(feedDescriptor.getInstrument(), feedDescriptor.getPriceRange(), feedDescriptor.getReversalAmount(),
                feedDescriptor.getOfferSide(), feedDescriptor.getTimeSession(), feedDescriptor.getCalculationMethod(), feedDescriptor.getPeriod());
    }

    /**
     * The renko key additionally carries the creation point and renko type from the generic
     * descriptor.
     */
    private RenkoFeedDescriptor createRenkoFeedDescriptor(IFeedDescriptor feedDescriptor) {
        return new RenkoFeedDescriptor(feedDescriptor.getInstrument(), feedDescriptor.getPriceRange(), feedDescriptor.getOfferSide(),
                feedDescriptor.getTimeSession(), feedDescriptor.getCreationPoint(), feedDescriptor.getPeriod(), feedDescriptor.getRenkoType());
    }

    /**
     * The line-break key carries the lookback, time session and creation point, but no price
     * range.
     */
    private LineBreakFeedDescriptor createNLineBreakFeedDescriptor(IFeedDescriptor feedDescriptor) {
        return new LineBreakFeedDescriptor(feedDescriptor.getInstrument(), feedDescriptor.getOfferSide(),
                feedDescriptor.getTimeSession(), feedDescriptor.getCreationPoint(), feedDescriptor.getLineBreakLookback(),
                feedDescriptor.getPeriod());
    }

    /**
     * The kagi key uses price range, time session, creation point and base period besides
     * instrument and side.
     */
    private KagiFeedDescriptor createKagiFeedDescriptor(IFeedDescriptor feedDescriptor) {
        return new KagiFeedDescriptor(feedDescriptor.getInstrument(), feedDescriptor.getOfferSide(), feedDescriptor.getPriceRange(),
                feedDescriptor.getTimeSession(), feedDescriptor.getCreationPoint(), feedDescriptor.getPeriod());
    }
    
    /**
     * The tick-bar key keeps instrument, tick bar size, side and base period.
     */
    private TickBarFeedDescriptor createTickBarFeedDescriptor(IFeedDescriptor feedDescriptor) {
        return new TickBarFeedDescriptor(feedDescriptor.getInstrument(), feedDescriptor.getTickBarSize(), feedDescriptor.getOfferSide(),
                feedDescriptor.getPeriod());
    }

    /**
     * Each call makes a new intermediate generic listener that passes data to the tailored
     * listener with the caller's tailored descriptor, not the one given to it. The intermediate is
     * recorded before the generic subscribeToFeed, which then dispatches on the descriptor's data
     * type. Two calls with the same pair give two intermediates and two subscriptions.
     */
    public <T extends ITimedData> void subscribeToFeed(final ITailoredFeedDescriptor<T> feedDescriptor, final ITailoredFeedListener<T> feedListener) {

        IFeedListener feedListenerRequired = new IFeedListener() {
            @Override
            public void onFeedData(IFeedDescriptor feedDescriptorInner, ITimedData feedData) {
                // The cast is unchecked and relies on the data-type dispatch in subscribeToFeed
                // delivering only items that match the tailored descriptor's type.
                feedListener.onFeedData(feedDescriptor, (T) feedData);
            }
        };
        Map<ITailoredFeedDescriptor<?>, List<IFeedListener>> map = tailoredFeedListenerDescriptiveMap.get(feedListener);
        if (map == null) {
            map = new HashMap<>();
            tailoredFeedListenerDescriptiveMap.put(feedListener, map);
        }
        List<IFeedListener> listenersList = map.get(feedDescriptor);
        if (listenersList == null) {
            listenersList = new ArrayList<>();
            map.put(feedDescriptor, listenersList);
        }
        listenersList.add(feedListenerRequired);

        subscribeToFeed(feedDescriptor, feedListenerRequired);
    }

    /**
     * Removes all of the tailored listener's records. Each intermediate listener is then fully
     * unsubscribed with the one-argument generic method, since every intermediate carries exactly
     * one subscription.
     */
    public <T extends ITimedData> void unsubscribeFromFeed(ITailoredFeedListener<T> feedListener) {
        Map<ITailoredFeedDescriptor<?>, List<IFeedListener>> map = tailoredFeedListenerDescriptiveMap.remove(feedListener);
        if (map != null) {
            for (Map.Entry<ITailoredFeedDescriptor<?>, List<IFeedListener>> entry : map.entrySet()) {
                List<IFeedListener> list = entry.getValue();
                if (list != null && !list.isEmpty()) {
                    for (IFeedListener listener : list) {
                        unsubscribeFromFeed(listener);
                    }
                }
            }
        }
    }

    /**
     * Removes only the intermediates recorded for this descriptor and fully unsubscribes each of
     * them. The tailored listener's entry is dropped once no descriptors remain.
     */
    public <T extends ITimedData> void unsubscribeFromFeed(ITailoredFeedListener<T> feedListener, ITailoredFeedDescriptor<T> feedDescriptor) {
        Map<ITailoredFeedDescriptor<?>, List<IFeedListener>> map = tailoredFeedListenerDescriptiveMap.get(feedListener);
        if (map != null) {
            List<IFeedListener> list = map.remove(feedDescriptor);
            if (list != null && !list.isEmpty()) {
                for (IFeedListener listener : list) {
                    unsubscribeFromFeed(listener);
                }
            }
            if (map.isEmpty())
                tailoredFeedListenerDescriptiveMap.remove(feedListener);
        }
    }
    
    /**
     * End-of-run cleanup: it unsubscribes whatever is still listed in each flat per-type list,
     * then shuts down the chart wrappers and drops the chart controller references. Each loop
     * iterates an array copy, because every unsubscribe call removes from the list being walked,
     * and iterating the list itself would throw ConcurrentModificationException.
     */
    public void freeResources() {
        if(!barFeedListenerListeners.isEmpty()) {
            for(IBarFeedListener listener: barFeedListenerListeners.toArray(new IBarFeedListener[barFeedListenerListeners.size()])) {
                unsubscribeFromBarsFeed(listener);
            }
        }
        if(!pointAndFigureFeedListenerListeners.isEmpty()) {
            for(IFeedPointAndFigureListener listener: pointAndFigureFeedListenerListeners.toArray(new IFeedPointAndFigureListener[pointAndFigureFeedListenerListeners.size()])) {
                unsubscribeFromPointAndFigureFeed(listener);
            }
        }
        if(!rangeBarFeedListenerListeners.isEmpty()) {
            for(IFeedRangeBarListener listener: rangeBarFeedListenerListeners.toArray(new IFeedRangeBarListener[rangeBarFeedListenerListeners.size()])) {
                unsubscribeFromRangeBarFeed(listener);
            }
        }
        if(!renkoBarFeedListenerListeners.isEmpty()) {
            for(IFeedRenkoListener listener: renkoBarFeedListenerListeners.toArray(new IFeedRenkoListener[renkoBarFeedListenerListeners.size()])) {
                unsubscribeFromRenkoBarFeed(listener);
            }
        }
        if(!nLineBreakFeedListenerListeners.isEmpty()) {
            for(IFeedLineBreakListener listener: nLineBreakFeedListenerListeners.toArray(new IFeedLineBreakListener[nLineBreakFeedListenerListeners.size()])) {
                unsubscribeFromNLineBreakFeed(listener);
            }
        }
        if(!kagiFeedListenerListeners.isEmpty()) {
            for(IFeedKagiListener listener: kagiFeedListenerListeners.toArray(new IFeedKagiListener[kagiFeedListenerListeners.size()])) {
                unsubscribeFromKagiFeed(listener);
            }
        }
        if(!tickBarFeedListenerListeners.isEmpty()) {
            for(IFeedTickBarListener listener: tickBarFeedListenerListeners.toArray(new IFeedTickBarListener[tickBarFeedListenerListeners.size()])) {
                unsubscribeFromTickBarFeed(listener);
            }
        }
        if(!tickFeedListenerListeners.isEmpty()) {
            for(ITickFeedListener listener: tickFeedListenerListeners.toArray(new ITickFeedListener[tickFeedListenerListeners.size()])) {
                unsubscribeFromTicksFeed(listener);
            }
        }

        // Every cached wrapper is shut down before the cache is cleared. A getChart call after
        // this point would create a fresh wrapper.
        for (Map.Entry<IChart, DelegatableChartWrapper> entry : delegatableChartWrappers.entrySet()) {
            DelegatableChartWrapper wrapper = entry.getValue();
            wrapper.shutdown();
        }
        delegatableChartWrappers.clear();
        // Nulling these makes any later openChart return null at its availability check.
        testerInternalChartController = null;
        testerFeedDataProvider = null;
        ddsChartsController = null;
    }
}
