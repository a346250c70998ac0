package com.dalralix.dds2.greed.agent.strategy.tester;

import com.dalralix.charts.data.datacache.IFeedDataProvider;

/**
 * The feed data provider of the strategy tester, which replays the history. The tester is not
 * part of the program yet; the price-aggregation loaders only tell its provider from the client's.
 */
public abstract class TesterFeedDataProvider implements IFeedDataProvider {
}
