/*
 * Static entry point that routes order sends and receipts to one of two shared statistics objects,
 * chosen by the global flag. startTiming starts a shared stopwatch. The next onSend stops it and
 * passes the elapsed milliseconds as UI delay, or -1 when no timing was running. Any Throwable is
 * caught and logged rather than reaching the caller.
 */
package com.dalralix.dds2.greed.agent.statistics;

import com.dalralix.dds3.transport.msg.ord.OrderGroupMessage;
import com.dalralix.dds3.transport.msg.ord.OrderMessage;
import com.dalralix.dds4.transport.msg.system.ProtocolMessage;

import org.apache.commons.lang3.time.StopWatch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrderExecutionStatisticsRegistry {
    private static final Logger LOGGER = LoggerFactory.getLogger(OrderExecutionStatisticsRegistry.class);

    private static final MarketOrderExecutionStatistics MARKET_ORDER_EXECUTION_STATISTICS = new MarketOrderExecutionStatistics();
    private static final GlobalMarketOrderExecutionStatistics GLOBAL_MARKET_ORDER_EXECUTION_STATISTICS = new GlobalMarketOrderExecutionStatistics();
    /**
     * Shared across threads, so every access locks on it; the first onSend after startTiming stops
     * it, and a second send without a new start gets -1.
     */
    private static final StopWatch TIMING = new StopWatch();

    public static void onSend(ProtocolMessage request, boolean global, boolean manual) {
        try {
            // Requests that are not order groups are ignored, global or not.
            if (request != null && request instanceof OrderGroupMessage) {
                OrderGroupMessage orderGroup = OrderGroupMessage.class.cast(request);
                long elapsedTime = -1;
                synchronized (TIMING) {
                    if (TIMING.isStarted()) {
                        TIMING.stop();
                        elapsedTime = TIMING.getTime();
                    }
                }
                if (global) {
                    GLOBAL_MARKET_ORDER_EXECUTION_STATISTICS.onSend(orderGroup, elapsedTime, manual);
                } else {
                    MARKET_ORDER_EXECUTION_STATISTICS.onSend(orderGroup, elapsedTime, manual);
                }
            }
        } catch (Throwable exc) {
            LOGGER.error("Unable to handle statistics on order send", exc);
        }
    }

    public static void onReceived(ProtocolMessage response, boolean global) {
        try {
            if (response != null) {
                // Global responses count only as a single OrderMessage, non-global ones only as an
                // OrderGroupMessage, matching each statistics class's response type.
                if (global) {
                    if (response instanceof OrderMessage) {
                        GLOBAL_MARKET_ORDER_EXECUTION_STATISTICS.onReceived((OrderMessage) response);
                    }
                } else {
                    if (response instanceof OrderGroupMessage) {
                        MARKET_ORDER_EXECUTION_STATISTICS.onReceived((OrderGroupMessage) response);
                    }
                }
            }
        } catch (Throwable exc) {
            LOGGER.error("Unable to handle statistics on order received", exc);
        }
    }

    public static void startTiming() {
        synchronized (TIMING) {
            // Reset before start, so calling startTiming again restarts the count from now instead
            // of throwing.
            TIMING.reset();
            TIMING.start();
        }
    }
}
