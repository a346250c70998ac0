package com.dalralix.dds2.greed.util;

import com.dalralix.api.ICurrency;
import com.dalralix.api.Instrument;

import java.util.HashSet;
import java.util.Set;

/**
 * Currency conversion at the prices of the instruments that join two currencies.
 */
public abstract class AbstractCurrencyConverter {
    private static final String USD = "USD";

    /**
     * The instruments whose prices convert an amount in one currency to the other: none for the
     * same currency, the pair of the two when there is one, else the pair of each with USD.
     */
    public static Set<Instrument> getConversionDeps(ICurrency from, ICurrency to) {
        Set<Instrument> deps = new HashSet<>();
        // Null or equal currencies need no conversion and give an empty set.
        if (from == null || to == null || from.getCurrencyCode().equals(to.getCurrencyCode())) {
            return deps;
        }
        Instrument pair = getPair(from.getCurrencyCode(), to.getCurrencyCode());
        if (pair != null) {
            deps.add(pair);
            return deps;
        }
        for (ICurrency currency : new ICurrency[] {from, to}) {
            // A USD side needs no USD pair. For example, when neither AAA/BBB nor BBB/AAA exists,
            // AAA to BBB needs the USD pair of AAA and of BBB.
            Instrument usdPair = USD.equals(currency.getCurrencyCode()) ? null : getPair(currency.getCurrencyCode(), USD);
            if (usdPair != null) {
                deps.add(usdPair);
            }
        }
        return deps;
    }

    private static Instrument getPair(String first, String second) {
        Instrument pair = Instrument.fromString(first + "/" + second);
        // A pair may be listed in either order, so both orders are tried, first/second before
        // second/first.
        return pair != null ? pair : Instrument.fromString(second + "/" + first);
    }
}
