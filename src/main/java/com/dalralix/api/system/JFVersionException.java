package com.dalralix.api.system;

/**
 * The login server does not accept this version of the client.
 */
public class JFVersionException extends Exception {
    /**
     * A fixed serial id keeps serialized instances readable when this class is recompiled.
     */
    private static final long serialVersionUID = 1L;

    public JFVersionException(String message) {
        super(message);
    }
}
