/*
 * Stand-in for the platform toolkit's rounded, titled border: a plain titled border.
 */
package com.dalralix.ui.l10n.components;

import javax.swing.border.TitledBorder;

public class CommonRoundedBorder extends TitledBorder {

    private static final long serialVersionUID = 1L;

    public CommonRoundedBorder(String title) {
        super(title);
    }
}
