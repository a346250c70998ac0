/*
 * Stand-in for the remote-strategy server's list of the user's strategy processes.
 */
package com.dalralix.dds3.transport.msg.jss;

import java.util.Collection;

public class StrategiesListResponseMessage extends AbstractJssResponseMessage {
    private Collection<StrategyProcessDescriptor> strategies;

    public StrategiesListResponseMessage(String requestId, Collection<StrategyProcessDescriptor> strategies, boolean error, String errorMessage) {
        super(requestId, error, errorMessage);
        this.strategies = strategies;
    }

    public Collection<StrategyProcessDescriptor> getStrategies() {
        return strategies;
    }
}
