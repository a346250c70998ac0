/*
 * Lists the four access levels a remote file can be given.
 */
package com.dalralix.charts.data.datacache.remotestorage.data;

public enum RemoteFileAccessType {

    PUBLIC,
    PROTECTED,
    PRIVATE,
    REMOTE;

}
