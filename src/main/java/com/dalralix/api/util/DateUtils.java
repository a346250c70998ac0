package com.dalralix.api.util;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

public final class DateUtils {
    /**
     * The zone is needed because an Instant has no date fields to format without one.
     * DateTimeFormatter is immutable, so the shared instance is thread-safe.
     */
    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS")
            .withZone(ZoneOffset.UTC);

    private static final DateTimeFormatter SECONDS_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
            .withZone(ZoneOffset.UTC);

    private DateUtils() {
    }

    /**
     * The time in milliseconds as a UTC date, e.g. "2024-01-02 10:00:00.000".
     */
    public static String format(long time) {
        return FORMAT.format(Instant.ofEpochMilli(time));
    }

    /**
     * The time in milliseconds as a UTC date to the second, e.g. "2024-01-02 10:00:00".
     */
    public static String formatToSeconds(long time) {
        return SECONDS_FORMAT.format(Instant.ofEpochMilli(time));
    }
}
