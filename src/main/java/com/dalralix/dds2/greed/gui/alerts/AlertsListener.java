package com.dalralix.dds2.greed.gui.alerts;

/**
 * Listener that receives events from {@link AlertsManager}.
 */
public interface AlertsListener {

    /**
     * Receives notification, that specified alert has been added.
     *
     * @param alert alert that has been added.
     */
    void alertAdded(Alert alert);

    /**
     * Receives notification, that specified alert has been edited.
     *
     * @param alert alert that has been edited.
     */
    void alertEdited(Alert alert);

    /**
     * Receives notification, that specified alert has been deleted.
     *
     * @param alert alert that has been deleted.
     */
    void alertDeleted(Alert alert);
}
