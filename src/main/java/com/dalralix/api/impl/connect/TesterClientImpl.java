package com.dalralix.api.impl.connect;

import com.dalralix.api.ICurrency;
import com.dalralix.api.IStrategy;
import com.dalralix.api.Instrument;
import com.dalralix.api.JFCurrency;
import com.dalralix.api.LoadingProgressListener;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.system.ITesterClient;
import com.dalralix.api.system.ITesterReportData;
import com.dalralix.api.system.tester.ITesterExecution;
import com.dalralix.api.system.tester.ITesterUserInterface;
import com.dalralix.api.system.tester.ITesterVisualModeParameters;
import com.dalralix.charts.persistence.ChartThemeManager;
import com.dalralix.dds2.greed.agent.strategy.tester.TesterAccount;
import com.dalralix.dds2.greed.agent.strategy.tester.start.TesterCharts;
import com.dalralix.dds2.greed.agent.strategy.tester.start.TesterData;
import com.dalralix.dds2.greed.agent.strategy.tester.start.TesterStrategies;
import com.dalralix.dds2.greed.agent.strategy.tester.util.HistoricalTesterUtils;
import com.dalralix.server.OrderServer;

import java.io.File;
import java.io.IOException;
import java.util.Set;

/**
 * The tester client: logs in as the client does, and runs each test through TesterStrategies on a
 * thread of its own over the feed files. Process ids start at 0.
 */
public class TesterClientImpl extends ClientImpl implements ITesterClient {
    /**
     * The data, the account and the charts are shared by every test this client starts.
     */
    private final TesterData testerData = new TesterData();
    private final TesterAccount testerAccount = new TesterAccount(JFCurrency.getInstance(OrderServer.ACCOUNT_CURRENCY),
            OrderServer.INITIAL_BALANCE, OrderServer.LEVERAGE, null);
    private final TesterStrategies testerStrategies = new TesterStrategies(this, testerAccount,
            new TesterCharts(testerAccount, testerData), testerData);

    public TesterClientImpl() {
        // Default data is all ticks over the Period.DAILY interval that ends when the client is
        // built.
        long now = System.currentTimeMillis();
        setDataInterval(DataLoadingMethod.ALL_TICKS, now - Period.DAILY.getInterval(), now);
    }

    @Override
    public void setSubscribedInstruments(Set<Instrument> instruments) {
        testerData.setSubscribedInstruments(instruments);
    }

    @Override
    public Set<Instrument> getSubscribedInstruments() {
        return testerData.getSubscribedInstruments();
    }

    @Override
    public void setInitialDeposit(ICurrency currency, double deposit) {
        testerAccount.setInitialDeposit(currency, deposit);
    }

    @Override
    public void setDataInterval(DataLoadingMethod method, long from, long to) {
        // Only the loading method is set; period, side and interpolation stay null.
        testerData.setDataInterval(HistoricalTesterUtils.createTicksLoadingDescriptor(null, null, null, method), from, to);
    }

    @Override
    public void setDataInterval(Period period, OfferSide side, InterpolationMethod interpolationMethod, long from, long to) {
        // The bar form: the loading method stays null.
        testerData.setDataInterval(HistoricalTesterUtils.createTicksLoadingDescriptor(period, side, interpolationMethod, null), from, to);
    }

    @Override
    public long startStrategy(IStrategy strategy) {
        return startStrategy(strategy, null);
    }

    /**
     * @throws IllegalStateException when the client is not connected, or the strategy instance is
     * already running in a test
     */
    @Override
    public long startStrategy(IStrategy strategy, LoadingProgressListener testerProgressListener) {
        // Checked before the lock, so a client that is not connected never waits on it.
        if (!isConnected()) {
            throw new IllegalStateException("Not connected");
        }
        // under the lock that TesterStrategies' other methods take, as its startTest takes none
        synchronized (testerStrategies) {
            // The check and startTest hold the same lock, so two concurrent starts of one instance
            // cannot both pass. containsValue compares with equals.
            if (testerStrategies.getStartedStrategies().containsValue(strategy)) {
                throw new IllegalStateException("The strategy is already running in a test");
            }
            // Returns the new test's process id.
            return testerStrategies.startTest(strategy, null, testerProgressListener, false, false, getSystemListener());
        }
    }

    /**
     * The charts take the current chart theme.
     *
     * @throws IllegalStateException when the client is not connected, or the strategy instance is
     * already running in a test
     */
    @Override
    public long startStrategy(IStrategy strategy, LoadingProgressListener testerProgressListener,
            ITesterVisualModeParameters visualModeParameters, ITesterExecution testerExecution,
            ITesterUserInterface testerUserInterface) {
        if (!isConnected()) {
            throw new IllegalStateException("Not connected");
        }
        // Same rule as the shorter startStrategy: check and start under one lock.
        synchronized (testerStrategies) {
            if (testerStrategies.getStartedStrategies().containsValue(strategy)) {
                throw new IllegalStateException("The strategy is already running in a test");
            }
            // The theme is read once, when the test starts.
            return testerStrategies.startTest(strategy, testerProgressListener, visualModeParameters, testerExecution,
                    testerUserInterface, false, false, getSystemListener(), ChartThemeManager.getInstance().getTheme());
        }
    }

    /**
     * Cancels the test and forgets it, so its report is no longer available; an unknown id is
     * ignored.
     */
    @Override
    public void stopStrategy(long processId) {
        testerStrategies.stopStrategy(processId);
    }

    @Override
    public void createReport(long processId, File file) throws IOException, IllegalStateException {
        // The report exists only until stopStrategy forgets the test.
        testerStrategies.createReport(processId, file);
    }

    @Override
    public ITesterReportData getReportData(long processId) throws IllegalStateException {
        return testerStrategies.getReportData(processId);
    }
}
