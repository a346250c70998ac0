package com.dalralix.dds2.greed.agent.strategy.tester.listener;

import com.dalralix.api.Instrument;
import com.dalralix.charts.data.datacache.IFeedDataProvider;

import java.util.Set;

/**
 * Contract for a component that subscribes and unsubscribes whole sets of instruments, and names
 * the feed data provider it depends on.
 */
public interface IInstrumentSubscriber{
    void subscribe(Set<Instrument> instruments) throws Throwable;

    void unsubscribe(Set<Instrument> instruments) throws Throwable;

    IFeedDataProvider getRequiredFDP();
}
