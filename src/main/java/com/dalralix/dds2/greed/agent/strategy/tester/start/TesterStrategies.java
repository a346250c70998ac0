/*
 * Keeps a registry of tester runs keyed by process id and starts runs in two ways. The headless
 * start uses an execution control that cannot be paused and has no chart panels. The visual start
 * builds chart beans, adds indicators through the AWT executor and hands a TesterExecutionControl
 * to the caller's ITesterExecution. Each start clones the tester account, takes the next id from a
 * counter, registers a TesterStartContext in the map and only then calls its startTest. Later
 * lookups for started strategies, event callbacks, stopping and reports all go through that map,
 * and reinit clears it and restarts ids at 0.
 */
package com.dalralix.dds2.greed.agent.strategy.tester.start;

import com.dalralix.api.IStrategy;
import com.dalralix.api.Instrument;
import com.dalralix.api.LoadingProgressListener;
import com.dalralix.api.chart.IChartTheme;
import com.dalralix.api.impl.StrategyEventsCallback;
import com.dalralix.api.impl.connect.TesterClientImpl;
import com.dalralix.api.strategy.IStrategyParameter;
import com.dalralix.api.system.IStrategyExceptionHandler;
import com.dalralix.api.system.ISystemListener;
import com.dalralix.api.system.ITesterReportData;
import com.dalralix.api.system.tester.ITesterExecution;
import com.dalralix.api.system.tester.ITesterUserInterface;
import com.dalralix.api.system.tester.ITesterVisualModeParameters;
import com.dalralix.charts.data.datacache.FeedDataProvider;
import com.dalralix.charts.persistence.ChartBean;
import com.dalralix.dds2.greed.agent.strategy.tester.ExecutionControl;
import com.dalralix.dds2.greed.agent.strategy.tester.StrategyDataStorageImpl;
import com.dalralix.dds2.greed.agent.strategy.tester.TesterAccount;
import com.dalralix.dds2.greed.agent.strategy.tester.TesterChartData;
import com.dalralix.dds2.greed.util.ParameterUtils;
import com.dalralix.util.AWTThreadExecutor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TesterStrategies {
    /**
     * Process id to run context. Entries stay until stopStrategy removes them or reinit clears the
     * whole map.
     */
    private final Map<Long, TesterStartContext> strategies = new HashMap<>();
    private final TesterClientImpl testerClient;
    private final TesterCharts testerCharts;
    private final TesterData testerData;
    private final TesterAccount testerAccount;
    /**
     * Next id to hand out. It is 0 right after reinit, so the first run started is id 0 and the
     * second is id 1.
     */
    private long strategyIdCounter;
    /**
     * Read by each start method and passed into that run's startTest, so changing it affects only
     * runs started afterwards.
     */
    private boolean processingStatsEnabled;

    public TesterStrategies(TesterClientImpl testerClient, TesterAccount testerAccount, TesterCharts testerCharts, TesterData testerData) {
        this.testerClient = testerClient;
        this.testerAccount = testerAccount;
        this.testerCharts = testerCharts;
        this.testerData = testerData;

        // Shares the reset logic with disconnect, so a new instance starts in the same state as
        // one that was just disconnected.
        reinit();
    }

    public void disconnect() {
        reinit();
    }

    public void reinit() {
        strategyIdCounter = 0;
        processingStatsEnabled = false;
        strategies.clear();
    }

    private long generateStrategyId() {
        // Post-increment returns the current value and then advances it: after reinit, successive
        // calls return 0, 1, 2.
        return strategyIdCounter++;
    }

    public long startTest(
            IStrategy strategy,
            IStrategyExceptionHandler exceptionHandler,
            LoadingProgressListener testerProgressListener,
            boolean writeHTDataToFiles,
            boolean eventLogEnabled,
            ISystemListener systemListener
    ) {
        // Sets the default feed provider's current time to wall-clock now before the run context
        // is built.
        FeedDataProvider.getDefaultInstance().setCurrentTime(System.currentTimeMillis());

        // setSpeed and pause do nothing here, so a headless run cannot be slowed down or paused.
        ExecutionControl executionControl = new ExecutionControl() {
            @Override
            public void setSpeed(Speed value) { // no manual control
            }

            @Override
            public void pause() { // no manual control
            }
        };

        long processId = generateStrategyId();

        // The context gets a clone of the shared account rather than the shared instance. Null is
        // passed where the visual variant passes its TesterExecutionControl.
        TesterStartContext commonContext = new TesterStartContext(
                testerClient,
                testerAccount.clone(),
                processId,
                testerProgressListener,
                null,
                strategy,
                testerData,
                writeHTDataToFiles,
                eventLogEnabled,
                systemListener
        );
        // The context is registered before startTest is called, so stopStrategy and the report
        // lookups can already find it by id.
        strategies.put(processId, commonContext);

        // The strategy's parameters become name/value string pairs. The visual variant passes null
        // in this position instead.
        List<String[]> strategyParameters = getParams(strategy);

        // An empty map, because a headless run has no chart panels.
        Map<Instrument, TesterChartData> dummyChartPanels = new HashMap<>(0);

        // A handler supplied by the caller is used as given. Otherwise a default handler bound to
        // this run's context is created.
        if (exceptionHandler == null) {
            exceptionHandler = new DefaultStrategyExceptionHandler(commonContext);
        }

        commonContext.startTest(
                executionControl,
                dummyChartPanels,
                exceptionHandler,
                processingStatsEnabled,
                strategyParameters,
                null
        );

        return commonContext.processId;
    }

    public long startTest(
            IStrategy strategy,
            LoadingProgressListener testerProgressListener,
            ITesterVisualModeParameters testerVisualModeParameters,
            ITesterExecution testerExecution,
            ITesterUserInterface testerUserInterface,
            boolean writeHTDataToFiles,
            boolean eventLogEnabled,
            ISystemListener systemListener,
            IChartTheme chartTheme
    ) {
        // The control is switched to executing before it is wrapped and handed to the caller's
        // testerExecution.
        ExecutionControl executionControl = new ExecutionControl();
        executionControl.startExecuting(true);

        TesterExecutionControl testerExecutionControl = new TesterExecutionControl(executionControl);
        testerExecution.setExecutionControl(testerExecutionControl);

        long processId = generateStrategyId();

        TesterStartContext commonContext = new TesterStartContext(
                testerClient,
                testerAccount.clone(),
                processId,
                testerProgressListener,
                testerExecutionControl,
                strategy,
                testerData,
                writeHTDataToFiles,
                eventLogEnabled,
                systemListener
        );
        strategies.put(processId, commonContext);

        IStrategyExceptionHandler exceptionHandler = new DefaultStrategyExceptionHandler(commonContext);

        // Chart beans are built from the caller's user interface and chart theme, plus this run's
        // own tester feed data provider.
        List<ChartBean> chartBeans = testerCharts.getChartBeans(testerUserInterface, commonContext.testerFeedDataProvider, chartTheme);

        // Strategy data storage exists only when visual mode parameters are given. Otherwise null
        // goes to both addTesterIndicators and startTest.
        StrategyDataStorageImpl strategyDataStorage = testerVisualModeParameters != null ? new StrategyDataStorageImpl() : null;

        // Indicator setup goes through AWTThreadExecutor.executeAndWait before chart data is
        // created from the same beans.
        AWTThreadExecutor.executeAndWait(() -> {
            testerCharts.addTesterIndicators(testerVisualModeParameters, chartBeans, strategyDataStorage);
        });

        Map<Instrument, TesterChartData> testerChartsData = testerCharts.createTesterChartData(chartBeans);

        commonContext.startTest(
                executionControl,
                testerChartsData,
                exceptionHandler,
                processingStatsEnabled,
                null,
                strategyDataStorage
        );

        return commonContext.processId;
    }

    /**
     * A Calendar value is replaced by its Date before toString, and a null value becomes the text
     * "null". For example, a parameter named period with value 14 yields {"period", "14"}.
     */
    private List<String[]> getParams(IStrategy strategy) {
        List<String[]> strategyParameters = new ArrayList<>();
        List<IStrategyParameter> params = ParameterUtils.getParameters(strategy);
        for (IStrategyParameter param : params) {
            Object value = param.getValue();
            if (value instanceof Calendar) {
                value = ((Calendar) value).getTime();
            }
            String fieldValue = value == null ? "null" : value.toString();
            String fieldName = param.getName();
            strategyParameters.add(new String[] { fieldName, fieldValue });
        }
        return strategyParameters;
    }

    /**
     * Only runs whose strategyTesterRunner is already set get the callback. Runs registered or
     * started afterwards do not receive it from this call.
     */
    public synchronized void setStrategyEventsCallback(StrategyEventsCallback strategyEventsCallback) {
        for (TesterStartContext testerStartContext : strategies.values()) {
            if (testerStartContext.strategyTesterRunner != null) {
                testerStartContext.strategyTesterRunner.addStrategyEventsCallback(strategyEventsCallback);
            }
        }
    }

    /**
     * Returns a new map built on each call. Registered contexts that have no strategyTesterRunner
     * yet are left out.
     */
    public synchronized Map<Long, IStrategy> getStartedStrategies() {
        HashMap<Long, IStrategy> startedStrategies = new HashMap<>();
        for (TesterStartContext testerStartContext : strategies.values()) {
            if (testerStartContext.strategyTesterRunner != null) {
                startedStrategies.put(testerStartContext.processId, testerStartContext.strategy);
            }
        }
        return startedStrategies;
    }

    /**
     * An unknown id is ignored. Once a context is removed, the report methods throw
     * IllegalStateException for that id.
     */
    public synchronized void stopStrategy(long processId) {
        if (!strategies.containsKey(processId)) {
            return;
        }
        TesterStartContext testerStartContext = strategies.remove(processId);
        TesterLoadingProgressListener loadingProgressListener = testerStartContext.loadingProgressListener;
        if (loadingProgressListener != null) {
            loadingProgressListener.cancel();
        }
    }

    public synchronized void createReport(File file) throws IOException, IllegalStateException {
        // Uses process id 0, which is the first test started after the last reinit, because ids
        // begin at 0.
        createReport(0, file);
    }

    /**
     * Throws IllegalStateException when the id is not registered or the run has no report file
     * yet. Otherwise it copies the report file into the target file in 8 KB chunks, and
     * FileOutputStream creates or truncates the target.
     */
    public synchronized void createReport(long processId, File file) throws IOException, IllegalStateException {
        TesterStartContext testerStartContext = strategies.get(processId);
        if (testerStartContext == null || testerStartContext.testerReportData.reportFile == null) {
            throw new IllegalStateException("Report data is not available");
        }
        try (OutputStream os = new BufferedOutputStream(new FileOutputStream(file))){
            try (InputStream is = new BufferedInputStream(new FileInputStream(testerStartContext.testerReportData.reportFile))) {
                int i;
                byte[] buff = new byte[8192];
                // read returns how many bytes it filled, or -1 at the end. Only that many bytes
                // are written, so a final partial chunk is not padded with stale bytes.
                while ((i = is.read(buff)) != -1) {
                    os.write(buff, 0, i);
                }
            }
        }
    }

    /**
     * Uses the same availability rule as createReport, but checks apiReportData instead of the
     * report file.
     */
    public synchronized ITesterReportData getReportData(long processId) throws IllegalStateException {
        TesterStartContext testerStartContext = strategies.get(processId);
        if (testerStartContext == null || testerStartContext.testerReportData.apiReportData == null) {
            throw new IllegalStateException("Report data is not available");
        }
        return testerStartContext.testerReportData.apiReportData;
    }

    /**
     * Only read when a test starts, so it does not change runs that are already registered.
     */
    public void setProcessingStatsEnabled(boolean processingStats) {
        this.processingStatsEnabled = processingStats;
    }

    public boolean getProcessingStats() {
        return processingStatsEnabled;
    }
}
