/*
 * Stand-in for the transport message that the feed server sends with the splits of instruments.
 */
package com.dalralix.dds3.transport.msg.api;

import com.dalralix.dds4.transport.msg.system.ProtocolMessage;

import java.util.ArrayList;
import java.util.List;

public class ApiSplitGroupMessage extends ProtocolMessage {
    private final List<ApiSplitMessage> splits = new ArrayList<>();

    public List<ApiSplitMessage> getSplits() {
        return splits;
    }
}
