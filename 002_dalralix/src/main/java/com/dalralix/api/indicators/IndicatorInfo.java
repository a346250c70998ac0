package com.dalralix.api.indicators;

/**
 * The name and the counts of inputs, optional inputs and outputs of an indicator.
 */
public class IndicatorInfo {
    private final String name;
    private final String title;
    private final String groupName;
    private final boolean overChart;
    private final boolean unstablePeriod;
    private final int numberOfInputs;
    private final int numberOfOptionalInputs;
    private final int numberOfOutputs;
    private boolean sparseIndicator;
    private boolean recalculateAll;

    public IndicatorInfo(String name, String title, String groupName, boolean overChart, boolean unstablePeriod,
            int numberOfInputs, int numberOfOptionalInputs, int numberOfOutputs) {
        this.name = name;
        this.title = title;
        this.groupName = groupName;
        this.overChart = overChart;
        this.unstablePeriod = unstablePeriod;
        this.numberOfInputs = numberOfInputs;
        this.numberOfOptionalInputs = numberOfOptionalInputs;
        this.numberOfOutputs = numberOfOutputs;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getGroupName() {
        return groupName;
    }

    public boolean isOverChart() {
        return overChart;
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

    public boolean isSparseIndicator() {
        return sparseIndicator;
    }

    public void setSparseIndicator(boolean sparseIndicator) {
        this.sparseIndicator = sparseIndicator;
    }

    public boolean isRecalculateAll() {
        return recalculateAll;
    }

    public void setRecalculateAll(boolean recalculateAll) {
        this.recalculateAll = recalculateAll;
    }
}
