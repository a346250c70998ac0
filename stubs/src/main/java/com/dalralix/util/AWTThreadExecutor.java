/*
 * Stand-in for the platform's helper that runs invoke() on the event dispatch thread.
 */
package com.dalralix.util;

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
}
