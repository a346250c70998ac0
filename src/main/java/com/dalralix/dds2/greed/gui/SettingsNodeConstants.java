/*
 * Regular-expression tag titles that SettingsNode uses for nodes with varying names.
 */
package com.dalralix.dds2.greed.gui;

public class SettingsNodeConstants {

    public final static String ID_REGEXP = "([\\d]*)";
    public final static String ENTRY_X_REGEXP = "(Entry_)((.+)*)";
    public final static String ANY_STRING_REGEXP = "((.+)*)";
}
