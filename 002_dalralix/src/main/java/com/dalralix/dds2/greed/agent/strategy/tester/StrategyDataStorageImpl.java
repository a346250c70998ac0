package com.dalralix.dds2.greed.agent.strategy.tester;

import java.util.ArrayList;
import java.util.List;

/**
 * The time, bid, ask and volume samples of a visual test, kept in the order they come until the
 * storage is closed; later samples are dropped.
 */
public class StrategyDataStorageImpl implements IStrategyDataStorage {
    private final List<double[]> samples = new ArrayList<>();
    private boolean closed;

    @Override
    public synchronized void put(long time, double bid, double ask, double volume) {
        if (!closed) {
            samples.add(new double[] {time, bid, ask, volume});
        }
    }

    @Override
    public synchronized void close() {
        closed = true;
    }
}
