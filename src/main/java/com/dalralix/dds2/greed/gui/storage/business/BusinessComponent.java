package com.dalralix.dds2.greed.gui.storage.business;

/**
 * The parts of the explorer whose selection the view follows.
 */
public enum BusinessComponent {
    /**
     * Passed to the NavigationListener to name the part that raised the event.
     */
    TREE,
    NAVIGATOR,
    FILES_TABLE,
    VERSIONS_TABLE,
    KEYS_TABLE
}
