/*
 * A mutable holder of one value that anyone holding the reference can read or replace; the
 * no-argument constructor leaves it null.
 */
package com.dalralix.charts.utils;

/**
 * Holds a reference to an object.
 */
public class CustomReference<T> {
    private T referent;

    public CustomReference() {
    }

    public CustomReference(T referent) {
        this.referent = referent;
    }

    public T getReferent() {
        return referent;
    }

    public void setReferent(T referent) {
        this.referent = referent;
    }
}
