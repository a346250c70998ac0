/*
 * Stand-in for the transport's type of whether an order opens or closes a position.
 */
package com.dalralix.dds3.transport.msg.types;

public enum OrderDirection {
    OPEN,
    CLOSE
}
