package com.dalralix.api.indicators;

/**
 * What a calculation filled: the input index of the first output value, the number of values and
 * the input index of the last one (Integer.MIN_VALUE when the indicator does not set it).
 */
public class IndicatorResult {
    private int firstValueIndex;
    private int numberOfElements;
    /**
     * Integer.MIN_VALUE is the "not set" marker, so callers test for it before using the index as
     * an array position.
     */
    private int lastValueIndex;

    public IndicatorResult(int firstValueIndex, int numberOfElements) {
        this(firstValueIndex, numberOfElements, Integer.MIN_VALUE);
    }

    /**
     * Stores the values as given, with no check that the first index, the count and the last index
     * agree.
     */
    public IndicatorResult(int firstValueIndex, int numberOfElements, int lastValueIndex) {
        this.firstValueIndex = firstValueIndex;
        this.numberOfElements = numberOfElements;
        this.lastValueIndex = lastValueIndex;
    }

    public int getFirstValueIndex() {
        return firstValueIndex;
    }

    public void setFirstValueIndex(int firstValueIndex) {
        this.firstValueIndex = firstValueIndex;
    }

    public int getNumberOfElements() {
        return numberOfElements;
    }

    public void setNumberOfElements(int numberOfElements) {
        this.numberOfElements = numberOfElements;
    }

    public int getLastValueIndex() {
        return lastValueIndex;
    }

    public void setLastValueIndex(int lastValueIndex) {
        this.lastValueIndex = lastValueIndex;
    }

    @Override
    public String toString() {
        return "IndicatorResult [firstValueIndex=" + firstValueIndex + ", numberOfElements=" + numberOfElements
                + ", lastValueIndex=" + lastValueIndex + "]";
    }
}
