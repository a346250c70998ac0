package com.dalralix.charts.listener;

/**
 * Callbacks fired after a component's enabled state flips.
 */
public interface DisableEnableListener {
    /**
     * Component state has been changed to the "disabled"
     */
    void disabled();
    /**
     * Component state has been changed to the "enabled"
     */
    void enabled();
}
