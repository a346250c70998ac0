/*
 * An indicator entry whose display text comes from its source file name, or from the binary file
 * name when the source name is null or empty.
 */
package com.dalralix.charts.persistence;

import java.io.File;

public class CustomIndicatorBean extends ServiceBean {
    public CustomIndicatorBean(int id, String sourceFullFileName, String binaryFullFileName) {
        super(id, sourceFullFileName, binaryFullFileName);
    }

    public CustomIndicatorBean(int id, File sourceFile, File binaryFile) {
        super(id, sourceFile, binaryFile);
    }

    @Override
    public String toString() {
        String name = sourceFullFileName;
        if (name == null || name.isEmpty()) {
            name = binaryFullFileName;
        }
        // If both names are missing, the result is an empty string rather than null.
        if (name == null || name.isEmpty()) {
            name = "";
        }
        // Cuts from the last dot onward, so "ind/ma.cross.jfx" gives "ind/ma.cross".
        if (name.indexOf('.') >= 0) {
            name = name.substring(0, name.lastIndexOf('.'));
        }
        return name;
    }
}
