package com.dalralix.api.indicators;

/**
 * Describes the values an optional input takes.
 */
public interface OptInputDescription {
    /**
     * The value the optional input takes when none is given.
     */
    Object getOptInputDefaultValue();
}
