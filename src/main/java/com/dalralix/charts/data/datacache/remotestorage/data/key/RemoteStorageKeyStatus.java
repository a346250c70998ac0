/*
 * Pairs each key status with a signed numeric code and finds the constant for a given code.
 */
package com.dalralix.charts.data.datacache.remotestorage.data.key;

public enum RemoteStorageKeyStatus {
    ACCEPTED(1),
    DECLINED(0),
    PENDING(-1);

    private final long code;

    private RemoteStorageKeyStatus(long code) {
        this.code = code;
    }

    /**
     * @return the code
     */
    public long getCode() {
        return code;
    }

    /**
     * The code -1 resolves to PENDING; any code outside -1 to 1 returns null.
     */
    public static RemoteStorageKeyStatus fromCode(long code) {
        for(RemoteStorageKeyStatus v : values()) {
            if(v.getCode() == code) {
                return v;
            }
        }
        return null;
    }

}
