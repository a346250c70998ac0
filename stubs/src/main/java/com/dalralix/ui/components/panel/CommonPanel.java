/*
 * Stand-in for the platform toolkit's panel; it puts the toolkit's theme keys that the built screens
 * read in UIManager, taken from the look and feel's own. The look-and-feel background key names a colour in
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

    static {
        // The toolkit's theme keys that the built screens read, from the look and feel's own.
        Object[][] keys = {
            {"CommonPanel.background", UIManager.getColor("Panel.background")},
            {"CommonLabel.font", UIManager.getFont("Label.font")},
            {"CommonLabel.defaultForeground", UIManager.getColor("Label.foreground")},
            {"CommonTable.foreground", UIManager.getColor("Table.foreground")},
            {"CommonTable.gridColor", UIManager.getColor("Table.gridColor")},
            {"CommonMenu.selectionBackground", UIManager.getColor("Menu.selectionBackground")},
            {"CommonTabbedPane.tabOuterBorder2", Color.LIGHT_GRAY},
            {"CommonButton.greenHoverBG", new Color(0, 160, 0)},
            {"CommonButton.redHoverBG", new Color(200, 0, 0)}};
        for (Object[] key : keys) {
            if (UIManager.get(key[0]) == null) {
                UIManager.put(key[0], key[1]);
            }
        }
    }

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

    /**
     * Lays the panel out again, as the platform does when the zoom changes.
     */
    public void applyZoomMode() {
        revalidate();
    }
}
