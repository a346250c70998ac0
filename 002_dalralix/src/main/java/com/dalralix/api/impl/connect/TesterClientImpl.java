package com.dalralix.api.impl.connect;

import com.dalralix.api.ICurrency;
import com.dalralix.api.IStrategy;
import com.dalralix.api.Instrument;
import com.dalralix.api.JFCurrency;
import com.dalralix.api.LoadingProgressListener;
import com.dalralix.api.system.ITesterClient;
import com.dalralix.dds2.greed.agent.strategy.tester.TesterAccount;
import com.dalralix.dds2.greed.agent.strategy.tester.start.TesterData;
import com.dalralix.dds2.greed.agent.strategy.tester.start.TesterStartContext;
import com.dalralix.dds2.greed.agent.strategy.tester.util.HistoricalTesterUtils;
import com.dalralix.server.OrderServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The tester client: logs in as the client does, and runs each test on a thread of its own over
 * the feed files. Process ids start at 0.
 */
public class TesterClientImpl extends ClientImpl implements ITesterClient {
    private final Map<Long, TesterStartContext> strategies = new ConcurrentHashMap<>();
    private final AtomicLong strategyIdCounter = new AtomicLong();
    private final TesterData testerData = new TesterData();
    private volatile TesterAccount testerAccount = new TesterAccount(JFCurrency.getInstance(OrderServer.ACCOUNT_CURRENCY),
            OrderServer.INITIAL_BALANCE, OrderServer.LEVERAGE, null);

    public TesterClientImpl() {
        long now = System.currentTimeMillis();
        setDataInterval(DataLoadingMethod.ALL_TICKS, now - 24L * 60 * 60 * 1000, now);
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
        testerAccount = new TesterAccount(currency, deposit, OrderServer.LEVERAGE, getUserName());
    }

    @Override
    public void setDataInterval(DataLoadingMethod method, long from, long to) {
        testerData.setDataInterval(HistoricalTesterUtils.createTicksLoadingDescriptor(null, null, null, method), from, to);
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
        if (!isConnected()) {
            throw new IllegalStateException("Not connected");
        }
        for (TesterStartContext context : strategies.values()) {
            if (context.getStrategy() == strategy && context.getReportFile() == null) {
                throw new IllegalStateException("The strategy is already running in test " + context.getProcessId());
            }
        }
        TesterData data = new TesterData();
        data.setSubscribedInstruments(testerData.getSubscribedInstruments());
        data.setDataInterval(testerData.getTicksLoadingDescriptor(), testerData.getFrom(), testerData.getTo());
        long processId = strategyIdCounter.getAndIncrement();
        TesterStartContext context = new TesterStartContext(testerAccount.clone(), processId, testerProgressListener,
                strategy, data, getSystemListener());
        strategies.put(processId, context);
        context.startTest(null, null);
        return processId;
    }

    /**
     * Cancels the test and forgets it, so its report is no longer available; an unknown id is
     * ignored.
     */
    @Override
    public void stopStrategy(long processId) {
        TesterStartContext context = strategies.remove(processId);
        if (context != null) {
            context.cancel();
        }
    }

    @Override
    public void createReport(long processId, File file) throws IOException, IllegalStateException {
        TesterStartContext context = strategies.get(processId);
        if (context == null || context.getReportFile() == null) {
            throw new IllegalStateException("Report data is not available");
        }
        Files.copy(context.getReportFile().toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
