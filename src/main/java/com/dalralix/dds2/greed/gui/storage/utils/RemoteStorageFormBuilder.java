/*
 * Lays out a two-column form on a container that must use GridBagLayout. A first-column component
 * takes one cell with no horizontal weight, and a last-column component fills the rest of the row.
 * Both constraint objects keep the same row index, which startNewRow advances for both.
 */
package com.dalralix.dds2.greed.gui.storage.utils;

import com.dalralix.dds2.greed.gui.l10n.components.JLocalizableLabel;
import com.dalralix.dds2.greed.gui.l10n.components.JLocalizableLabelWithColon;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

public class RemoteStorageFormBuilder {

    public final Container parent;

    public GridBagConstraints lastRowConstraints = null;
    public GridBagConstraints firstRowConstraints = null;

    public RemoteStorageFormBuilder(Container parent) {
        this(parent, new Insets(5, 5, 5, 5));
    }

    public RemoteStorageFormBuilder(Container parent, Insets insets) {
        this.parent = parent;

        firstRowConstraints = new GridBagConstraints();
        lastRowConstraints = new GridBagConstraints();
        lastRowConstraints.fill = GridBagConstraints.HORIZONTAL;
        lastRowConstraints.anchor = GridBagConstraints.PAGE_START;
        lastRowConstraints.weightx = 0.1;
        lastRowConstraints.gridwidth = GridBagConstraints.REMAINDER;
        lastRowConstraints.insets = insets;

        // The clone keeps the fill, anchor and insets, then drops the weight and width so the
        // label column stays narrow.
        firstRowConstraints = (GridBagConstraints) lastRowConstraints.clone();
        firstRowConstraints.weightx = 0;
        firstRowConstraints.gridwidth = 1;

        lastRowConstraints.gridy = 0;
        firstRowConstraints.gridy = 0;
    }

    public void addLastField(final Component c) {
        // Throws ClassCastException if the parent's layout is not a GridBagLayout. setConstraints
        // stores a copy, so later gridy changes affect only components added afterwards.
        final GridBagLayout gbl = (GridBagLayout) parent.getLayout();
        gbl.setConstraints(c, lastRowConstraints);
        parent.add(c);
    }

    public void addFirstField(final Component c) {
        final GridBagLayout gbl = (GridBagLayout) parent.getLayout();
        gbl.setConstraints(c, firstRowConstraints);
        parent.add(c);
    }

    public void addFirstLocalizableLabel(final String key) {
        addFirstField(new JLocalizableLabel(key));
    }

    public void addFirstLocalizableLabelWithColon(final String key) {
        addFirstField(new JLocalizableLabelWithColon(key));
    }

    /**
     * Call between rows: after one call, the next components go to gridy 1.
     */
    public void startNewRow() {
        lastRowConstraints.gridy++;
        firstRowConstraints.gridy++;
    }
}
