/*
 * Maps each currency reached at one search depth to its node. Adding the same currency again
 * replaces the earlier node.
 */
package com.dalralix.dds2.greed.util.exchangerate;

import com.dalralix.api.ICurrency;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * @see CurrencyNode
 */
class Level {
    private Map<ICurrency, CurrencyNode> nodes = new HashMap<ICurrency, CurrencyNode>();

    /**
     * Returns the map's live key set, not a copy.
     */
    Set<ICurrency> getNodeKeys() {
        return nodes.keySet();
    }

    CurrencyNode getNode(ICurrency currency) {
        return nodes.get(currency);
    }

    void addNode(ICurrency currency, CurrencyNode currencyNode) {
        nodes.put(currency, currencyNode);
    }
}
