/*
 * Stand-in for the platform toolkit's scroll pane.
 */
package com.dalralix.ui.components.scrollbar;

import java.awt.Component;

import javax.swing.JScrollPane;

public class CommonScrollPane extends JScrollPane {

    private static final long serialVersionUID = 1L;

    public CommonScrollPane(Component view) {
        super(view);
    }

    public CommonScrollPane(Component view, int verticalPolicy, int horizontalPolicy) {
        super(view, verticalPolicy, horizontalPolicy);
    }
}
