/*
 * Reply to a strategy update request that adds no fields and forwards the request id, error flag,
 * message and time to the parent constructor.
 */
package com.dalralix.jss.nofication.bean;

import java.util.Date;

public class RemoteStrategyUpdateBean extends AbstractRemoteErrorBean {

	public RemoteStrategyUpdateBean() {
	}

	public RemoteStrategyUpdateBean(String requestId, 
									boolean isError, 
									String errorMessage,
									Date when) {
		super(requestId, isError, errorMessage, when);
	}
	
}
