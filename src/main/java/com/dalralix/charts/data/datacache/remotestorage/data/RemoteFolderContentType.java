/*
 * Gives each kind of remote folder content a numeric id and a folder name, and finds the constant
 * for a given id.
 */
package com.dalralix.charts.data.datacache.remotestorage.data;

public enum RemoteFolderContentType {

    STRATEGIES(1, "Strategies"),
    INDICATORS(2, "Indicators"),
    TEMPLATES(3, "Templates"),
    WORKSPACES(4, "Workspaces"),
    SYSTEM(5, "System"),
    PLUGIN(6, "Plugin");

    private final long id;
    private final String folderName;

    private RemoteFolderContentType(long id, String folderName) {
        this.id = id;
        this.folderName = folderName;
    }

    public long getId() {
        return id;
    }

    /**
     * @return the folderName
     */
    public String getFolderName() {
        return folderName;
    }

    /**
     * @param id
     * @return {@link RemoteFolderContentType}
     */
    public static RemoteFolderContentType fromId(Long id) {
        // A null id returns null instead of failing when it is unboxed.
        if(id == null) {
            return null;
        }
        // Unboxes the id once so the loop compares primitive values.
        long theId = id;
        for(RemoteFolderContentType v : values()) {
            if(v.getId() == theId) {
                return v;
            }
        }
        // An id that matches no constant, such as 0 or 7, returns null.
        return null;
    }

}
