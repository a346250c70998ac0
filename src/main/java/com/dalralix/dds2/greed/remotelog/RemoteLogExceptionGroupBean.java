package com.dalralix.dds2.greed.remotelog;

/**
 * The exception group name that is specific to JForex.
 *
 */
public class RemoteLogExceptionGroupBean {

	/**
	 * Name of the exception group that is specific to JForex.
	 *
	 */
	private String exceptionGroupName;

	/**
	 * A null name stays null and is reported empty; other names are trimmed, so whitespace-only
	 * names also count as empty.
	 */
	public RemoteLogExceptionGroupBean(String exceptionGroupName) {
		if (exceptionGroupName != null) {
			this.exceptionGroupName = exceptionGroupName.trim();
		}
	}

	/**
	 * @return the exceptionGroupName
	 */
	public String getExceptionGroupName() {
		return exceptionGroupName;
	}

	/**
	 * @return <b>true</b> if <code>exceptionGroupName</code> is null or empty, or <b>false</b> if there is a value.
	 */
	public boolean isEmpty() {
		return (exceptionGroupName == null || exceptionGroupName.isEmpty());
	}

}
