/*
 * Stand-in for the platform toolkit's icon that follows the zoom of the theme. It loads the image
 * of the given name from the class path under /icons/ when it is there. The platform's images are
 * not part of the program, so else it draws, in a frame, the initials of the words of the image's
 * name ("jstore/folder_add.png" gives "FA").
 */
package com.dalralix.ui.laf;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class ResizableIcon implements Icon {

    private static final int WIDTH = 20;
    private static final int HEIGHT = 14;
    private final ImageIcon image;
    private final String initials;

    public ResizableIcon(String name) {
        URL url = ResizableIcon.class.getResource("/icons/" + name);
        image = url == null ? null : new ImageIcon(url);
        StringBuilder letters = new StringBuilder();
        String baseName = name.substring(name.lastIndexOf('/') + 1).replaceFirst("\\.[^.]*$", "");
        for (String word : baseName.split("_")) {
            if (!word.isEmpty()) {
                letters.append(Character.toUpperCase(word.charAt(0)));
            }
        }
        initials = letters.toString();
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        if (image != null) {
            image.paintIcon(c, g, x, y);
        } else {
            Graphics icon = g.create();
            icon.setColor(Color.GRAY);
            icon.drawRect(x, y, WIDTH - 1, HEIGHT - 1);
            icon.setColor(c != null && !c.isEnabled() ? Color.GRAY : Color.DARK_GRAY);
            icon.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 9));
            int textWidth = icon.getFontMetrics().stringWidth(initials);
            icon.drawString(initials, x + (WIDTH - textWidth) / 2, y + HEIGHT - 4);
            icon.dispose();
        }
    }

    @Override
    public int getIconWidth() {
        return image == null ? WIDTH : image.getIconWidth();
    }

    @Override
    public int getIconHeight() {
        return image == null ? HEIGHT : image.getIconHeight();
    }
}
