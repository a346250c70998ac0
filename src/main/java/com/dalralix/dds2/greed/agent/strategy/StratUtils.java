package com.dalralix.dds2.greed.agent.strategy;

import com.dalralix.dds2.greed.util.RoundUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Number helpers for strategies.
 */
public final class StratUtils {

    private StratUtils() {
    }

    /**
     * The value rounded half up to the number of decimal places.
     */
    public static double round(double value, int scale) {
        // Delegates to RoundUtils; scale is the number of decimal places.
        return RoundUtils.roundHalfUp(value, scale);
    }

    /**
     * The value rounded half to even to the number of decimal places.
     */
    public static double roundHalfEven(double value, int scale) {
        return RoundUtils.roundHalfEven(value, scale);
    }

    /**
     * Copies the whole input to the output.
     */
    public static void turboPipe(InputStream in, OutputStream out) throws IOException {
        // Copies until end of stream and closes neither stream.
        in.transferTo(out);
    }

    /**
     * Seeded with the clock at class load, so labels from separately started sessions are unlikely
     * to repeat. The AtomicLong keeps concurrent calls distinct.
     */
    private static final java.util.concurrent.atomic.AtomicLong LABELS = new java.util.concurrent.atomic.AtomicLong(System.currentTimeMillis());

    /**
     * A new order label, unique in the session.
     */
    public static String generateLabel() {
        // With a seed of 1000, the first label is "IO1001".
        return "IO" + LABELS.incrementAndGet();
    }
}
