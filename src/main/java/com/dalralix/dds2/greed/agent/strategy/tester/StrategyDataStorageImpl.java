package com.dalralix.dds2.greed.agent.strategy.tester;

import com.dalralix.dds2.greed.agent.strategy.tester.datastorage.TesterIndicatorData;

import java.util.ArrayList;
import java.util.List;

/**
 * The account's course in a visual test, which the tester indicators draw: its balance, profit
 * and loss and equity as the test puts them, in time order, until the storage is closed; later
 * values are dropped.
 */
public class StrategyDataStorageImpl implements IStrategyDataStorage {
    private final List<TesterIndicatorData> data = new ArrayList<>();
    /**
     * Once set, this is never cleared, so the storage stays closed.
     */
    private boolean closed;

    /**
     * The account at the time: its balance, profit and loss and equity.
     */
    @Override
    public synchronized void put(long time, double balance, double profitLoss, double equity) {
        if (!closed) {
            data.add(new TesterIndicatorData(time, balance, profitLoss, equity));
        }
    }

    @Override
    public synchronized void close() {
        closed = true;
    }

    /**
     * The last values put before the time; null when none was.
     */
    public synchronized TesterIndicatorData getLastBefore(long time) {
        // The binary search relies on put being called in ascending time order.
        int low = 0;
        int high = data.size();
        while (low < high) {
            // The unsigned shift halves the sum correctly even if it overflows int.
            int middle = (low + high) >>> 1;
            if (data.get(middle).time < time) {
                low = middle + 1;
            } else {
                high = middle;
            }
        }
        // "Before" is strict: with times 10, 20 and 30, asking for 20 gives the values at 10, and
        // asking for 10 gives null.
        return low == 0 ? null : data.get(low - 1);
    }
}
