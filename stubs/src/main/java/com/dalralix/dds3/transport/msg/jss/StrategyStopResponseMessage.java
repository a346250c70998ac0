/*
 * Stand-in for the remote-strategy server's answer to a stop request.
 */
package com.dalralix.dds3.transport.msg.jss;

public class StrategyStopResponseMessage extends AbstractJssResponseMessage {

    public StrategyStopResponseMessage(String requestId, boolean error, String errorMessage) {
        super(requestId, error, errorMessage);
    }
}
