package com.dalralix.dds2.greed.agent.strategy.tester;

import java.util.EventObject;

public class ExecutionControlEvent extends EventObject {

	private final static long serialVersionUID = 1L;

	public ExecutionControlEvent(final ExecutionControl execControl) {
		super(execControl);
	}

	/**
	 * Gets the ExecutionControl object linked to the event
	 * 
	 * @return the ExecutionControl that the event is linked to
	 */
	public ExecutionControl getExecutionControl() {
		// The cast always succeeds because the only constructor takes an ExecutionControl as the
		// source.
		return (ExecutionControl) getSource();
	}

}
