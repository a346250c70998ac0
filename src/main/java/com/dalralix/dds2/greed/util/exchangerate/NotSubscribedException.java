/*
 * Gives a JFException subtype whose constructors pass each argument unchanged to the matching
 * JFException constructor. CalculateRate throws it when no chain of instruments converts between
 * the currencies, so callers can catch that case separately.
 */
package com.dalralix.dds2.greed.util.exchangerate;

import com.dalralix.api.JFException;

public class NotSubscribedException extends JFException {
    public NotSubscribedException(Error errorCode) {
        super(errorCode);
    }

    public NotSubscribedException(Error errorCode, String message) {
        super(errorCode, message);
    }

    public NotSubscribedException(String message, Throwable cause) {
        super(message, cause);
    }

    public NotSubscribedException(String message) {
        super(message);
    }

    public NotSubscribedException(Throwable cause) {
        super(cause);
    }
}
