/*
 * Stand-in for the transport message that answers a HolidayScheduleRequestMessage: the schedules
 * by type name, then by instrument name.
 */
package com.dalralix.dds3.transport.msg.api;

import com.dalralix.dds4.transport.msg.system.ProtocolMessage;

import java.util.HashMap;
import java.util.Map;

public class HolidayScheduleResponseMessage extends ProtocolMessage {
    private final Map<String, Map<String, HolidayScheduleMessage>> scheduleByTypeByInstrument = new HashMap<>();

    public Map<String, Map<String, HolidayScheduleMessage>> getScheduleByTypeByInstrument() {
        return scheduleByTypeByInstrument;
    }
}
