package com.dalralix.api.system;

import com.dalralix.api.IStrategy;

import java.awt.image.BufferedImage;
import java.io.File;

/**
 * The client: connects to the servers and runs strategies.
 */
public interface IClient {

    /**
     * The listener told of strategy starts and stops, connects and disconnects.
     */
    void setSystemListener(ISystemListener systemListener);

    /**
     * Folder that holds the client's caches and the feed files.
     */
    void setCacheDirectory(File cacheDirectory);

    void connect(String jnlpUrl, String username, String password) throws Exception;

    /**
     * Connects with the pin that answers the captcha of getCaptchaImage.
     */
    void connect(String jnlpUrl, String username, String password, String pin) throws Exception;

    /**
     * The image whose answer is the pin given to the four-argument connect.
     */
    BufferedImage getCaptchaImage(String jnlpUrl) throws Exception;

    boolean isConnected();

    void reconnect();

    /**
     * Starts the strategy and returns its process id once onStart has run.
     */
    long startStrategy(IStrategy strategy);

    /**
     * Takes the process id that startStrategy returned.
     */
    void stopStrategy(long processId);
}
