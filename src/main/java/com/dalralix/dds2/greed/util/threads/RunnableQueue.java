package com.dalralix.dds2.greed.util.threads;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RunnableQueue is a special thread that implements queue of runnables.
 * Each runnable from the queue is run after previous one is complete.
 */
public class RunnableQueue extends Thread {

    private static final Logger LOGGER = LoggerFactory.getLogger(RunnableQueue.class);

    private volatile boolean isRunning = true;
    private final Object lock = new Object();

    /**
     * Queued by stopRunning as the last task; it clears isRunning on the worker thread, so the
     * loop ends only after the tasks ahead of it have run.
     */
    private final Runnable FINAL = new Runnable() {

        public void run() {
            isRunning = false;
        }
    };

    private int maxRunnables;

    private List<Runnable> runnables = new ArrayList<>();

    public RunnableQueue() {
        this("RunnableQueue");
    }

    public RunnableQueue(String name) {
        this(name, 0);
    }

    public RunnableQueue(String name, int maxRunnables) {
        super(name);
        this.maxRunnables = maxRunnables;
    }

    public void run() {
        while (isRunning) {
            Runnable runnableToRun;
            synchronized (lock) {
                // The loop guards against spurious wakeups. An interrupt is only logged and
                // waiting resumes, so interrupting never stops this thread.
                while (runnables.size() == 0) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        LOGGER.error(e.getMessage(), e);
                    }
                }
                runnableToRun = runnables.remove(0);
            }
            // A null task may be queued by addRunnable and is skipped here.
            if (runnableToRun != null) {
                try {
                    runnableToRun.run();
                } catch (Throwable t) {
                    LOGGER.error(t.getMessage(), t);
                }
            }
        }
        runnables.clear();
    }

    public void addRunnable(Runnable runnable) {
        // Once FINAL has run, new tasks are ignored. While FINAL is still queued they are
        // ignored as well, since they would never run.
        if (!isRunning) {
            return;
        }
        synchronized (lock) {
            if (runnables.contains(FINAL)) {
                return;
            }
            // With a positive cap the oldest pending tasks are dropped, never the new one. For
            // example, with cap 3 and three queued, adding a fourth removes the first. A cap of
            // zero or less means unbounded.
            while (maxRunnables > 0 && runnables.size() >= maxRunnables) {
                runnables.remove(0);
            }
            runnables.add(runnable);
            lock.notify();
        }
    }

    public void stopRunning() {
        synchronized (lock) {
            // Pending tasks are discarded, so FINAL runs right after the current task finishes.
            runnables.clear();
            runnables.add(FINAL);
            lock.notify();
        }
    }
}
