/*
 * Pairs the two key distribution types with numeric codes and finds the constant for a given code.
 */
package com.dalralix.charts.data.datacache.remotestorage.data.key;

public enum RemoteStorageKeyDistributionType {
    FREE (101),
    TRIAL(102);

    private final long code;

    private RemoteStorageKeyDistributionType(long code) {
        this.code = code;
    }

    /**
     * @return the code
     */
    public long getCode() {
        return code;
    }

    /**
     * Scans values() in order; any code other than 101 or 102 returns null, so callers must handle
     * null.
     */
    public static RemoteStorageKeyDistributionType fromCode(long code) {
        for(RemoteStorageKeyDistributionType v : values()) {
            if(v.getCode() == code) {
                return v;
            }
        }
        return null;
    }
}
