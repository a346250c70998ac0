/*
 * Stand-in for the transport's quote message; the feed stand-in hands its quotes to the client
 * without it.
 */
package com.dalralix.dds4.transport.msg.system;

public class CurrencyMarket extends ProtocolMessage {
}
