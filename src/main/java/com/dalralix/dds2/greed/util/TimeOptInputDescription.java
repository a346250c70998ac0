/*
 * Holds an optional TimeWrapper default for an optional indicator input and reports it as text
 * through OptInputDescription.
 */
package com.dalralix.dds2.greed.util;

import com.dalralix.api.indicators.OptInputDescription;

public class TimeOptInputDescription implements OptInputDescription {
    private TimeWrapper defaultValue;

    public TimeOptInputDescription() {
    }

    public TimeOptInputDescription(TimeWrapper defaultValue) {
        this.defaultValue = defaultValue;
    }

    public TimeWrapper getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(TimeWrapper defaultValue) {
        this.defaultValue = defaultValue;
    }

    /**
     * String.valueOf returns the text "null" when no default is set, otherwise the wrapper's
     * toString result.
     */
    @Override
    public Object getOptInputDefaultValue() {
        // exposed as a string rather than as the wrapper object
        return String.valueOf(defaultValue);
    }
};
