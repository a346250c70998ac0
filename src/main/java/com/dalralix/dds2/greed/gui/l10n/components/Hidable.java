/*
 * Component whose visibility can be toggled and whose expanded state can be queried.
 */
package com.dalralix.dds2.greed.gui.l10n.components;

public interface Hidable {
    void  switchVisibility();
    boolean isExpanded();
}
