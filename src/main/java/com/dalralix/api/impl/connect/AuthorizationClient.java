package com.dalralix.api.impl.connect;

import com.dalralix.server.LoginServer;

import java.util.Properties;

/**
 * Asks the authorization server for what the session needs beyond the login.
 */
public class AuthorizationClient {
    private static final AuthorizationClient INSTANCE = new AuthorizationClient();

    public static AuthorizationClient getInstance() {
        return INSTANCE;
    }

    /**
     * The settings come from the login server by session id alone; login and client version are
     * not used.
     */
    public Properties getPlatformPropertiesFromAuthServer(String login, String clientVersion, String sessionId) {
        return LoginServer.getAuthorizationSettings(sessionId);
    }
}
