import com.dalralix.api.IContext;
import com.dalralix.api.JFException;
import com.dalralix.api.system.ClientFactory;
import com.dalralix.api.system.IClient;
import com.dalralix.api.system.ISystemListener;

import java.awt.Frame;
import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.event.EventListenerList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Connection manager.
final class Connector
{
    private final static Logger _log = LoggerFactory.getLogger(Connector.class);
    
    private IClient _client = null;
    private EmptyStrategy _strategy = null;
    private long _runningStrategyId = 0;
    private ConnectionStatus _connStatus = ConnectionStatus.DISCONNECTED;
    private final EventListenerList _eventListeners = new EventListenerList();

    /**
     * Adds a connection status listener to status change event.
     */
    public void addConnectionStatusListener(IConnectionStatusListener listener)
    {
        _eventListeners.add(IConnectionStatusListener.class, listener);
    }

    /**
     * Removes a connection status listener from status change event.
     */
    public void removeConnectionStatusListener(IConnectionStatusListener listener)
    {
        _eventListeners.remove(IConnectionStatusListener.class, listener);
    }

    /**
     * Fires connection status changed event.
     */
    private void fireConnectionStatusChanged(ConnectionStatus connectionStatus)
    {
        // The switch has no DISCONNECTED case, so listeners hear only connected and reconnecting
        // transitions.
        IConnectionStatusListener listeners[] = _eventListeners.getListeners(IConnectionStatusListener.class);
        if (listeners != null)
        {
            for (IConnectionStatusListener listener : listeners)
            {
                switch (connectionStatus)
                {
                    case CONNECTED:
                        listener.onConnected();
                        break;
                    case RECONNECTING:
                        listener.onReconnecting();
                        break;
                }
            }
        }
    }

    /**
     * Initializes the connector object.
     * @param cachePath the path of local cache
     * @throws ClassNotFoundException
     * @throws Exception
     */
    public void init(String cachePath)
        throws ClassNotFoundException, Exception
    {
        // Reset before the client exists so that a disconnect event during setup is ignored by
        // onDisconnect.
        _connStatus = ConnectionStatus.DISCONNECTED;
        synchronized (this)
        {
            // Create a client instance.
            _client = ClientFactory.getDefaultInstance();
            // Sets the system listener, which is notified on life-cycle events, like strategy start, stop, connect, disconnect, etc.
            _client.setSystemListener(new ISystemListener()
            {
                @Override
                public void onStart(long processId)
                {
                    _log.info("Strategy started: " + processId);
                }

                @Override
                public void onStop(long processId)
                {
                    _log.info("Strategy stoped: " + processId);
                }

                @Override
                public void onConnect()
                {
                    // Connected after reconnecting.
                    if (_connStatus == ConnectionStatus.RECONNECTING)
                        fireConnectionStatusChanged(ConnectionStatus.CONNECTED);
                    
                    _connStatus = ConnectionStatus.CONNECTED;
                    _log.debug("Connection established.");
                }

                @Override
                public void onDisconnect()
                {
                    // After disconnect() sets DISCONNECTED, a later disconnect event must not
                    // start a reconnect.
                    if (_connStatus == ConnectionStatus.DISCONNECTED) return;
                    
                    // Disconnected and trying to reconnect.
                    _log.debug("Connection lost. Reconnecting...");
                    // Status changes before listeners are told, so a listener calling getStatus
                    // sees RECONNECTING.
                    _connStatus = ConnectionStatus.RECONNECTING;
                    fireConnectionStatusChanged(_connStatus);
                    _client.reconnect();
                }
            });
            changeCacheDirectory(cachePath);
        }
    }

    /**
     * Changes the cache directory.
     * @param cachePath the path of local cache
     */
    private void changeCacheDirectory(String cachePath)
    {
        // A null or empty path keeps the client's default cache directory.
        if (cachePath == null || cachePath.isEmpty())
            return;
        File dir = new File(cachePath);
        // Missing parent folders are created too; the result of mkdirs is not checked.
        if (!dir.exists())
            dir.mkdirs();
        _client.setCacheDirectory(dir);
    }

    /**
     * Gets server url to login.
     * @param isDemo either is logging with demo account
     * @return the url
     */
    public static String getLoginUrl(boolean isDemo)
    {
        return isDemo ? "https://www.dalralix.com/client/demo/jclient/jforex.jnlp" : "https://www.dalralix.com/client/live/jclient/jforex.jnlp";
    }

    /**
     * The connect method should be called before any interaction with the client.
     * @param username
     * @param password
     * @param isDemo
     * @param autoLogin
     * @return false if the login dialog was cancelled, otherwise true
     * @throws JFException
     * @throws Exception
     */
    public boolean connect(String username, String password, boolean isDemo, boolean autoLogin)
        throws JFException, Exception
    {
        String url = getLoginUrl(isDemo);

        boolean showLoginDialog = true;

        // On auto-login failure a warning is shown and the code falls through to the interactive
        // login dialog.
        if (autoLogin)
        {
            try
            {
                _client.connect(url, username, password);
                // Reached only if connect did not throw, so the dialog is skipped only on success.
                showLoginDialog = false;
            }
            catch (Exception ex)
            {
                _log.error("Autologin failed: " + ex.toString());

                String warning = "Login failed. Check your credentials in the connection settings.\n"
                    + "'Auto Login' is not compatible with accounts which use PIN codes.\n"
                    + "If PIN code is set for your account please uncheck 'Auto Login' option in connection settings.";
                String title = "DalraLix";

                Frame frame = new Frame(title);
                JOptionPane.showMessageDialog(frame, warning, title, JOptionPane.ERROR_MESSAGE);
                frame.dispose();
            }
        }

        if (showLoginDialog)
        {
            LoginDialog dlg = new LoginDialog(_client, username, password, isDemo);
            dlg.setLocationRelativeTo(null);

            try
            {
                // show the dialog
                int result = dlg.showDialog();
                // Any result other than 0 counts as cancelled and connect returns false without
                // waiting.
                if (result != 0)
                    return false;
            }
            finally
            {
                // Disposed in finally so the window is freed on both cancel and exception.
                dlg.dispose();
            }
        }

        // Wait until the client is connected.
        while (!_client.isConnected())
        {
            Thread.sleep(100);
        }

        // One strategy per connection; a repeated connect keeps the running one and its id.
        if (_strategy == null)
        {
            // Starts an empty strategy.
            _strategy = new EmptyStrategy();
            _runningStrategyId = _client.startStrategy(_strategy);
        }
        return true;
    }

    /**
     * Disconnects a connection with the server.
     */
    public void disconnect()
    {
        synchronized (this)
        {
            // Does nothing when no strategy is running, so calling it twice is harmless.
            if (_strategy != null)
            {
                // Set first so the disconnect event raised by stopping is ignored and no reconnect
                // starts.
                _connStatus = ConnectionStatus.DISCONNECTED;
                // Stops an empty strategy running with client.
                _client.stopStrategy(_runningStrategyId);
                _strategy = null;
                _runningStrategyId = 0;
                // Releases the client instance.
                _client = null;
            }
        }
    }

    /**
     * Gets the connection status to server, i.e. logged in or not.
     * @return the connection status
     */
    public ConnectionStatus getStatus()
    {
        synchronized (this)
        {
            return _connStatus;
        }
    }

    /**
     * Gets the context object provided by empty strategy instance running with client.
     * @return the context object
     */
    private IContext getContext()
    {
        // Null before connect starts the strategy or after disconnect.
        synchronized (this)
        {
            if (_strategy == null)
                return null;
            return _strategy.getContext();
        }
    }

    /**
     * Gets the empty strategy running with client.
     * @return the strategy
     */
    public EmptyStrategy getStrategy()
    {
        synchronized (this)
        {
            return _strategy;
        }
    }

    /**
     * Creates history loader object by API context object, which will be available after connection with server through strategy.
     * @return the history loader
     */
    public HistoryLoader createHistoryLoader()
    {
        // The loader receives null when not connected.
        return new HistoryLoader(getContext());
    }
}
