/*
 * Carries an indicator's name together with its source and binary file paths. The paths are
 * accepted either as strings or as File objects, which are turned into absolute paths.
 */
package com.dalralix.charts.persistence;

import java.io.File;

public class EnabledIndicatorBean {
    private String name;
    /**
     * Protected, so subclasses can read or replace the paths directly.
     */
    protected String sourceFullFileName;
    protected String binaryFullFileName;

    public EnabledIndicatorBean(String name, String sourceFullFileName, String binaryFullFileName) {
        this.name = name;
        this.sourceFullFileName = sourceFullFileName;
        this.binaryFullFileName = binaryFullFileName;
    }

    /**
     * A null File becomes an empty path string, while the String constructor stores whatever it is
     * given, null included.
     */
    public EnabledIndicatorBean(String name, File sourceFile, File binaryFile) {
        this.name = name;
        this.sourceFullFileName = sourceFile != null ? sourceFile.getAbsolutePath() : "";
        this.binaryFullFileName = binaryFile != null ? binaryFile.getAbsolutePath() : "";
    }


    public String getName() {
        return name;
    }

    public String getSourceFullFileName() {
        return sourceFullFileName;
    }

    public String getBinaryFullFileName() {
        return binaryFullFileName;
    }
}
