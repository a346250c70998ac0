package com.dalralix.api.impl.connect;

/**
 * The session's platform: the client that logs in runs the desktop platform.
 */
public class PlatformSessionClientBean {
    private static final PlatformSessionClientBean INSTANCE = new PlatformSessionClientBean();

    private volatile PlatformType platformType = PlatformType.DESKTOP;

    public static PlatformSessionClientBean getInstance() {
        return INSTANCE;
    }

    public PlatformType getPlatformType() {
        return platformType;
    }

    public boolean isPlatformTypeJForex() {
        return platformType == PlatformType.DESKTOP;
    }
}
