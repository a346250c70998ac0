package com.dalralix.api.system;

/**
 * The login server refused the credentials.
 */
public class JFAuthenticationException extends Exception {
    /**
     * A fixed serial id keeps serialized instances readable when this class is recompiled.
     */
    private static final long serialVersionUID = 1L;

    public JFAuthenticationException(String message) {
        super(message);
    }
}
