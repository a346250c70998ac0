/*
 * Stand-in for the transport's event that tells a listener the connection went down.
 */
package com.dalralix.dds4.transport.common.mina;

public class DisconnectedEvent {
}
