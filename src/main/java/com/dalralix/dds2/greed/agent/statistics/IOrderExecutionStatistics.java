/*
 * Contract for order timing: two methods filter messages, onSend starts tracking a request with
 * its UI delay and manual flag, onReceived hands back responses.
 */
package com.dalralix.dds2.greed.agent.statistics;

import com.dalralix.dds4.transport.msg.system.ProtocolMessage;

public interface IOrderExecutionStatistics<Req extends ProtocolMessage, Res extends ProtocolMessage> {

    boolean supportsOnSend(Req request);
    
    boolean supportsOnReceived(Res response);
    
    void onSend(Req request, long uiDelay, boolean manual);
    
    void onReceived(Res response);
}
