package com.dalralix.dds2.greed.util;

/**
 * A disclaimer that is missing or can not be requested.
 */
public class DisclaimerException extends Exception {

    /**
     * The message is the only detail carried. No cause is attached.
     */
    public DisclaimerException(String message) {
        super(message);
    }
}
