package com.dalralix.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A currency by its code; one instance a code, so instances compare by identity as well.
 */
public final class JFCurrency implements ICurrency {
    /**
     * A concurrent map, so getInstance may be called from any thread.
     */
    private static final Map<String, JFCurrency> CURRENCIES = new ConcurrentHashMap<>();

    private final String currencyCode;

    private JFCurrency(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public static JFCurrency getInstance(String currencyCode) {
        // computeIfAbsent makes at most one instance per code, which is what lets == comparison
        // work. Codes are case-sensitive, so "eur" and "EUR" are distinct instances, and a null
        // code throws NullPointerException.
        return CURRENCIES.computeIfAbsent(currencyCode, JFCurrency::new);
    }

    @Override
    public String getCurrencyCode() {
        return currencyCode;
    }

    @Override
    public String toString() {
        return currencyCode;
    }
}
