package com.dalralix.charts.utils;

/**
 * Holds a reference to an object.
 */
public class CustomReference<T> {
    private final T referent;

    public CustomReference(T referent) {
        this.referent = referent;
    }

    public T getReferent() {
        return referent;
    }
}
