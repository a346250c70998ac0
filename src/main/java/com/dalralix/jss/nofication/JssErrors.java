package com.dalralix.jss.nofication;

import com.dalralix.ui.l10n.LocalizationManager;

/**
 * Class recognize server error, if recognized
 * then localize it to user readable format.
 *
 * Error occur when launching JSS strategy
 *
 */
@Deprecated
public class JssErrors {

    private static final String NO_SLOTS_FOR_USER_MASK = "User limit reached";

    /**
     * Only texts containing the user-limit marker are localized; any other text comes back
     * unchanged.
     */
    @Deprecated
    public static String recognizeAndLocalize(String jssServerError) {
        // Null is passed straight through, so callers get null back instead of an exception.
        if (jssServerError == null) {
            return jssServerError;
        }
        String resultString = jssServerError;
        if (jssServerError.contains(NO_SLOTS_FOR_USER_MASK)) {
            // The raw server text is appended in brackets so the original detail stays visible
            // after localization.
            resultString = LocalizationManager.getText("joption.pane.jforex.strategy.server.no.free.slots") + " (" + jssServerError + ")";
        }
        return resultString;
    }
}
