/*
 * Stand-in for the request of the current parameters of a strategy process on the
 * remote-strategy server.
 */
package com.dalralix.dds3.transport.msg.jss;

public class StrategyLiveParametersRequestMessage extends AbstractJssMessage {
    private String pid;

    public StrategyLiveParametersRequestMessage(String requestId, String pid) {
        super(requestId);
        this.pid = pid;
    }

    public String getPid() {
        return pid;
    }
}
