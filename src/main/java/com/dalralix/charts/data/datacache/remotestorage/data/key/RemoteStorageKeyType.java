/*
 * Pairs the public and private key types with the codes 0 and 1 and finds the constant for a given
 * code.
 */
package com.dalralix.charts.data.datacache.remotestorage.data.key;

public enum RemoteStorageKeyType {
    PUBLIC (0),
    PRIVATE(1);

    private final long code;

    private RemoteStorageKeyType(long code) {
        this.code = code;
    }

    /**
     * @return the code
     */
    public long getCode() {
        return code;
    }

    /**
     * Any code other than 0 or 1 returns null.
     */
    public static RemoteStorageKeyType fromCode(long code) {
        for(RemoteStorageKeyType v : values()) {
            if(v.getCode() == code) {
                return v;
            }
        }
        return null;
    }

}
