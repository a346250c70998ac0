/*
 * Picks two parameter names from a collection and orders them so that the lexicographically larger
 * name becomes paramX.
 */
package com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced;

import java.util.Collection;

public class ParameterPair {

    public String paramX;
    public String paramY;

    /**
     * With one name, paramY is a single space; with an empty collection, both fields stay null.
     * Example: ["a", "b"] gives paramX "b" and paramY "a".
     */
    public ParameterPair(Collection<String> collection) {
        String[] arr = collection.toArray(new String[] {});

        if (arr.length > 1) {
            init(arr[0], arr[1]);

        } else if (arr.length == 1) {
            paramX = arr[0];
            paramY = " ";
        }
    }

    private void init(String paramX, String paramY) {
        if (paramX.compareTo(paramY) > 0) {
            this.paramX = paramX;
            this.paramY = paramY;
        } else {
            this.paramX = paramY;
            this.paramY = paramX;
        }
    }
}
