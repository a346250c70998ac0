/*
 * Lets a caller of the tester API pause, query and resume a test by passing each call straight
 * through to the test's own ExecutionControl.
 */
package com.dalralix.dds2.greed.agent.strategy.tester.start;

import com.dalralix.api.system.tester.ITesterExecutionControl;
import com.dalralix.dds2.greed.agent.strategy.tester.ExecutionControl;

/**
 * The caller's control of a visual test, over the test's execution control.
 */
public class TesterExecutionControl implements ITesterExecutionControl {
    /**
     * The only state here; each method forwards to it unchanged, adding no checks of its own.
     */
    private final ExecutionControl executionControl;

    public TesterExecutionControl(ExecutionControl executionControl) {
        this.executionControl = executionControl;
    }

    @Override
    public void pauseExecution() {
        executionControl.pause();
    }

    @Override
    public boolean isExecutionPaused() {
        return executionControl.isPaused();
    }

    @Override
    public void continueExecution() {
        executionControl.continueExecution();
    }
}
