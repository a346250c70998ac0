/*
 * Stand-in for the remote-strategy server's notice that a strategy process changed state.
 */
package com.dalralix.dds3.transport.msg.jss;

public class StrategyStateMessage extends AbstractJssMessage {
    private StrategyProcessDescriptor strategyProcessDescriptor;
    private StrategyState strategyState;
    private String comments;

    public StrategyStateMessage(String requestId, StrategyProcessDescriptor strategyProcessDescriptor, StrategyState strategyState, String comments) {
        super(requestId);
        this.strategyProcessDescriptor = strategyProcessDescriptor;
        this.strategyState = strategyState;
        this.comments = comments;
    }

    public StrategyProcessDescriptor getStrategyProcessDescriptor() {
        return strategyProcessDescriptor;
    }

    public StrategyState getStrategyState() {
        return strategyState;
    }

    public String getComments() {
        return comments;
    }
}
