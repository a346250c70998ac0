/*
 * Stand-in for the platform toolkit's column layout: the components one under another, in columns
 * of equal width, with the gaps given.
 */
package com.dalralix.ui.components.layout;

import java.awt.GridLayout;

public class ColumnLayout extends GridLayout {

    private static final long serialVersionUID = 1L;

    /**
     * The horizontal and vertical gaps, the margin (the toolkit's own spacing, not used here) and
     * the number of columns.
     */
    public ColumnLayout(int hgap, int vgap, int margin, int columns) {
        super(0, Math.max(1, columns), hgap, vgap);
    }
}
