/*
 * Callback like Consumer whose accept may throw a checked exception.
 */
package com.dalralix.api.history;

@FunctionalInterface
public interface ConsumerWithException<T> {

    void accept(T t) throws Exception;
}
