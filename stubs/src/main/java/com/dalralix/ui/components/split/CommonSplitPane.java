/*
 * Stand-in for the platform toolkit's split pane.
 */
package com.dalralix.ui.components.split;

import javax.swing.JSplitPane;

public class CommonSplitPane extends JSplitPane {

    private static final long serialVersionUID = 1L;

    public CommonSplitPane(int orientation) {
        super(orientation);
    }
}
