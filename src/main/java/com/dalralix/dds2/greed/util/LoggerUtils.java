package com.dalralix.dds2.greed.util;

/**
 * Helpers for log entries.
 */
public final class LoggerUtils {
    private static final String NEW_LINE = System.getProperty("line.separator");

    private LoggerUtils() {
    }

    /**
     * The calling thread's stack below the caller of this method, one frame a line, after the
     * title.
     */
    public static String getStackTraceEx(String title) {
        StringBuilder sb = new StringBuilder(title);
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // 0 is getStackTrace, 1 this method, 2 the logger that asks
        for (int i = 3; i < stackTrace.length; i++) {
            // Each frame is written in the same shape as a Throwable stack trace line: a tab,
            // "at", then the frame.
            sb.append(NEW_LINE).append("\tat ").append(stackTrace[i]);
        }
        return sb.toString();
    }
}
