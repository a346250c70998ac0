/*
 * Unchecked exception carrying a cause, with or without a message of its own.
 */
package com.dalralix.api.impl;

public class TaLibException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public TaLibException(String message, Throwable cause) {
        super(message, cause);
    }

    public TaLibException(Throwable cause) {
        super(cause);
    }

}
