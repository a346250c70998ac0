package com.dalralix.dds2.greed.agent.strategy;

/**
 * Where a strategy runs: in this client, or on a remote server.
 */
public enum StrategyType {
    LOCAL,
    REMOTE;

    /**
     * The type as order messages name it.
     */
    public String getType() {
        // Returns "LOCAL" or "REMOTE", so renaming a constant changes what messages carry.
        return name();
    }

    public boolean isRemote() {
        return this == REMOTE;
    }
}
