/*
 * Lets a History instance be handed to an implementing object.
 */
package com.dalralix.dds2.greed.agent.strategy.tester;

import com.dalralix.api.impl.History;

public interface ITesterHistoryHolder {
	
	void setHistory(History history);
}
