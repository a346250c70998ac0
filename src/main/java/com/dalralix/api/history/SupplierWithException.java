/*
 * Value supplier like Supplier whose get may throw a checked exception.
 */
package com.dalralix.api.history;

@FunctionalInterface
public interface SupplierWithException<T> {

    T get() throws Exception;
}
