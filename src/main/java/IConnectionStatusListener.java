import java.util.EventListener;

/**
 * Notified as the connection drops and when it comes back.
 */
interface IConnectionStatusListener extends EventListener
{
    /**
     * Invoked immediately when you losing connection.
     */
    void onReconnecting();

    /**
     * Invoked immediately when connection has been restored.
     */
    void onConnected();

}
