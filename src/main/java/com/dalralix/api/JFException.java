package com.dalralix.api;

/**
 * Thrown by the API when a request can not be carried out.
 */
public class JFException extends Exception {
    /**
     * Fixed so that serialized exceptions stay readable after the class changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The codes of the errors that an exception may name.
     */
    public enum Error {
    }

    public JFException(Error error) {
        // The message is the error's name, or "null" when the error is null.
        super(String.valueOf(error));
    }

    public JFException(Error error, String message) {
        // Only the message is kept; the error is not stored.
        super(message);
    }

    public JFException(String message) {
        super(message);
    }

    public JFException(String message, Throwable cause) {
        super(message, cause);
    }

    public JFException(Throwable cause) {
        super(cause);
    }
}
