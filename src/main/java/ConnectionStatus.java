// The connection status to a server.
enum ConnectionStatus
{
    /**
     * Entered from onConnect, whether first login or after a reconnect.
     */
    CONNECTED, // Connected i.e. logged in.
    RECONNECTING, // Reconnecting i.e. trying to login.
    DISCONNECTED // Disconnected i.e. not logged in.
}
