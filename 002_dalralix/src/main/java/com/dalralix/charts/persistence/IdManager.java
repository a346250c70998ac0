package com.dalralix.charts.persistence;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out the ids of the workspace's items: charts and strategies share one sequence, services
 * opened in editors another.
 */
public class IdManager {
    private static final IdManager INSTANCE = new IdManager();

    private final AtomicInteger _nextId = new AtomicInteger();
    private final AtomicInteger _nextServiceId = new AtomicInteger();

    public static IdManager getInstance() {
        return INSTANCE;
    }

    public int getNextId() {
        return _nextId.incrementAndGet();
    }

    public int getNextServiceId() {
        return _nextServiceId.incrementAndGet();
    }
}
