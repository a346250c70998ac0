package com.dalralix.jss;

/**
 * JSS Exception, thrown if a requested JSS action is impossible.
 */
public class JssException extends Exception {

	/**
	 * Fixed serial version so serialized instances stay compatible while fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;
	
	public JssException() {
		super();
	}

	public JssException(String message, Throwable cause) {
		super(message, cause);
	}

	public JssException(String message) {
		super(message);
	}

	public JssException(Throwable cause) {
		super(cause);
	}

}
