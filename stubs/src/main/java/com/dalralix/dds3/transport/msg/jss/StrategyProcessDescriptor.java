/*
 * Stand-in for the description of a strategy process on the remote-strategy server.
 */
package com.dalralix.dds3.transport.msg.jss;

import java.util.Collection;

public class StrategyProcessDescriptor {
    private final String pid;
    private final String strategyName;
    private final Collection<StrategyParameter> parameters;
    private final long startTime;

    public StrategyProcessDescriptor(String pid, String strategyName, Collection<StrategyParameter> parameters, long startTime) {
        this.pid = pid;
        this.strategyName = strategyName;
        this.parameters = parameters;
        this.startTime = startTime;
    }

    public String getPid() {
        return pid;
    }

    public String getStrategyName() {
        return strategyName;
    }

    public Collection<StrategyParameter> getParameters() {
        return parameters;
    }

    public long getStartTime() {
        return startTime;
    }
}
