/*
 * Stand-in for the remote-strategy server's answer that a strategy process runs.
 */
package com.dalralix.dds3.transport.msg.jss;

public class StrategyRunResponseMessage extends AbstractJssMessage {
    private StrategyProcessDescriptor strategyProcessDescriptor;

    public StrategyRunResponseMessage(String requestId, StrategyProcessDescriptor strategyProcessDescriptor) {
        super(requestId);
        this.strategyProcessDescriptor = strategyProcessDescriptor;
    }

    public StrategyProcessDescriptor getStrategyProcessDescriptor() {
        return strategyProcessDescriptor;
    }
}
