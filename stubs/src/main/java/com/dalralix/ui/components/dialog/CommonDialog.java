/*
 * Stand-in for the platform toolkit's dialog. The title is a localisation key (a text that is no
 * key shows as it is), with optional arguments.
 */
package com.dalralix.ui.components.dialog;

import com.dalralix.ui.l10n.LocalizationManager;

import java.awt.Window;

import javax.swing.JDialog;

public class CommonDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    public CommonDialog(Window owner, String title) {
        super(owner, LocalizationManager.getText(title));
    }

    public CommonDialog(Window owner, String titleKey, Object[] arguments) {
        super(owner, LocalizationManager.getTextWithArguments(titleKey, arguments));
    }
}
