package com.dalralix.lock;

/**
 * A wait that a notify ends early; a notify that comes before the wait is not lost.
 */
public class GuardedLock {
    private boolean notified;

    /**
     * Waits until notified or until the time in milliseconds has passed.
     */
    public synchronized void guardedWait(long timeout) {
        long end = System.currentTimeMillis() + timeout;
        long left = timeout;
        // The loop absorbs spurious wakeups. A notify given before the wait makes it return at
        // once.
        while (!notified && left > 0) {
            try {
                wait(left);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
            left = end - System.currentTimeMillis();
        }
        // The flag is reset on every exit, including timeout and interrupt, so one notify is used
        // up by one wait.
        notified = false;
    }

    public synchronized void guardedNotify() {
        notified = true;
        notifyAll();
    }
}
