/*
 * Carries one log entry as three public, mutable fields set by whoever creates it; each getter
 * returns its field unchanged.
 */
package com.dalralix.dds2.greed.agent.strategy.tester;

import com.dalralix.api.system.ITesterEvent;

/**
 * One line of a test's event log.
 */
public class TesterEvent implements ITesterEvent {
    /**
     * No constructor fills the fields, so unset ones stay null or zero.
     */
    public EventType type;
    public long time;
    public String text;

    @Override
    public EventType getType() {
        return type;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public String getText() {
        return text;
    }
}
