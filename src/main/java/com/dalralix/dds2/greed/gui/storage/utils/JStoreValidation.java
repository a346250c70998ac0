package com.dalralix.dds2.greed.gui.storage.utils;

import com.dalralix.ui.components.optionpane.CommonOptionPane;
import com.dalralix.ui.l10n.LocalizationManager;

import java.awt.Window;

import javax.swing.SwingUtilities;

/**
 * The limits the store puts on the texts users enter, and the store's own error messages: a
 * server error whose message is one of the store's localisation keys is shown in its text.
 */
public class JStoreValidation {

    public static final String ERROR_KEY_PREFIX = "jstore.error.";
    /**
     * Starts with ERROR_KEY_PREFIX, so getJStoreErrorKey can return it.
     */
    public static final String COMMUNITY_ACCOUNT_LINK_ABSENT = "jstore.error.community.account.link.absent";

    public static void validateField200(String caption, String value) {
        validateLength(caption, value, 200);
    }

    public static void validateField2Thousand(String caption, String value) {
        validateLength(caption, value, 2000);
    }

    private static void validateLength(String caption, String value, int maxLength) {
        // A null value passes, so the limit applies only to present text. The length counts UTF-16
        // chars.
        if (value != null && value.length() > maxLength) {
            // The message names the field and its limit, for example the caption and 200.
            throw new IllegalArgumentException(LocalizationManager.getTextWithArguments("error.msg.field.too.long", caption, String.valueOf(maxLength)));
        }
    }

    /**
     * @return the localisation key that the error or one of its causes carries, else null
     */
    public static String getJStoreErrorKey(Throwable e) {
        // The cause chain is walked from the outer error inward, so the outermost matching message
        // wins.
        for (Throwable t = e; t != null; t = t.getCause()) {
            String message = t.getMessage();
            if (message != null && message.startsWith(ERROR_KEY_PREFIX)) {
                return message;
            }
        }
        return null;
    }

    /**
     * Shows the hint to link a community account when the store refused for the lack of one.
     *
     * @return whether the hint was shown
     */
    public static boolean checkAndShowCommunityAccountLinkAbsence(final Window owner, Throwable e, JStoreSettings jstoreSettings) {
        // Without store settings the hint is never shown, whatever the error.
        if (jstoreSettings == null || !COMMUNITY_ACCOUNT_LINK_ABSENT.equals(getJStoreErrorKey(e))) {
            return false;
        }
        // The hint is shown later on the event thread, so this method can be called from any
        // thread and returns at once.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                CommonOptionPane.showErrorMessage(owner, LocalizationManager.getText(COMMUNITY_ACCOUNT_LINK_ABSENT));
            }
        });
        return true;
    }
}
