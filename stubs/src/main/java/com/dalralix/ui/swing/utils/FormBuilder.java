/*
 * Stand-in for the platform toolkit's form builder: rows of a caption and a field laid out in a
 * GridBagLayout on the given container.
 */
package com.dalralix.ui.swing.utils;

import com.dalralix.ui.l10n.components.JLocalizableLabel;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

public class FormBuilder {

    private final Container parent;
    private int row;
    private int column;

    public FormBuilder(Container parent) {
        this.parent = parent;
        if (!(parent.getLayout() instanceof GridBagLayout)) {
            parent.setLayout(new GridBagLayout());
        }
    }

    public void addFirstLocalizableLabel(String textKey) {
        column = 0;
        add(new JLocalizableLabel(textKey), 0, GridBagConstraints.NONE);
    }

    public void addMiddleField(Component field) {
        add(field, 1, GridBagConstraints.BOTH);
    }

    public void startNewRow() {
        row++;
        column = 0;
    }

    private void add(Component component, double weightx, int fill) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = column++;
        c.gridy = row;
        c.weightx = weightx;
        c.fill = fill;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = new Insets(4, 6, 4, 6);
        parent.add(component, c);
    }
}
