/*
 * Stand-in for the transport message that asks for the holiday schedules of the given types
 * (READ, TRADE) of instruments, by name.
 */
package com.dalralix.dds3.transport.msg.api;

import com.dalralix.dds4.transport.msg.system.ProtocolMessage;

import java.util.HashSet;
import java.util.Set;

public class HolidayScheduleRequestMessage extends ProtocolMessage {
    private Set<String> holidayScheduleTypes = new HashSet<>();
    private Set<String> instruments = new HashSet<>();

    public Set<String> getHolidayScheduleTypes() {
        return holidayScheduleTypes;
    }

    public void setHolidayScheduleTypes(Set<String> holidayScheduleTypes) {
        this.holidayScheduleTypes = new HashSet<>(holidayScheduleTypes);
    }

    public Set<String> getInstruments() {
        return instruments;
    }

    public void setInstruments(Set<String> instruments) {
        this.instruments = new HashSet<>(instruments);
    }
}
