package com.dalralix.dds2.greed.gui.storage.utils;

/**
 * Receives the result of an operation that finished.
 */
public interface ICallBackable<T> {

    /**
     * Called once the operation has finished, with its result as param.
     */
    void callBack(T param);
}
