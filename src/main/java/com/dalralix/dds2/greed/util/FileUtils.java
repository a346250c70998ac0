package com.dalralix.dds2.greed.util;

/**
 * File name helpers of the workspace.
 */
public class FileUtils {

    /**
     * The name with every character that may not stand in a Java identifier left out, e.g.
     * "*Strategy3" gives "Strategy3".
     */
    public static String getJavaClassName(String name) {
        StringBuilder result = new StringBuilder();
        for (char c : name.toCharArray()) {
            // Leading characters that cannot start an identifier are dropped, so 3Strategy gives
            // Strategy. A name with no valid characters gives an empty string.
            if (result.length() == 0 ? Character.isJavaIdentifierStart(c) : Character.isJavaIdentifierPart(c)) {
                result.append(c);
            }
        }
        return result.toString();
    }
}
