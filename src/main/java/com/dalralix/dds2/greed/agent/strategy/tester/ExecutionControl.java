package com.dalralix.dds2.greed.agent.strategy.tester;

import java.util.function.BooleanSupplier;

/**
 * The pause and speed control of a visual test. A test executes from its start to its end; while
 * it is paused, its runner waits at the next item. A paused test is still executing, so it has not
 * finished.
 */
public class ExecutionControl {
    /**
     * The speed of a visual test.
     */
    public enum Speed {
        MAX
    }

    private volatile boolean executing;
    private volatile boolean paused;

    /**
     * Ends a pause, too.
     */
    public void startExecuting(boolean executing) {
        setExecuting(executing);
        continueExecution();
    }

    /**
     * A test runs at full speed.
     */
    public void setSpeed(Speed speed) {
    }

    public void pause() {
        // No notify is needed: waiters only wait while paused.
        paused = true;
    }

    /**
     * Ends a pause.
     */
    public synchronized void continueExecution() {
        paused = false;
        // Wakes waitWhilePaused at once rather than at its next 100 ms check.
        notifyAll();
    }

    /**
     * Paused and not yet ended.
     */
    public boolean isPaused() {
        return paused && executing;
    }

    /**
     * Waits while the test is paused, until it continues or is stopped; false when it is stopped.
     */
    public synchronized boolean waitWhilePaused(BooleanSupplier stopped) throws InterruptedException {
        while (paused && !stopped.getAsBoolean()) {
            // The timeout lets a stop be noticed, since nothing notifies on it.
            wait(100);
        }
        // A stop wins even if the pause ended at the same time.
        return !stopped.getAsBoolean();
    }

    public boolean isExecuting() {
        return executing;
    }

    public void setExecuting(boolean executing) {
        this.executing = executing;
    }
}
