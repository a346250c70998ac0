package com.dalralix.charts.dataprovider.concurrent;

/**
 * Exclusive access to a target; closing it lets the next one in.
 */
public interface IAccess<T> extends AutoCloseable {
    T getTarget();

    /**
     * Declared without throws, so try-with-resources needs no catch.
     */
    @Override
    void close();
}
