/*
 * Stand-in for the transport's type of the side of a position.
 */
package com.dalralix.dds3.transport.msg.types;

public enum PositionSide {
    LONG,
    SHORT
}
