/*
 * Holds the descriptor of the process a run request started, under that request's id; the reply is
 * never an error and takes its time from construction.
 */
package com.dalralix.jss.nofication.bean;

import com.dalralix.dds3.transport.msg.jss.StrategyProcessDescriptor;
import java.util.Date;

/**
 * Reply that a remote strategy process runs, with its descriptor.
 */
public class RemoteStrategyRunBean extends AbstractRemoteErrorBean {

	private StrategyProcessDescriptor strategyProcessDescriptor;

	public RemoteStrategyRunBean(String requestId, StrategyProcessDescriptor strategyProcessDescriptor) {
		super(requestId, false, null, new Date());
		this.strategyProcessDescriptor = strategyProcessDescriptor;
	}

	public StrategyProcessDescriptor getStrategyProcessDescriptor() {
		return strategyProcessDescriptor;
	}
}
