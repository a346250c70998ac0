package com.dalralix.api;

/**
 * Which bars are left out of history results.
 */
public enum Filter {
    NO_FILTER,
    /**
     * WEEKENDS leaves weekend bars out; NO_FILTER keeps every bar.
     */
    WEEKENDS
}
