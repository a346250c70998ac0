/*
 * Stand-in for the transport message that asks for the swap rates of instruments, by name.
 */
package com.dalralix.dds3.transport.msg.api;

import com.dalralix.dds4.transport.msg.system.ProtocolMessage;

import java.util.HashSet;
import java.util.Set;

public class RolloverGroupRequestMessage extends ProtocolMessage {
    private Set<String> instrumentNames = new HashSet<>();

    public Set<String> getInstrumentNames() {
        return instrumentNames;
    }

    public void setInstrumentNames(Set<String> instrumentNames) {
        this.instrumentNames = new HashSet<>(instrumentNames);
    }
}
