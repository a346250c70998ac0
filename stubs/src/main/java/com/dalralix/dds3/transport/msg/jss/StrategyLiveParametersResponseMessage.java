/*
 * Stand-in for the remote-strategy server's answer with the current parameters of a
 * strategy process.
 */
package com.dalralix.dds3.transport.msg.jss;

import java.util.Collection;

public class StrategyLiveParametersResponseMessage extends AbstractJssMessage {
    private String pid;
    private Collection<StrategyParameter> parameters;

    public StrategyLiveParametersResponseMessage(String requestId, String pid, Collection<StrategyParameter> parameters) {
        super(requestId);
        this.pid = pid;
        this.parameters = parameters;
    }

    public String getPid() {
        return pid;
    }

    public Collection<StrategyParameter> getParameters() {
        return parameters;
    }
}
