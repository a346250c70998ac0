/*
 * Receives callbacks for an ExecutionControl's state and speed changes, each carrying an
 * ExecutionControlEvent.
 */
package com.dalralix.dds2.greed.agent.strategy.tester;

import java.util.EventListener;

public interface ExecutionControlListener extends EventListener {

	public void stateChanged(ExecutionControlEvent event);
	
	public void speedChanged(ExecutionControlEvent event);
}
