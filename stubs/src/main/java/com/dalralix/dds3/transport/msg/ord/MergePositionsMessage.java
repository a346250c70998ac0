/*
 * Stand-in for the transport's message that tells of positions merged into one; the order
 * stand-in merges none.
 */
package com.dalralix.dds3.transport.msg.ord;

import com.dalralix.dds4.transport.msg.system.ProtocolMessage;

public class MergePositionsMessage extends ProtocolMessage {
}
