package com.dalralix.charts.dataprovider.concurrent;

/**
 * Hands out exclusive access to one target.
 */
public interface IAccessManager<T> {
    /**
     * The caller must close the returned access, best in try-with-resources.
     */
    IAccess<T> getAccess();
}
