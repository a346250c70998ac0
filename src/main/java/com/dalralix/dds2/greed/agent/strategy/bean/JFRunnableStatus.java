package com.dalralix.dds2.greed.agent.strategy.bean;

/**
 * Status of a {@code IJFRunnable} operation.
 * <p>
 * Used to indicate the current status of a {@code IJFRunnable}.
 */
public enum JFRunnableStatus {

	/**
	 * Indicates that this {@code IJFRunnable} is starting. It has not yet
	 * been initialized.
	 */
	STARTING("Starting"),
	
	/**
	 * Indicates that this {@code IJFRunnable} is initializing. This process has not yet
	 * started processing.
	 */
	INITIALIZING("Initializing"),

	/**
	 * Indicates that this {@code IJFRunnable} is running.
	 */
	RUNNING("Running"),

	/**
	 * Indicates that this {@code IJFRunnable} is stopped.
	 */
	STOPPED("Stopped"),
	
	/**
	 * Indicates that this {@code IJFRunnable} is stopping. This process has not yet
	 * completely stopped.
	 */
	STOPPING("Stopping"),
	

	/**
	 * Set while the strategy waits for its parameters to be supplied.
	 */
	WAITING_FOR_PARAMETERS("Waiting for parameters")
	;

	private String name;

	private JFRunnableStatus(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}

}
