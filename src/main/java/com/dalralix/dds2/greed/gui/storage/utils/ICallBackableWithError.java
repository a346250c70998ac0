package com.dalralix.dds2.greed.gui.storage.utils;

/**
 * Receives the result of an operation, or the error that ended it.
 */
public interface ICallBackableWithError<T> extends ICallBackable<T> {

    /**
     * Takes the error that ended the operation, in place of a result.
     */
    void handleException(Throwable exception);
}
