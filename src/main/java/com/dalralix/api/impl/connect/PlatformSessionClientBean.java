package com.dalralix.api.impl.connect;

/**
 * The session's platform: the client that logs in runs the desktop platform. The login also sets
 * the user, session id, ticket and storage server URL that the component downloads use.
 */
public class PlatformSessionClientBean {
    /**
     * One instance for the process; the fields are volatile, so what a login sets on one thread is
     * seen by the others.
     */
    private static final PlatformSessionClientBean INSTANCE = new PlatformSessionClientBean();

    /**
     * Nothing here sets it, so it stays DESKTOP and isPlatformTypeJForex returns true.
     */
    private volatile PlatformType platformType = PlatformType.DESKTOP;
    /**
     * Null until the login sets them.
     */
    private volatile String userName;
    private volatile String sessionID;
    private volatile String ticket;
    private volatile String storageServerUrl;

    public static PlatformSessionClientBean getInstance() {
        return INSTANCE;
    }

    public PlatformType getPlatformType() {
        return platformType;
    }

    public boolean isPlatformTypeJForex() {
        return platformType == PlatformType.DESKTOP;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getSessionID() {
        return sessionID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public String getStorageServerUrl() {
        return storageServerUrl;
    }

    public void setStorageServerUrl(String storageServerUrl) {
        this.storageServerUrl = storageServerUrl;
    }
}
