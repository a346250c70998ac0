/*
 * No-argument action like Runnable whose run may throw a checked exception.
 */
package com.dalralix.api.history;

@FunctionalInterface
public interface RunnableWithException {

    void run() throws Exception;
}
