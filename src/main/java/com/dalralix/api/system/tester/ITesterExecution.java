package com.dalralix.api.system.tester;

/**
 * The caller's side of a visual test: it is handed the control of the test's execution when the
 * test starts.
 */
public interface ITesterExecution {
    /**
     * Keep the control given here to pause or continue the running test.
     */
    void setExecutionControl(ITesterExecutionControl executionControl);
}
