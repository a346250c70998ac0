/*
 * Stand-in for the tick buttons' mouse listener: a right click turns the buttons of the
 * group to the next colour mode.
 */
package com.dalralix.dds2.greed.gui.component.quoter;

import com.dalralix.dds2.greed.GreedContext;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

public class TickButtonColorMouseListener extends MouseAdapter {
    private final long groupId;
    private TickButtonColorMode mode = TickButtonColorMode.MODE_6;

    public TickButtonColorMouseListener(long groupId) {
        this.groupId = groupId;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (SwingUtilities.isRightMouseButton(e)) {
            mode = TickButtonColorMode.values()[(mode.ordinal() + 1) % TickButtonColorMode.values().length];
            GreedContext.getTickButtonColorController().fireColorChanged(groupId, mode);
        }
    }
}
