/*
 * Holds the parameter collection reported for one remote strategy process, named by pid, keeping
 * the reference it is given; it is never an error and is stamped with its creation time.
 */
package com.dalralix.jss.nofication.bean;

import com.dalralix.dds3.transport.msg.jss.StrategyParameter;
import java.util.Collection;
import java.util.Date;

/**
 * The current parameters of a remote strategy process.
 */
public class RemoteStrategyLiveParametersBean extends AbstractRemoteErrorBean {

	private String pid;
	private Collection<StrategyParameter> parameters;

	public RemoteStrategyLiveParametersBean(String requestId, String pid, Collection<StrategyParameter> parameters) {
		super(requestId, false, null, new Date());
		this.pid = pid;
		this.parameters = parameters;
	}

	public String getPid() {
		return pid;
	}

	public Collection<StrategyParameter> getParameters() {
		return parameters;
	}
}
