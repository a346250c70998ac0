/*
 * Stand-in for the remote-strategy server's list of the user's strategy processes.
 */
package com.dalralix.dds3.transport.msg.jss;

import java.util.Collection;

public class StrategiesListResponseMessage extends AbstractJssMessage {
    private Collection<StrategyProcessDescriptor> strategies;
    private boolean error;
    private String errorMessage;

    public StrategiesListResponseMessage(String requestId, Collection<StrategyProcessDescriptor> strategies, boolean error, String errorMessage) {
        super(requestId);
        this.strategies = strategies;
        this.error = error;
        this.errorMessage = errorMessage;
    }

    public Collection<StrategyProcessDescriptor> getStrategies() {
        return strategies;
    }

    public boolean isError() {
        return error;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
