package com.dalralix.dds2.greed.util;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;

public final class ObjectUtils {
    private ObjectUtils() {
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNullOrEmpty(Map<?, ?> value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNullOrEmpty(Collection<?> value) {
        return value == null || value.isEmpty();
    }

    /**
     * Two nulls are equal; a null is never equal to a value.
     */
    public static boolean isEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }

    /**
     * True when both maps are null, or hold the same keys with equal values.
     */
    public static boolean equalMaps(Map<?, ?> a, Map<?, ?> b) {
        // Map.equals compares entries only, so a HashMap and a TreeMap with equal entries count as
        // equal.
        return Objects.equals(a, b);
    }

    /**
     * Removes the null elements; true when there were any.
     */
    public static boolean filterNull(Collection<?> values) {
        // A null collection gives false and is left as it is.
        return values != null && values.removeIf(Objects::isNull);
    }

    /**
     * Carries a value out of a lambda or another thread.
     */
    public static class Holder<T> {
        /**
         * Neither volatile nor synchronized; handing the value to another thread needs a join or
         * another happens-before edge.
         */
        private T value;

        public T getValue() {
            return value;
        }

        public void setValue(T value) {
            this.value = value;
        }
    }
}
