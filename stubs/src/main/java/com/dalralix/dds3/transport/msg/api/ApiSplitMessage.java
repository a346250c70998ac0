/*
 * Stand-in for the transport message of one split of an instrument: its time (UTC milliseconds)
 * and ratio (2 when one share becomes two).
 */
package com.dalralix.dds3.transport.msg.api;

import java.math.BigDecimal;

public class ApiSplitMessage {
    private String instrument;
    private Long eventDate;
    private BigDecimal splitRatio;

    public String getInstrument() {
        return instrument;
    }

    public void setInstrument(String instrument) {
        this.instrument = instrument;
    }

    public Long getEventDate() {
        return eventDate;
    }

    public void setEventDate(Long eventDate) {
        this.eventDate = eventDate;
    }

    public BigDecimal getSplitRatio() {
        return splitRatio;
    }

    public void setSplitRatio(BigDecimal splitRatio) {
        this.splitRatio = splitRatio;
    }

    @Override
    public String toString() {
        return "ApiSplitMessage[" + instrument + ", " + eventDate + ", " + splitRatio + "]";
    }
}
