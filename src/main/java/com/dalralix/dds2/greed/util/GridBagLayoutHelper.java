/*
 * Copies all the layout values into the given GridBagConstraints and adds the component with them
 * in one call.
 */
package com.dalralix.dds2.greed.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.Insets;

/**
 * Adds a component to a container of GridBagLayout with the constraints given in one call.
 */
public final class GridBagLayoutHelper {

    private GridBagLayoutHelper() {
    }

    public static void add(int gridx, int gridy, double weightx, double weighty, int gridwidth, int gridheight,
            int insetTop, int insetLeft, int insetBottom, int insetRight, int fill, int anchor,
            GridBagConstraints gbc, Container container, Component component) {
        // Every field set here is overwritten on each call, so one gbc can be reused across
        // components; ipadx and ipady keep whatever values they had.
        gbc.gridx = gridx;
        gbc.gridy = gridy;
        gbc.weightx = weightx;
        gbc.weighty = weighty;
        gbc.gridwidth = gridwidth;
        gbc.gridheight = gridheight;
        gbc.insets = new Insets(insetTop, insetLeft, insetBottom, insetRight);
        gbc.fill = fill;
        gbc.anchor = anchor;
        container.add(component, gbc);
    }
}
