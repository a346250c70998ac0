/*
 * Stand-in for the platform toolkit's icon that follows the zoom of the theme. It loads the image
 * of the given name from the class path under /icons/ when it is there; else it draws a small
 * frame, since the platform's images are not part of the program.
 */
package com.dalralix.ui.laf;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class ResizableIcon implements Icon {

    private static final int SIZE = 12;
    private final ImageIcon image;

    public ResizableIcon(String name) {
        URL url = ResizableIcon.class.getResource("/icons/" + name);
        image = url == null ? null : new ImageIcon(url);
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        if (image != null) {
            image.paintIcon(c, g, x, y);
        } else {
            g.setColor(Color.GRAY);
            g.drawRect(x + 1, y + 1, SIZE - 3, SIZE - 3);
        }
    }

    @Override
    public int getIconWidth() {
        return image == null ? SIZE : image.getIconWidth();
    }

    @Override
    public int getIconHeight() {
        return image == null ? SIZE : image.getIconHeight();
    }
}
