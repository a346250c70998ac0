package com.dalralix.api;

import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * What a running strategy reaches the client through.
 */
public interface IContext {

    IEngine getEngine();

    IConsole getConsole();

    IAccount getAccount();

    IDataService getDataService();

    IHistory getHistory();

    IIndicators getIndicators();

    IReportService getReportService();

    IUserInterface getUserInterface();

    JFUtils getUtils();

    /**
     * Runs the callable on the strategy's thread.
     */
    /**
     * Stops the strategy.
     */
    void stop();

    boolean isStopped();

    <T> Future<T> executeTask(Callable<T> callable);

    /**
     * Replaces the instruments whose ticks the strategy receives; the set is copied.
     */
    void setSubscribedInstruments(Set<Instrument> instruments);

    /**
     * With lock, the subscription is done when the call returns.
     */
    void setSubscribedInstruments(Set<Instrument> instruments, boolean lock);

    Set<Instrument> getSubscribedInstruments();
}
