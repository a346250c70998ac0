/*
 * Stand-in for the platform toolkit's panel that paints no background of its own.
 */
package com.dalralix.ui.components.panel;

import java.awt.LayoutManager;

import javax.swing.JPanel;

public class TransparentPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    public TransparentPanel() {
        setOpaque(false);
    }

    public TransparentPanel(LayoutManager layout) {
        super(layout);
        setOpaque(false);
    }
}
