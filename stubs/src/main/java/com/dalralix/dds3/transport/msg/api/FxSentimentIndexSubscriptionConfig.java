/*
 * Stand-in for the transport message part that subscribes (or unsubscribes) the sentiment index
 * of instruments, by name.
 */
package com.dalralix.dds3.transport.msg.api;

import java.util.HashSet;
import java.util.Set;

public class FxSentimentIndexSubscriptionConfig {
    private final Set<String> instruments = new HashSet<>();
    private boolean subscribe;

    public Set<String> getInstruments() {
        return instruments;
    }

    public void setSubscribe(boolean subscribe) {
        this.subscribe = subscribe;
    }
}
