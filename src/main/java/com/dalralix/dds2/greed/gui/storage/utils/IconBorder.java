/*
 * Paints an icon at the component's right edge and reserves room for it, so the component's
 * content stops before the icon.
 */
package com.dalralix.dds2.greed.gui.storage.utils;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.border.Border;

/**
 * A border that draws an icon at the right end of a text field.
 */
public class IconBorder implements Border {

    private final Icon icon;

    public IconBorder(Icon icon) {
        this.icon = icon;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        icon.paintIcon(c, g, x + width - icon.getIconWidth() - 2, y + (height - icon.getIconHeight()) / 2);
    }

    @Override
    public Insets getBorderInsets(Component c) {
        // Icon width plus 4: paintBorder leaves 2 pixels right of the icon, and 2 more pixels
        // separate the icon from the content.
        return new Insets(0, 0, 0, icon.getIconWidth() + 4);
    }

    @Override
    public boolean isBorderOpaque() {
        return false;
    }
}
