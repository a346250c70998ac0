package com.dalralix.dds2.greed.gui.storage.tree;

/**
 * Listener on changing active selections.
 */
public interface IActiveSelectionListener {

    /**
     * Called with true when the selection becomes active and false when it is dimmed.
     */
    void activeSelectionChanged(boolean isActive);

}
