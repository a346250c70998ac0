package com.dalralix.charts.dataprovider.concurrent;

/**
 * An object whose exclusive access is handed out by itself.
 */
public interface IAccessable<T> {
    /**
     * The caller must close the returned access, best in try-with-resources.
     */
    IAccess<T> getAccess();
}
