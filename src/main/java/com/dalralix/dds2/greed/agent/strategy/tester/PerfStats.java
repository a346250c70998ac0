package com.dalralix.dds2.greed.agent.strategy.tester;

/**
 * What the processing times of a test are counted for.
 */
public enum PerfStats {
    /**
     * These are the kinds under which perfAdd counts durations.
     */
    LOADING_DATA, ON_TICK, ON_BAR, ON_MESSAGE, ORDER_PROCESSING
}
