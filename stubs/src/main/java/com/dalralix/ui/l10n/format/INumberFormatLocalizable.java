/*
 * Stand-in for the toolkit's holder of a number format that follows the user's number-format
 * locale.
 */
package com.dalralix.ui.l10n.format;

public interface INumberFormatLocalizable {
    /**
     * Builds the format again for the current locale.
     */
    void localizeFormat();
}
