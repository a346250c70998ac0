package com.dalralix.dds2.greed.remotelog;

public interface ILogMessagesFilter {
	
	/** Check, if log message should be accepted to process.
	 * @param logMessageHash log message hash String object.
	 * @return true if this log message should be accepted for process, false otherwise.
	 */
	public boolean accept(String logMessageHash);
	
	/** Remove log message hash from internal log messages collection.
	 * @param logMessageHash log message hash to remove from internal message collection.
	 */
	public void remove(String logMessageHash);

	/**
	 * Drops stored hashes that are no longer needed; called periodically by
	 * DBLogMessagesHashCleanerThread.
	 */
	public void clean();
}
