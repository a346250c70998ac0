package com.dalralix.api.system;

/**
 * Told of the client's life-cycle events.
 */
public interface ISystemListener {
    /**
     * The same process id that startStrategy returns and stopStrategy takes.
     */
    void onStart(long processId);

    void onStop(long processId);

    void onConnect();

    void onDisconnect();
}
