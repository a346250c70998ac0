/*
 * Stand-in for the remote-strategy server's answer to a parameters change.
 */
package com.dalralix.dds3.transport.msg.jss;

public class StrategyUpdateResponseMessage extends AbstractJssResponseMessage {

    public StrategyUpdateResponseMessage(String requestId, boolean error, String errorMessage) {
        super(requestId, error, errorMessage);
    }
}
