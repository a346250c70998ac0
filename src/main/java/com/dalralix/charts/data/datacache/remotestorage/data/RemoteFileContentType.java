/*
 * Maps each storage content type to its server id, file extension and caption. getById turns a
 * server id back into a constant, and each is… method tests for a single constant. Several types
 * share an extension (jfx, java, xml), so the extension alone does not identify a type.
 */
package com.dalralix.charts.data.datacache.remotestorage.data;

/**
 * The kinds of file the storage keeps, each with its id on the server, its extension and a
 * caption. ANY_FILE accepts any extension.
 */
public enum RemoteFileContentType {
    STRATEGY_BINARY(1, "jfx", "Strategy binary"),
    STRATEGY_SOURCE(2, "java", "Strategy source"),
    STRATEGY_PRESET(3, "xml", "Strategy preset"),
    INDICATOR_BINARY(4, "jfx", "Indicator binary"),
    INDICATOR_SOURCE(5, "java", "Indicator source"),
    TEMPLATE(6, "tmpl", "Chart template"),
    WORKSPACE(7, "xml", "Workspace"),
    WORKSPACE_TEMPLATE(8, "wtmpl", "Workspace template"),
    PLUGIN_JAR(9, "jar", "Plugin jar"),
    PLUGIN_JFX(10, "jfx", "Plugin binary"),
    PLUGIN_SOURCE(11, "java", "Plugin source"),
    ANY_FILE(12, "*", "All files");

    /**
     * The number the server uses for this type; each constant has a distinct id, which getById
     * relies on.
     */
    private final long id;
    private final String extension;
    private final String comment;

    private RemoteFileContentType(long id, String extension, String comment) {
        this.id = id;
        this.extension = extension;
        this.comment = comment;
    }

    public long getId() {
        return id;
    }

    public String getExtension() {
        return extension;
    }

    public String getComment() {
        return comment;
    }

    /**
     * Searches the constants in order; a null id and an unknown id both give null. For example, 12
     * gives ANY_FILE and 13 gives null.
     */
    public static RemoteFileContentType getById(Long id) {
        if (id == null) {
            return null;
        }
        for (RemoteFileContentType v : values()) {
            // v.id is a primitive long, so the Long is unboxed and the values are compared, not
            // the references.
            if (v.id == id) {
                return v;
            }
        }
        return null;
    }

    public boolean isStrategyBinary() {
        return this == STRATEGY_BINARY;
    }

    public boolean isStrategySource() {
        return this == STRATEGY_SOURCE;
    }

    public boolean isStrategyPreset() {
        return this == STRATEGY_PRESET;
    }

    public boolean isIndicatorBinary() {
        return this == INDICATOR_BINARY;
    }

    public boolean isIndicatorSource() {
        return this == INDICATOR_SOURCE;
    }

    public boolean isTemplate() {
        return this == TEMPLATE;
    }

    public boolean isWorkspace() {
        return this == WORKSPACE;
    }

    public boolean isWorkspaceTemplate() {
        return this == WORKSPACE_TEMPLATE;
    }

    public boolean isPluginJar() {
        return this == PLUGIN_JAR;
    }

    public boolean isPluginJfx() {
        return this == PLUGIN_JFX;
    }

    public boolean isPluginSource() {
        return this == PLUGIN_SOURCE;
    }

    public boolean isAnyFile() {
        return this == ANY_FILE;
    }
}
