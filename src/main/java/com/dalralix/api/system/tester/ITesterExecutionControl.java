package com.dalralix.api.system.tester;

/**
 * Pauses and continues a visual test.
 */
public interface ITesterExecutionControl {
    void pauseExecution();

    /**
     * Tells whether the test is paused; the other two methods change that state.
     */
    boolean isExecutionPaused();

    void continueExecution();
}
