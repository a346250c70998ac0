package com.dalralix.api.impl.connect;

/**
 * Which platform the session runs: the desktop client, or the remote strategy server (JSS).
 */
public enum PlatformType {
    DESKTOP,
    /**
     * The session bean here always reports DESKTOP, never this.
     */
    JSS
}
