/*
 * Carries the reply to a strategy-list request: a collection of strategy process descriptors, plus
 * a request id, error flag, error message and time that the constructor hands to the parent class.
 */
package com.dalralix.jss.nofication.bean;

import com.dalralix.dds3.transport.msg.jss.StrategyProcessDescriptor;

import java.util.Collection;
import java.util.Date;

public class RemoteStrategiesListBean extends AbstractRemoteErrorBean {

	private Collection<StrategyProcessDescriptor> strategyProcessDescriptors;

	public RemoteStrategiesListBean() {
	}
	
	/**
	 * The collection is stored by reference, so later changes the caller makes to it show through
	 * the getter.
	 */
	public RemoteStrategiesListBean(String requestId, 
									Collection<StrategyProcessDescriptor> strategyProcessDescriptors,
									boolean isError, 
									String errorMessage,
									Date when) {
		super(requestId, isError, errorMessage, when);
		this.strategyProcessDescriptors = strategyProcessDescriptors;
	}

	public Collection<StrategyProcessDescriptor> getStrategyProcessDescriptors() {
		return strategyProcessDescriptors;
	}

	public void setStrategyProcessDescriptors(Collection<StrategyProcessDescriptor> strategyProcessDescriptors) {
		this.strategyProcessDescriptors = strategyProcessDescriptors;
	}

	/**
	 * Hash and equality use only the descriptor collection and the runtime class. The request id,
	 * error fields and time given to the parent take no part, since neither method consults the
	 * parent.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((strategyProcessDescriptors == null) ? 0 : strategyProcessDescriptors.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		RemoteStrategiesListBean other = (RemoteStrategiesListBean) obj;
		if (strategyProcessDescriptors == null) {
			if (other.strategyProcessDescriptors != null)
				return false;
		} else if (!strategyProcessDescriptors.equals(other.strategyProcessDescriptors))
			return false;
		return true;
	}
	
}
