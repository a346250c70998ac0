/*
 * Stand-in for the platform toolkit's localisable-component contract: a component that sets its
 * texts again from LocalizationManager when asked.
 */
package com.dalralix.ui.l10n;

public interface ILocalizable {

    void localize();
}
