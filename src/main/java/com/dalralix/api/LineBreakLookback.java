/*
 * Holds a count of earlier lines as a value that is compared, equated and hashed by that count
 * alone. Because of that, two instances with the same count are interchangeable, even though
 * valueOf builds a new object on every call.
 */
package com.dalralix.api;

/**
 * Number of previous lines a line-break reversal has to break through.
 */
public final class LineBreakLookback implements Comparable<LineBreakLookback> {
    public static final LineBreakLookback THREE_LINES = new LineBreakLookback(3);

    private final int numOfLines;

    private LineBreakLookback(int numOfLines) {
        this.numOfLines = numOfLines;
    }

    public static LineBreakLookback valueOf(int numOfLines) {
        // Zero and negative counts throw here. The private constructor does no check, so only this
        // factory and the THREE_LINES constant create instances.
        if (numOfLines < 1) {
            throw new IllegalArgumentException("Line break lookback must be positive: " + numOfLines);
        }
        return new LineBreakLookback(numOfLines);
    }

    public static LineBreakLookback getDefault() {
        return THREE_LINES;
    }

    public int getNumOfLines() {
        return numOfLines;
    }

    @Override
    public int compareTo(LineBreakLookback other) {
        return Integer.compare(numOfLines, other.numOfLines);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LineBreakLookback && ((LineBreakLookback) o).numOfLines == numOfLines;
    }

    @Override
    public int hashCode() {
        return numOfLines;
    }

    @Override
    public String toString() {
        return numOfLines + " Lines";
    }
}
