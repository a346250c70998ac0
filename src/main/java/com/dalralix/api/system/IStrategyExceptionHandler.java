package com.dalralix.api.system;

/**
 * Told when a strategy throws.
 */
public interface IStrategyExceptionHandler {

    /**
     * The strategy method that threw.
     */
    enum Source {
        ON_START, ON_TICK, ON_BAR, ON_MESSAGE, ON_ACCOUNT_INFO, ON_STOP, ON_FEED_DATA
    }

    /**
     * Source names which of the strategy's methods threw t.
     */
    void onException(long strategyId, Source source, Throwable t);
}
