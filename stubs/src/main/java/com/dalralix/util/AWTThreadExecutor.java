/*
 * Stand-in for the platform's helper that runs invoke() on the event dispatch thread.
 */
package com.dalralix.util;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

public abstract class AWTThreadExecutor {

    protected abstract void invoke();

    /**
     * At once on the event dispatch thread, else queued to it.
     */
    public void execute() {
        if (SwingUtilities.isEventDispatchThread()) {
            invoke();
        } else {
            SwingUtilities.invokeLater(this::invoke);
        }
    }

    /**
     * On the event dispatch thread, and returns when it is done.
     */
    public void executeAndWait() {
        if (SwingUtilities.isEventDispatchThread()) {
            invoke();
            return;
        }
        try {
            SwingUtilities.invokeAndWait(this::invoke);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        }
    }

    public static void executeAndWait(Runnable runnable) {
        new AWTThreadExecutor() {
            @Override
            protected void invoke() {
                runnable.run();
            }
        }.executeAndWait();
    }
}
