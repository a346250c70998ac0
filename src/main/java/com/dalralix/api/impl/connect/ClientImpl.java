/*
 * Logs a user in, builds the shared transport with its servers and listeners, and runs strategies.
 * connect authenticates, loads the settings, instruments and platform services, and opens a
 * storage session. Only on the first call does it create the transport, order server and strategy
 * server; it then pings the API servers, loads splits and schedules and builds a new instrument
 * manager. reconnect reuses the stored credentials on the event thread and holds the same lock as
 * connect. Strategies are kept by process id, and connection changes reach each of them as posted
 * messages and reach the system listener through the single event thread.
 */
package com.dalralix.api.impl.connect;

import com.dalralix.api.IMessage;
import com.dalralix.api.IStrategy;
import com.dalralix.api.Instrument;
import com.dalralix.api.instrument.AvailableInstrumentProvider;
import com.dalralix.api.instrument.subscribe.InstrumentManager;
import com.dalralix.api.system.IClient;
import com.dalralix.api.system.ISystemListener;
import com.dalralix.charts.data.datacache.FeedDataProvider;
import com.dalralix.charts.data.datacache.rollover.RolloverManager;
import com.dalralix.charts.data.datacache.splits.SplitsMessageException;
import com.dalralix.dds2.greed.CommonContext;
import com.dalralix.dds2.greed.agent.indicator.AccountProvider;
import com.dalralix.dds2.greed.disclaimer.DisclaimerCheckerImpl;
import com.dalralix.dds2.greed.gui.alerts.Alert;
import com.dalralix.dds2.greed.gui.alerts.AlertsListener;
import com.dalralix.dds2.greed.gui.alerts.AlertsManager;
import com.dalralix.dds2.greed.gui.disclaimer.DisclaimerDialogProvider;
import com.dalralix.dds2.greed.ping.ApiServerManager;
import com.dalralix.dds2.greed.ping.IPingService;
import com.dalralix.dds2.greed.ping.PingServiceFactory;
import com.dalralix.dds2.greed.holiday.ClientHolidayScheduleServiceImpl;
import com.dalralix.dds2.greed.holiday.HolidayScheduleResponseParser;
import com.dalralix.dds2.greed.service.PlatformServiceProvider;
import com.dalralix.dds2.greed.util.NotificationUtilsProvider;
import com.dalralix.dds2.greed.util.PlatformDisclaimerController;
import com.dalralix.dds3.transport.msg.acc.AccountInfoMessage;
import com.dalralix.dds3.transport.msg.api.ApiSplitGroupMessage;
import com.dalralix.dds3.transport.msg.api.MarketResponseMessage;
import com.dalralix.dds4.transport.client.ITransportClient;
import com.dalralix.dds4.transport.client.netty.TransportClient;
import com.dalralix.dds4.transport.common.mina.ClientListener;
import com.dalralix.dds4.transport.common.mina.DisconnectedEvent;
import com.dalralix.dds4.transport.msg.system.ProtocolMessage;
import com.dalralix.server.ComponentStorageServer;
import com.dalralix.server.FeedServer;
import com.dalralix.server.LoginServer;
import com.dalralix.server.OrderServer;
import com.dalralix.server.RemoteLogServer;
import com.dalralix.server.StrategyServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The client: logs in, keeps the connection and runs strategies, each on a thread of its own.
 */
public class ClientImpl implements IClient {
    private static final Logger LOGGER = LoggerFactory.getLogger(ClientImpl.class);

    /**
     * Running strategies by process id. startStrategy adds to it and stopStrategy removes from it,
     * while sendConnectionStatus walks it from other threads, so it is a concurrent map.
     */
    private final Map<Long, StrategyTaskManager> strategies = new ConcurrentHashMap<>();
    /**
     * The first incrementAndGet returns 1, so no strategy ever gets id 0; startStrategy returns 0
     * to mean a failed start.
     */
    private final AtomicLong lastProcessId = new AtomicLong(0);
    /**
     * Sends the connect and disconnect events, one at a time and in order.
     */
    private final ExecutorService eventExecutor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "Client events");
        // A daemon thread does not keep the JVM running once the other threads end, even if events
        // are still queued.
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Takes the messages the servers send through the transport.
     */
    private final ClientListener messageListener = new ClientListener() {
        @Override
        public void feedbackMessageReceived(ITransportClient client, ProtocolMessage message) {
            // Market and account messages update the shared providers and split groups go to the
            // feed's splits manager. Any other message is ignored here.
            if (message instanceof MarketResponseMessage) {
                AvailableInstrumentProvider.INSTANCE.updateMarketInfo((MarketResponseMessage) message);
            } else if (message instanceof AccountInfoMessage) {
                // The account is filed under the username that connect stored before it built the
                // transport.
                AccountProvider.updateAccountInfo((AccountInfoMessage) message, username);
            } else if (message instanceof ApiSplitGroupMessage) {
                try {
                    FeedDataProvider.getDefaultInstance().getSplitsManager().addSplits((ApiSplitGroupMessage) message);
                } catch (SplitsMessageException e) {
                    // A bad split group is logged here and does not propagate out of the
                    // transport's callback.
                    LOGGER.error(e.getMessage(), e);
                }
            }
        }

        @Override
        public void authorized(ITransportClient client) {
        }

        @Override
        public void disconnected(ITransportClient client, DisconnectedEvent disconnectedEvent) {
        }
    };

    /**
     * Gets the ping future from pingApiServers. connect checks the result once the login is
     * through, and reconnect checks it before logging in again.
     */
    private final ApiServerManager apiServerManager = new ApiServerManager();
    private IPingService pingService;
    /**
     * Written by setters and by connect or reconnect, and read on transport, alert and strategy
     * threads without the lock, hence volatile.
     */
    private volatile ISystemListener systemListener;
    private volatile InstrumentManager instrumentManager;
    /**
     * Subscribes to the quotes that running strategies ask for.
     */
    private final ISystemListenerExtended strategySystemListener =
            (instruments, lock) -> instrumentManager.addToSubscribed(instruments, lock);
    /**
     * Subscribes to the quotes of an alert's instrument, which the alert watches.
     */
    private final AlertsListener alertsListener = new AlertsListener() {
        @Override
        public void alertAdded(Alert alert) {
            subscribe(alert);
        }

        @Override
        public void alertEdited(Alert alert) {
            subscribe(alert);
        }

        // Deleting an alert leaves its instrument subscribed.
        @Override
        public void alertDeleted(Alert alert) {
        }

        // Reads instrumentManager at call time, so after a new connect it subscribes through the
        // manager of the new session.
        private void subscribe(Alert alert) {
            Instrument instrument = alert.getInstrument();
            if (instrument != null) {
                instrumentManager.addToSubscribed(Collections.singleton(instrument));
            }
        }
    };
    private TransportClient transport;
    private ComponentStorageServer componentStorage;
    /**
     * Read by connect when it builds the feed provider, remote log and storage session, so set it
     * before connecting. The feed provider is built only once, so a later change does not reach
     * it.
     */
    private volatile File cacheDirectory = new File(System.getProperty("java.io.tmpdir"), "dalralix-cache");
    private volatile boolean connected;
    private volatile String sessionId;
    /**
     * The last credentials, kept so that reconnect can log in again without the caller.
     */
    private String jnlpUrl;
    private String username;
    private String password;

    @Override
    public void setSystemListener(ISystemListener systemListener) {
        this.systemListener = systemListener;
    }

    @Override
    public void setCacheDirectory(File cacheDirectory) {
        this.cacheDirectory = cacheDirectory;
    }

    public File getCacheDirectory() {
        return cacheDirectory;
    }

    String getUserName() {
        return username;
    }

    ISystemListener getSystemListener() {
        return systemListener;
    }

    @Override
    public void connect(String jnlpUrl, String username, String password) throws Exception {
        // No PIN.
        connect(jnlpUrl, username, password, null);
    }

    @Override
    public synchronized void connect(String jnlpUrl, String username, String password, String pin) throws Exception {
        // The session id must be set first: the settings request, the storage session and the ping
        // all use it.
        sessionId = LoginServer.authenticate(jnlpUrl, username, password, pin);
        Properties settings = LoginServer.getAuthorizationSettings(sessionId);
        AvailableInstrumentProvider.INSTANCE.init(settings);
        startPlatformServices(username, settings);
        openStorageSession(username);
        // The feed provider is a static default, so only the first connect builds it and hooks
        // disconnected to its connection listener; later connects reuse it.
        if (FeedDataProvider.getDefaultInstance() == null) {
            FeedDataProvider feedDataProvider = new FeedDataProvider(cacheDirectory);
            feedDataProvider.setConnectionListener(this::disconnected);
            FeedDataProvider.setDefaultInstance(feedDataProvider);
        }
        this.jnlpUrl = jnlpUrl;
        this.username = username;
        this.password = password;
        // The transport, its servers and listeners, the order and strategy servers and the ping
        // service are built once. A second connect reuses them, so no handler is registered twice,
        // and only the first connect waits for the account.
        if (transport == null) {
            transport = new TransportClient();
            transport.addServer(LoginServer.MARKETS);
            transport.addServer(FeedServer.SCHEDULES);
            // The feed server is looked up on each message, not captured, so it always comes from
            // the current default provider.
            transport.addServer((client, message) -> FeedDataProvider.getDefaultInstance().getFeedServer().onMessage(client, message));
            transport.addListener(messageListener);
            AlertsManager.getInstance().registerAlertsListener(alertsListener);
            new OrderServer(FeedDataProvider.getDefaultInstance(), transport, username);
            PlatformServiceProvider.getInstance().setPlatformTransportService(new PlatformTransportService(this, transport));
            new StrategyServer(this, transport);
            pingService = PingServiceFactory.createPingService();
            // Runs after the order server exists, since the account message it waits for comes
            // from the order server.
            awaitAccount();
        }
        // The comma-separated apiServers property of the login settings.
        pingApiServers(settings.getProperty("apiServers"));
        FeedServer.sendSplits(transport);
        loadSchedules();
        // a new session: the servers hold none of the last one's subscriptions
        FeedDataProvider feedDataProvider = FeedDataProvider.getDefaultInstance();
        // Both strategySystemListener and alertsListener read this field when called, so they move
        // to the new manager.
        instrumentManager = new InstrumentManager(transport, feedDataProvider.getFeedMetadataManager(),
                feedDataProvider.getHolidayScheduleService());
        // Runs after the instrument manager is in place and before the connect events, so
        // listeners woken by onConnect see the new manager.
        AvailableInstrumentProvider.INSTANCE.authorized(transport);
        connected();
        // a ping that ended before the login was through could not drop the session then
        apiServerManager.checkPingResultAndDisconnect(ApiServerManager.ApiServerManagerEvent.PLATFORM_AUTHORIZED);
    }

    /**
     * The session starts on the first API server of the settings, whose ping time is not known;
     * the ping of them all lets the API server manager move the session to the fastest.
     */
    private void pingApiServers(String apiServers) {
        // For example, apiServers "a:443, b:443" sets the URL to "a:443" and the ping time to
        // Long.MAX_VALUE, so any measured time is faster. The ping request string is then "a:443,
        // b:443@" followed by the session id.
        CommonContext.setConfig(Arrays.asList(
                new CommonContext.KeyValuePair<>(CommonContext.CLIENT_API_URL, apiServers.split(",")[0].trim()),
                new CommonContext.KeyValuePair<>(CommonContext.CLIENT_API_PING_TIME, Long.MAX_VALUE)));
        apiServerManager.setPingFuture(pingService.pingApiServersAsync(apiServers + "@" + sessionId));
    }

    /**
     * Gives the feed provider the holiday schedules and swap rates of the available instruments,
     * at each login; the splits the feed server sent come before their answers.
     */
    private void loadSchedules() throws Exception {
        Set<Instrument> instruments = AvailableInstrumentProvider.INSTANCE.getInstruments();
        ClientHolidayScheduleServiceImpl holidayScheduleService = new ClientHolidayScheduleServiceImpl(transport,
                new HolidayScheduleResponseParser());
        // Holiday schedules are asked for by getName and rollovers by name(), each as a set over
        // the same available instruments.
        holidayScheduleService.loadSchedule(instruments.stream().map(Instrument::getName).collect(Collectors.toSet()), false);
        RolloverManager rolloverManager = new RolloverManager(transport);
        rolloverManager.loadRollovers(instruments.stream().map(Instrument::name).collect(Collectors.toSet()));
        FeedDataProvider feedDataProvider = FeedDataProvider.getDefaultInstance();
        // The feed provider gets the new services only after both loads were started, and each
        // login replaces the previous ones.
        feedDataProvider.setHolidayScheduleService(holidayScheduleService);
        feedDataProvider.setRolloverManager(rolloverManager);
    }

    /**
     * Sets the platform services of the session: the remote log in the cache folder, the
     * platform properties and the disclaimers from the login settings.
     */
    private void startPlatformServices(String username, Properties settings) {
        PlatformServiceProvider services = PlatformServiceProvider.getInstance();
        // The account name goes into the common config before any service that reads it is set.
        CommonContext.setConfig(CommonContext.ACCOUNT_NAME, username);
        services.setPlatformProperties(settings);
        services.setNotificationUtils(NotificationUtilsProvider.getNotificationUtils());
        // One remote log object, writing under the cache folder, serves as both the ALS sending
        // service and the remote log.
        RemoteLogServer remoteLog = new RemoteLogServer(cacheDirectory);
        services.setAlsSendingService(remoteLog);
        services.setRemoteLog(remoteLog);
        PlatformDisclaimerController disclaimerController = new PlatformDisclaimerController();
        disclaimerController.init(settings.getProperty("disclaimers"));
        DisclaimerDialogProvider dialogProvider = new DisclaimerDialogProvider(disclaimerController);
        services.setDisclaimerController(disclaimerController);
        services.setDisclaimerDialogProvider(dialogProvider);
        // The checker, the controller and the dialog provider share one controller, so all three
        // see the disclaimers of these settings.
        services.setDisclaimerChecker(new DisclaimerCheckerImpl(disclaimerController, dialogProvider));
    }

    /**
     * Opens the session on the storage server stand-in over the cache folder, whose URL, session
     * id and ticket the component downloads use.
     */
    private void openStorageSession(String username) throws IOException {
        // A second connect or a reconnect stops the previous storage server before opening one for
        // the new session id.
        if (componentStorage != null) {
            componentStorage.stop();
        }
        // Uses the sessionId field, so callers must assign the new session id first, as connect
        // and reconnect both do.
        componentStorage = new ComponentStorageServer(cacheDirectory, username, sessionId);
        PlatformSessionClientBean session = PlatformSessionClientBean.getInstance();
        session.setUserName(username);
        session.setSessionID(sessionId);
        session.setTicket(componentStorage.getTicket());
        session.setStorageServerUrl(componentStorage.getUrl());
    }

    /**
     * Waits for the order server's first account message, which strategies need.
     */
    private static void awaitAccount() throws InterruptedException {
        // Waits at most 500 × 10 ms, about five seconds. If no account has arrived by then, it
        // returns without error and connect goes on.
        for (int i = 0; i < 500 && AccountProvider.getAccount() == null; i++) {
            Thread.sleep(10);
        }
    }

    String getSessionId() {
        return sessionId;
    }

    public ITransportClient getTransport() {
        return transport;
    }

    public InstrumentManager getInstrumentManager() {
        return instrumentManager;
    }

    ISystemListenerExtended getStrategySystemListener() {
        return strategySystemListener;
    }

    @Override
    public BufferedImage getCaptchaImage(String jnlpUrl) throws Exception {
        return LoginServer.getCaptchaImage(jnlpUrl);
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    /**
     * Logs in again with the last credentials, off the caller's thread.
     */
    @Override
    public void reconnect() {
        // Runs on the event thread: reconnect returns at once, and its connect events queue behind
        // the events already sent.
        eventExecutor.execute(() -> {
            try {
                synchronized (this) {
                    // The API server manager acts on the ping result before the new login.
                    apiServerManager.checkPingResulAndChangeApiServer();
                    // Logs in with the stored credentials and no PIN.
                    sessionId = LoginServer.authenticate(jnlpUrl, username, password, null);
                    openStorageSession(username);
                    // a new session: the servers hold none of the last one's subscriptions
                    Set<Instrument> instruments = instrumentManager.getSubscribedInstruments();
                    // The set is read before the manager hears of the disconnect and added back
                    // after it, so the same instruments are requested on the new session.
                    instrumentManager.disconnected(transport, null);
                    instrumentManager.addToSubscribed(instruments);
                    connected();
                }
            } catch (Exception e) {
                // A failed reconnect is only logged. The connected flag keeps its last value and
                // no event is fired.
                LOGGER.error("Reconnect failed: " + e, e);
            }
        });
    }

    private void connected() {
        // The flag is set before the events are queued, so a listener woken by onConnect already
        // reads isConnected as true.
        connected = true;
        LOGGER.debug("Connected, session " + sessionId);
        fireEvent(ISystemListener::onConnect);
        sendConnectionStatus("Connected");
    }

    /**
     * Called when the servers drop the connection.
     */
    void disconnected() {
        // Cleared first, so isConnected is false by the time any strategy or listener hears of the
        // drop.
        connected = false;
        // The strategies hear of it before the listener can reconnect and post Connected.
        sendConnectionStatus("Disconnected");
        fireEvent(ISystemListener::onDisconnect);
    }

    /**
     * Tells the running strategies that the connection went down or came back.
     */
    private void sendConnectionStatus(String content) {
        for (StrategyTaskManager taskManager : strategies.values()) {
            // Each message goes onto the strategy's own thread with no order attached; a strategy
            // started after this loop misses it.
            taskManager.post(strategy -> strategy.onMessage(new PlatformMessageImpl(content, null,
                    IMessage.Type.CONNECTION_STATUS, System.currentTimeMillis())));
        }
    }

    private void fireEvent(Consumer<ISystemListener> event) {
        eventExecutor.execute(() -> {
            // The listener is read when the task runs, not when it is queued. If none is set at
            // that time, the event is dropped.
            ISystemListener listener = systemListener;
            if (listener != null) {
                event.accept(listener);
            }
        });
    }

    @Override
    public long startStrategy(IStrategy strategy) {
        long processId = lastProcessId.incrementAndGet();
        StrategyTaskManager taskManager = new StrategyTaskManager(this, processId, strategy);
        // Added before start so the strategy is in the map while it starts. If start throws, it is
        // removed again and 0 is returned.
        strategies.put(processId, taskManager);
        try {
            taskManager.start();
        } catch (Exception e) {
            strategies.remove(processId);
            LOGGER.error("Strategy " + processId + " failed to start: " + e, e);
            return 0;
        }
        ISystemListener listener = systemListener;
        if (listener != null) {
            // Called on the caller's thread, not through the event executor.
            listener.onStart(processId);
        }
        return processId;
    }

    @Override
    public void stopStrategy(long processId) {
        // Removing first makes stop idempotent: an unknown or already stopped id returns without
        // calling stop or onStop.
        StrategyTaskManager taskManager = strategies.remove(processId);
        if (taskManager == null) {
            return;
        }
        taskManager.stop();
        ISystemListener listener = systemListener;
        if (listener != null) {
            listener.onStop(processId);
        }
    }
}
