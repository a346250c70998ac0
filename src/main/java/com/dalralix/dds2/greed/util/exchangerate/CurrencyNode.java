/*
 * Links a currency reached in a breadth-first search back to its parent node and records the
 * instrument used for that step.
 */
package com.dalralix.dds2.greed.util.exchangerate;

import com.dalralix.api.Instrument;

import java.util.LinkedList;
import java.util.List;

/**
 * Tree for bfs.
 */
class CurrencyNode {
    CurrencyNode parentCurrencyNode = null;
    Instrument instrument;

    CurrencyNode(CurrencyNode parentCurrencyNode, Instrument instrument) {
        this.parentCurrencyNode = parentCurrencyNode;
        this.instrument = instrument;
    }

    /**
     * The root has no parent and adds nothing. Every other node appends its instrument after its
     * ancestors', so the list runs from root to node in a fresh LinkedList.
     */
    List<Instrument> getPathToRoot() {
        List<Instrument> chain;
        if (parentCurrencyNode == null) {
            chain = new LinkedList<Instrument>();
        } else {
            chain = parentCurrencyNode.getPathToRoot();
            chain.add(instrument);
        }
        return chain;
    }
}
