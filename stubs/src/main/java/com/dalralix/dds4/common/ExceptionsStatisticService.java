/*
 * Stand-in for the transport library's error statistics, which are sent to no server here: it
 * counts the errors registered.
 */
package com.dalralix.dds4.common;

import java.util.concurrent.atomic.AtomicLong;

public final class ExceptionsStatisticService {
    private static final AtomicLong ERRORS = new AtomicLong();

    private ExceptionsStatisticService() {
    }

    public static void registerError(Throwable error) {
        ERRORS.incrementAndGet();
    }
}
