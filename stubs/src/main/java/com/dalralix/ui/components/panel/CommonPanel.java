/*
 * Stand-in for the platform toolkit's panel. The look-and-feel background key names a colour in
 * UIManager; a key UIManager does not hold leaves the default background.
 */
package com.dalralix.ui.components.panel;

import java.awt.Color;
import java.awt.LayoutManager;

import javax.swing.JPanel;
import javax.swing.UIManager;

public class CommonPanel extends JPanel {

    private static final long serialVersionUID = 1L;
    private String lafPropertyBackground;

    public CommonPanel() {
    }

    public CommonPanel(LayoutManager layout) {
        super(layout);
    }

    public void setLafPropertyBackground(String lafPropertyBackground) {
        this.lafPropertyBackground = lafPropertyBackground;
        applyNewTheme();
    }

    /**
     * Sets the theme's colours again, as the platform does when the theme changes.
     */
    public void applyNewTheme() {
        Color color = lafPropertyBackground == null ? null : UIManager.getColor(lafPropertyBackground);
        if (color != null) {
            setBackground(color);
        }
    }
}
