/*
 * Stand-in for the platform toolkit's message dialogs: modal JOptionPane dialogs.
 */
package com.dalralix.ui.components.optionpane;

import com.dalralix.ui.l10n.LocalizationManager;

import java.awt.Component;

import javax.swing.JOptionPane;

public final class CommonOptionPane {

    private CommonOptionPane() {
    }

    public static void showErrorMessage(Component parent, String message) {
        JOptionPane.showMessageDialog(parent, message, LocalizationManager.getText("title.error"), JOptionPane.ERROR_MESSAGE);
    }

    /**
     * @return 0 when the user confirms
     */
    public static int showConfirmationMessage(Component parent, String message) {
        return JOptionPane.showConfirmDialog(parent, message, LocalizationManager.getText("title.confirmation"),
                JOptionPane.YES_NO_OPTION);
    }
}
