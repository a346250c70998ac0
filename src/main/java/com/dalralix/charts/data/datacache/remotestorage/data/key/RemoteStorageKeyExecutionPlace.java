/*
 * Pairs the two places where a key can run with numeric codes and finds the constant for a given
 * code.
 */
package com.dalralix.charts.data.datacache.remotestorage.data.key;

public enum RemoteStorageKeyExecutionPlace {
    LOCAL(3),
    REMOTE(4);

    private final long code;

    private RemoteStorageKeyExecutionPlace(long code) {
        this.code = code;
    }

    /**
     * @return the code
     */
    public long getCode() {
        return code;
    }

    /**
     * Scans the constants in order; any code other than 3 or 4 returns null.
     */
    public static RemoteStorageKeyExecutionPlace fromCode(long code) {
        for(RemoteStorageKeyExecutionPlace v : values()) {
            if(v.getCode() == code) {
                return v;
            }
        }
        return null;
    }

}
