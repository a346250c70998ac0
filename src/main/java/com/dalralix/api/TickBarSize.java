/*
 * Wraps a positive tick count per bar as a value that is compared, equated and hashed by that
 * count. Instances come from a number, from text led by that number, or from the fixed list of
 * offered choices.
 */
package com.dalralix.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Number of ticks in one tick bar.
 */
public final class TickBarSize implements Comparable<TickBarSize> {
    public static final TickBarSize TWO = new TickBarSize(2);
    public static final TickBarSize THREE = new TickBarSize(3);
    private final int size;

    private TickBarSize(int size) {
        this.size = size;
    }

    public static TickBarSize valueOf(int size) {
        // Zero and negative sizes throw; both valueOf overloads and the choice list pass through
        // this check.
        if (size < 1) {
            throw new IllegalArgumentException("Tick bar size must be positive: " + size);
        }
        return new TickBarSize(size);
    }

    /**
     * Parses the text form, such as "5 Ticks".
     */
    public static TickBarSize valueOf(String text) {
        // Reads the leading number only: " 5 Ticks " trims to "5 Ticks", splits into "5" and
        // "Ticks", and parses 5.
        return valueOf(Integer.parseInt(text.trim().split(" ")[0]));
    }

    /**
     * The tick bar sizes offered for a choice: 2 to 50 ticks.
     */
    public static List<TickBarSize> createJForexTickBarSizes() {
        List<TickBarSize> result = new ArrayList<>();
        // Yields 49 sizes, 2 through 50 inclusive; a size of 1 is accepted by valueOf but is not
        // offered here.
        for (int size = 2; size <= 50; size++) {
            result.add(valueOf(size));
        }
        return result;
    }

    public int getSize() {
        return size;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TickBarSize && ((TickBarSize) o).size == size;
    }

    @Override
    public int hashCode() {
        return size;
    }

    @Override
    public int compareTo(TickBarSize o) {
        return Integer.compare(size, o.size);
    }

    @Override
    public String toString() {
        return size + " Ticks";
    }
}
