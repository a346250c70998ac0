/*
 * Reply to a live-parameters request that only reports an error and holds no payload of its own.
 */
package com.dalralix.jss.nofication.bean;

import java.util.Date;

public class RemoteStrategyLiveParametersErrorBean extends AbstractRemoteErrorBean {

	public RemoteStrategyLiveParametersErrorBean() {
	}

	public RemoteStrategyLiveParametersErrorBean(String requestId, 
										   		 String errorMessage,
										   		 Date when) {
		// The error flag is fixed to true here, so this constructor cannot describe a success.
		super(requestId, true, errorMessage, when);
	}	
}
