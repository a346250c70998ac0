/*
 * Enumerates the comparisons an alert can test, each with a localization key; Alert's simplest
 * constructor takes the first constant, CROSSING, as its default, so the declaration order
 * matters.
 */
package com.dalralix.dds2.greed.gui.alerts;

public enum Condition {

    CROSSING("price.alert.condition.crossing"),

    CROSSING_UP("price.alert.condition.crossing.up"),

    CROSSING_DOWN("price.alert.condition.crossing.down"),

    GREATER_THAN("price.alert.condition.greater.than"),

    LESS_THAN("price.alert.condition.less.than");

    private final String key;

    Condition(String key) {
        this.key = key;
    }

    public String getLocalizationKey() {
        return key;
    }
}
