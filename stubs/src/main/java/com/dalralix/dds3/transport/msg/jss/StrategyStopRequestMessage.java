/*
 * Stand-in for the request to stop a strategy process on the remote-strategy server.
 */
package com.dalralix.dds3.transport.msg.jss;

public class StrategyStopRequestMessage extends AbstractJssMessage {
    private String pid;

    public StrategyStopRequestMessage(String requestId, String pid) {
        super(requestId);
        this.pid = pid;
    }

    public String getPid() {
        return pid;
    }
}
