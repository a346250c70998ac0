package com.dalralix.api.indicators;

/**
 * The name and the counts of inputs, optional inputs and outputs of an indicator.
 */
public class IndicatorInfo {
    private final String name;
    private final boolean unstablePeriod;
    private final int numberOfInputs;
    private final int numberOfOptionalInputs;
    private final int numberOfOutputs;
    /**
     * The name and counts are fixed at construction, while recalculateAll and sparseIndicator
     * start false and only their setters change them.
     */
    private boolean recalculateAll;
    private boolean sparseIndicator;

    /**
     * The three counts size the per-input and per-output arrays that IndicatorWrapper builds, so a
     * negative count makes that constructor throw NegativeArraySizeException.
     */
    public IndicatorInfo(String name, boolean unstablePeriod, int numberOfInputs, int numberOfOptionalInputs,
            int numberOfOutputs) {
        this.name = name;
        this.unstablePeriod = unstablePeriod;
        this.numberOfInputs = numberOfInputs;
        this.numberOfOptionalInputs = numberOfOptionalInputs;
        this.numberOfOutputs = numberOfOutputs;
    }

    public String getName() {
        return name;
    }

    /**
     * True when early values depend on how far back the calculation starts, so more input is
     * taken than the lookback.
     */
    public boolean isUnstablePeriod() {
        return unstablePeriod;
    }

    public int getNumberOfInputs() {
        return numberOfInputs;
    }

    public int getNumberOfOptionalInputs() {
        return numberOfOptionalInputs;
    }

    public int getNumberOfOutputs() {
        return numberOfOutputs;
    }

    /**
     * True when every value depends on all the bars, so a new bar recalculates the whole buffer.
     */
    public boolean isRecalculateAll() {
        return recalculateAll;
    }

    public void setRecalculateAll(boolean recalculateAll) {
        this.recalculateAll = recalculateAll;
    }

    /**
     * True when most outputs are empty and only some bars carry a value.
     */
    public boolean isSparseIndicator() {
        return sparseIndicator;
    }

    public void setSparseIndicator(boolean sparseIndicator) {
        this.sparseIndicator = sparseIndicator;
    }
}
