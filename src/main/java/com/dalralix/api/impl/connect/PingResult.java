package com.dalralix.api.impl.connect;

/**
 * The time one address took to answer a ping, in milliseconds; null when it did not answer.
 */
public class PingResult {
    private final String address;
    /**
     * Null when the address did not answer; toString then shows "null ms".
     */
    private final Long pingTime;

    public PingResult(String address, Long pingTime) {
        this.address = address;
        this.pingTime = pingTime;
    }

    public String getAddress() {
        return address;
    }

    public Long getPingTime() {
        return pingTime;
    }

    @Override
    public String toString() {
        return address + " " + pingTime + " ms";
    }
}
