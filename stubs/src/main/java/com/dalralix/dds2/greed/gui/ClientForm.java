/*
 * Stand-in for the desktop's main form, here only its status bar's account statement with
 * the one-click trading check box (on: orders go without a confirmation dialog).
 */
package com.dalralix.dds2.greed.gui;

import javax.swing.JCheckBox;

public class ClientForm {
    private final StatusBar statusBar = new StatusBar();

    public StatusBar getStatusBar() {
        return statusBar;
    }

    public static class StatusBar {
        private final AccountStatement accountStatement = new AccountStatement();

        public AccountStatement getAccountStatement() {
            return accountStatement;
        }
    }

    public static class AccountStatement {
        private final JCheckBox oneClickCheckbox = new JCheckBox("One click", true);

        public JCheckBox getOneClickCheckbox() {
            return oneClickCheckbox;
        }
    }
}
