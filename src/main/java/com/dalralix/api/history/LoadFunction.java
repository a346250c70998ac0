/*
 * Loads a list of items for the range from..to and may throw a checked exception.
 */
package com.dalralix.api.history;

import java.util.List;

@FunctionalInterface
public interface LoadFunction<T> {

    List<T> load(long from, long to) throws Exception;
}
