package com.dalralix.api;

/**
 * A trading strategy: the client calls these methods on the strategy's own thread.
 */
public interface IStrategy extends IJFRunnable<IContext> {

    /**
     * All callbacks run on the one strategy thread, so they never overlap, and a slow one delays
     * the rest.
     */
    void onStart(IContext context) throws JFException;

    void onTick(Instrument instrument, ITick tick) throws JFException;

    /**
     * The ask and bid bars of the same period arrive together in one call.
     */
    void onBar(Instrument instrument, Period period, IBar askBar, IBar bidBar) throws JFException;

    void onMessage(IMessage message) throws JFException;

    void onAccount(IAccount account) throws JFException;

    void onStop() throws JFException;
}
