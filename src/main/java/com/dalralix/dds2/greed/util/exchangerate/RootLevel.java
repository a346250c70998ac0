package com.dalralix.dds2.greed.util.exchangerate;

import com.dalralix.api.ICurrency;

import java.util.HashSet;
import java.util.Set;

/**
 * It contains only always present and never instantiated non-existing node with currency you are trying to convert
 * from.
 */
class RootLevel extends Level {
    /**
     * The level holds just this currency and has no stored nodes.
     */
    ICurrency rootCurrency;

    public RootLevel(ICurrency rootCurrency) {
        this.rootCurrency = rootCurrency;
    }

    @Override
    Set<ICurrency> getNodeKeys() {
        Set<ICurrency> currencies = new HashSet<ICurrency>();
        currencies.add(rootCurrency);
        return currencies;
    }

    @Override
    CurrencyNode getNode(ICurrency currency) {
        // Always returns a new root node for any key, so paths built from it start empty.
        return new CurrencyNode(null, null);
    }
}
