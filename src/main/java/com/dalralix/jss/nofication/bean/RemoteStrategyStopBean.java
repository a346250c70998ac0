/*
 * Reply to a strategy stop request, carrying only the request id, error flag, error message and
 * time passed to the parent class.
 */
package com.dalralix.jss.nofication.bean;

import java.util.Date;

public class RemoteStrategyStopBean extends AbstractRemoteErrorBean {

	public RemoteStrategyStopBean() {
	}

	public RemoteStrategyStopBean(String requestId, 
								  boolean isError, 
								  String errorMessage,
								  Date when) {
		super(requestId, isError, errorMessage, when);
	}
	
}
