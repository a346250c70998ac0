package com.dalralix.charts.persistence;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out the ids of the platform's beans: charts, indicators and the like, and, from a count
 * of their own, services such as strategies and plug-ins. An id loaded with a saved bean is
 * reserved, so no new bean gets it again.
 */
public class IdManager {
    private static final IdManager INSTANCE = new IdManager();

    /**
     * Both counters start at 0 and increment before returning, so the first id of each kind is 1.
     */
    private final AtomicInteger lastId = new AtomicInteger();
    private final AtomicInteger lastServiceId = new AtomicInteger();

    public static IdManager getInstance() {
        return INSTANCE;
    }

    public int getNextId() {
        return lastId.incrementAndGet();
    }

    /**
     * Services have their own counter, so a service id may equal a bean id.
     */
    public int getNextServiceId() {
        return lastServiceId.incrementAndGet();
    }

    /**
     * The ids given from now on are above the id.
     */
    public void reserveIndicatorId(int id) {
        // This only ever raises the counter. With a last id of 5, reserving 9 makes the next id
        // 10, while reserving 3 leaves it at 6.
        lastId.accumulateAndGet(id, Math::max);
    }
}
