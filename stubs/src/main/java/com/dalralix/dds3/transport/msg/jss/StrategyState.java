/*
 * Stand-in for the state of a strategy process on the remote-strategy server.
 */
package com.dalralix.dds3.transport.msg.jss;

public enum StrategyState {
    RUNNING, STOPPED
}
