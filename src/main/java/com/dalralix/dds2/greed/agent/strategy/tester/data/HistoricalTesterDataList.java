/*
 * Wraps a LinkedList: items are appended with add, sort puts them in the comparator's order, and
 * consumers then take them from the front. getFirst and removeFirst throw NoSuchElementException
 * on an empty list, so callers check isEmpty first.
 */
package com.dalralix.dds2.greed.agent.strategy.tester.data;

import com.dalralix.dds2.greed.agent.strategy.tester.util.HistoricalDataTesterComparator;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * The items ready to be handed out; sort puts them in time order.
 */
public class HistoricalTesterDataList<T extends AbstractHistoricalTesterDataItem> implements Iterable<T> {
    private static final HistoricalDataTesterComparator COMPARATOR = new HistoricalDataTesterComparator();

    private final LinkedList<T> items = new LinkedList<>();

    public void add(T item) {
        items.add(item);
    }

    public T getFirst() {
        return items.getFirst();
    }

    public T removeFirst() {
        return items.removeFirst();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public int size() {
        return items.size();
    }

    /**
     * List.sort is stable, so items the comparator ranks equal keep the order in which they were
     * added.
     */
    public void sort() {
        items.sort(COMPARATOR);
    }

    @Override
    public Iterator<T> iterator() {
        return items.iterator();
    }
}
