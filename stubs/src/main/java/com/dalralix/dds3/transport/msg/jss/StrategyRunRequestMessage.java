/*
 * Stand-in for the request to run a compiled strategy (.jfx bytes) on the remote-strategy
 * server with the given parameters.
 */
package com.dalralix.dds3.transport.msg.jss;

import java.util.Collection;

public class StrategyRunRequestMessage extends AbstractJssMessage {
    private String strategyName;
    private byte[] strategyBinary;
    private Collection<StrategyParameter> parameters;

    public StrategyRunRequestMessage(String requestId, String strategyName, byte[] strategyBinary, Collection<StrategyParameter> parameters) {
        super(requestId);
        this.strategyName = strategyName;
        this.strategyBinary = strategyBinary;
        this.parameters = parameters;
    }

    public String getStrategyName() {
        return strategyName;
    }

    public byte[] getStrategyBinary() {
        return strategyBinary;
    }

    public Collection<StrategyParameter> getParameters() {
        return parameters;
    }
}
