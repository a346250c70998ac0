/*
 * Reports a remote strategy process's new state, with its descriptor and free comments, under a
 * request id. Unlike the run-error reply, it always clears the error flag and takes no time from
 * the caller: it is stamped with the moment of construction.
 */
package com.dalralix.jss.nofication.bean;

import com.dalralix.dds3.transport.msg.jss.StrategyProcessDescriptor;
import com.dalralix.dds3.transport.msg.jss.StrategyState;
import java.util.Date;

/**
 * Notice that a remote strategy process changed state.
 */
public class RemoteStrategyStateChangeBean extends AbstractRemoteErrorBean {

	private StrategyProcessDescriptor strategyProcessDescriptor;
	private StrategyState strategyState;
	private String comments;

	public RemoteStrategyStateChangeBean(String requestId, StrategyProcessDescriptor strategyProcessDescriptor, StrategyState strategyState, String comments) {
		super(requestId, false, null, new Date());
		this.strategyProcessDescriptor = strategyProcessDescriptor;
		this.strategyState = strategyState;
		this.comments = comments;
	}

	public StrategyProcessDescriptor getStrategyProcessDescriptor() {
		return strategyProcessDescriptor;
	}

	public StrategyState getStrategyState() {
		return strategyState;
	}

	public String getComments() {
		return comments;
	}
}
