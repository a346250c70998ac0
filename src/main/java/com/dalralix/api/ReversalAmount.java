package com.dalralix.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Number of boxes the price must move against a point-and-figure column to start the next one.
 */
public final class ReversalAmount implements Comparable<ReversalAmount> {
    public static final ReversalAmount ONE = new ReversalAmount(1);
    public static final ReversalAmount THREE = new ReversalAmount(3);

    private final int amount;

    private ReversalAmount(int amount) {
        this.amount = amount;
    }

    /**
     * Zero and negative amounts throw; each call makes a new instance, so compare with equals.
     */
    public static ReversalAmount valueOf(int amount) {
        if (amount < 1) {
            throw new IllegalArgumentException("Reversal amount must be positive: " + amount);
        }
        return new ReversalAmount(amount);
    }

    /**
     * Parses the text form, such as "3 Boxes".
     */
    public static ReversalAmount valueOf(String text) {
        // "3 Boxes" gives 3; only the first word is read, and a non-number throws
        // NumberFormatException.
        return valueOf(Integer.parseInt(text.trim().split(" ")[0]));
    }

    /**
     * The reversal amounts offered for a choice: 1 to 10 boxes.
     */
    public static List<ReversalAmount> createJForexPriceRanges() {
        // Ten new instances, equal to ONE and THREE but not the same objects.
        List<ReversalAmount> result = new ArrayList<>();
        for (int amount = 1; amount <= 10; amount++) {
            result.add(valueOf(amount));
        }
        return result;
    }

    public int getAmount() {
        return amount;
    }

    @Override
    public int compareTo(ReversalAmount other) {
        return Integer.compare(amount, other.amount);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ReversalAmount && ((ReversalAmount) o).amount == amount;
    }

    @Override
    public int hashCode() {
        return amount;
    }

    @Override
    public String toString() {
        return amount + " Boxes";
    }
}
