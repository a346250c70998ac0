/*
 * Holds the single flag passed with file-change callbacks; it stays false unless setNewStrategy
 * changes it.
 */
package com.dalralix.dds2.greed.agent.strategy.ide.api;

public class FileChangeSettingsBean {

    private boolean newStrategy = false;

    public boolean isNewStrategy() {
        return newStrategy;
    }

    public void setNewStrategy(boolean newStrategy) {
        this.newStrategy = newStrategy;
    }

}
