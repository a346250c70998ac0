package com.dalralix.dds2.greed.agent.strategy.tester;

/**
 * The pause and speed control of a visual test. The visual tester is not in the program, so a run
 * is never paused or slowed: it executes from its start to its end.
 */
public class ExecutionControl {
    /**
     * The speed of a visual test.
     */
    public enum Speed {
        MAX
    }

    private volatile boolean executing;

    public void startExecuting(boolean executing) {
        setExecuting(executing);
    }

    /**
     * A test with no visual control runs at full speed.
     */
    public void setSpeed(Speed speed) {
    }

    /**
     * A test with no visual control runs on.
     */
    public void pause() {
    }

    public boolean isExecuting() {
        return executing;
    }

    public void setExecuting(boolean executing) {
        this.executing = executing;
    }
}
