/*
 * Stand-in for the transport's instrument types, as the authorization settings name them.
 */
package com.dalralix.dds3.transport.msg.settings;

public enum InstrumentType {
    FX_CCY,
    METAL,
    CFD
}
