package com.dalralix.api.indicators;

/**
 * An optional input (a parameter) of an indicator and the values it takes.
 */
public class OptInputParameterInfo {
    private final String name;
    private final OptInputDescription description;

    /**
     * Both values are stored as given; the description is where the default value comes from.
     */
    public OptInputParameterInfo(String name, OptInputDescription description) {
        this.name = name;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public OptInputDescription getDescription() {
        return description;
    }
}
