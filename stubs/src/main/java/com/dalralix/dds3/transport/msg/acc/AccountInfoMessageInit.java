/*
 * Stand-in for the transport's first account message of a session, which also holds the leverage
 * of each instrument.
 */
package com.dalralix.dds3.transport.msg.acc;

import java.util.HashMap;
import java.util.Map;

public class AccountInfoMessageInit extends AccountInfoMessage {
    private final Map<String, Integer> instrumentLeverage = new HashMap<>();

    public Map<String, Integer> getInstrumentLeverage() {
        return instrumentLeverage;
    }
}
