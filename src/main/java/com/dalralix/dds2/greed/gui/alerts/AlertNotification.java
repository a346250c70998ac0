/*
 * Lists the ways an alert can notify the user, each with the localization key for its label.
 */
package com.dalralix.dds2.greed.gui.alerts;

public enum AlertNotification {

    SOUND_AND_POPUP("price.alert.sound.and.popup"),

    SOUND("price.alert.sound"),

    POPUP("price.alert.popup");

    private String key;

    AlertNotification(String key) {
        this.key = key;
    }

    public String getLocalizationKey() {
        return key;
    }
}
