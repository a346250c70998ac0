/*
 * Pairs the demo, live and any platforms with numeric codes and finds the constant for a given
 * code.
 */
package com.dalralix.charts.data.datacache.remotestorage.data.key;

public enum RemoteStorageKeyExecutionPlatform {
    DEMO(5),
    LIVE(6),
    ANY(7);

    private final long code;

    private RemoteStorageKeyExecutionPlatform(long code) {
        this.code = code;
    }

    /**
     * @return the code
     */
    public long getCode() {
        return code;
    }

    /**
     * Scans the constants in order; only 5, 6 and 7 resolve, and any other code returns null.
     */
    public static RemoteStorageKeyExecutionPlatform fromCode(long code) {
        for(RemoteStorageKeyExecutionPlatform v : values()) {
            if(v.getCode() == code) {
                return v;
            }
        }
        return null;
    }

}
