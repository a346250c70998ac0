package com.dalralix.dds2.greed.gui.storage.utils;

import com.dalralix.ui.components.button.AbstractCommonButton;
import com.dalralix.ui.components.button.CommonButton;
import com.dalralix.ui.components.scrollbar.CommonScrollPane;
import com.dalralix.ui.laf.ResizableIcon;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

/**
 * Builds the small tool buttons and scroll panes of the explorer.
 */
public class ComponentFactory {

    /**
     * A button that shows only the icon; the text of the key is its tool tip.
     */
    public static AbstractCommonButton createSmallButton(String textKey, String iconPath, ActionListener listener) {
        CommonButton button = new CommonButton(new ResizableIcon(iconPath));
        button.setToolTipKey(textKey);
        // Narrow margins keep the icon-only button small: 1 pixel at the top and bottom, 3 at the
        // left and right.
        button.setMargin(new Insets(1, 3, 1, 3));
        button.addActionListener(listener);
        return button;
    }

    public static JScrollPane createScroll(Component view) {
        JScrollPane scroll = new CommonScrollPane(view);
        // The empty border means the pane draws no frame of its own around the view.
        scroll.setBorder(BorderFactory.createEmptyBorder());
        return scroll;
    }
}
