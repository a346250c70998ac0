package com.dalralix.api.impl.connect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalralix.api.IEngine;
import com.dalralix.api.IOrder;
import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.impl.CustIndicatorWrapper;
import com.dalralix.api.system.ClientFactory;
import com.dalralix.charts.data.datacache.FeedDataProvider;
import com.dalralix.charts.data.datacache.LiveFeedListener;
import com.dalralix.charts.data.datacache.TickData;
import com.dalralix.charts.data.datacache.time.IServerTimeListener;
import com.dalralix.charts.data.datacache.time.TimeManager;
import com.dalralix.dds2.greed.CommonContext;
import com.dalralix.dds2.greed.agent.compiler.JFXPack;
import com.dalralix.dds2.greed.disclaimer.DisclaimerChecker;
import com.dalralix.dds2.greed.service.PlatformServiceProvider;
import com.dalralix.dds2.greed.util.ApplicationClock;
import com.dalralix.dds2.greed.util.SLogger;
import com.dalralix.server.RemoteLogServer;

import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The platform services the client sets at login.
 */
class PlatformServiceProviderTest {

    @BeforeEach
    void login() throws Exception {
        ClientFactory.getDefaultInstance().connect("http://localhost/demo", "user", "secret");
    }

    @Test
    void anSLoggerReportReachesTheRemoteLogOncePerIssue() throws Exception {
        RemoteLogServer remoteLog = (RemoteLogServer) PlatformServiceProvider.getInstance().getRemoteLog();
        Path logFile = remoteLog.getLogFile().toPath();
        int before = Files.exists(logFile) ? Files.readAllBytes(logFile).length : 0;
        SLogger.add(SLogger.ISSUE.JFOREX_9102, this, SLogger.LogName.AUTHENTICATED_ACTION, new StringBuffer("first entry"));
        SLogger.sendToALS(SLogger.ISSUE.JFOREX_9102);
        SLogger.add(SLogger.ISSUE.JFOREX_9102, this, SLogger.LogName.AUTHENTICATED_ACTION, new StringBuffer("late entry"));
        SLogger.sendToALS(SLogger.ISSUE.JFOREX_9102);

        byte[] bytes = Files.readAllBytes(logFile);
        String log = new String(bytes, before, bytes.length - before, StandardCharsets.UTF_8);
        assertEquals(1, log.split("JFOREX-9102 LOGS:", -1).length - 1, log);
        assertTrue(log.contains("AuthenticatedAction : first entry"), log);
        assertFalse(log.contains("late entry"), log);
    }

    @Test
    void aRejectedDisclaimerFailsTheFullAccessCheck(@TempDir Path folder) throws Exception {
        DisclaimerChecker checker = PlatformServiceProvider.getInstance().getDisclaimerChecker();
        // The login settings accept the strategy disclaimer: no dialog is shown for it.
        assertFalse(checker.checkStrategyDisclaimer(com.dalralix.dds2.greed.agent.strategy.StrategyType.LOCAL).failed());

        // a custom indicator's pack that asks for full access
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, "MyIndicator");
        manifest.getMainAttributes().putValue(JFXPack.FULL_ACCESS, "true");
        File packFile = folder.resolve("MyIndicator.jfx").toFile();
        new JarOutputStream(new FileOutputStream(packFile), manifest).close();
        CustIndicatorWrapper indicator = new CustIndicatorWrapper();
        indicator.setBinaryFile(packFile);

        CompletableFuture<Boolean> fullAccess = CompletableFuture.supplyAsync(() -> {
            try {
                return indicator.requestFullAccess();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        AbstractButton no = null;
        for (int i = 0; i < 100 && no == null; i++) {
            Thread.sleep(50);
            no = findButton("No");
        }
        AbstractButton answer = no;
        SwingUtilities.invokeAndWait(answer::doClick);
        assertFalse(fullAccess.get());
        assertFalse(indicator.getPack().isFullAccessGranted());
    }

    @Test
    void aMarketOrderHasItsExecutionTimeRecorded(@TempDir Path folder) throws Exception {
        Files.writeString(Files.createDirectories(folder.resolve("feed")).resolve("EURUSD.csv"), "1000,1.1002,1.1000,1,1\n");
        FeedDataProvider previousProvider = FeedDataProvider.getDefaultInstance();
        FeedDataProvider.setDefaultInstance(new FeedDataProvider(folder.toFile()));
        try {
            ClientImpl client = new ClientImpl();
            client.setCacheDirectory(folder.toFile());
            client.connect("http://localhost/demo", "user", "secret");
            ClientImplTest.RecordingStrategy strategy = new ClientImplTest.RecordingStrategy();
            long processId = client.startStrategy(strategy);
            IOrder order = strategy.injectedContext.executeTask(() -> strategy.injectedContext.getEngine()
                    .submitOrder("timed", Instrument.EURUSD, IEngine.OrderCommand.BUY, 0.01, 0, 0, 0, 0, 0)).get();
            // the fill comes after the answer to the order
            Path logFile = ((RemoteLogServer) PlatformServiceProvider.getInstance().getRemoteLog()).getLogFile().toPath();
            for (int i = 0; i < 100 && !Files.exists(logFile); i++) {
                Thread.sleep(50);
            }
            client.stopStrategy(processId);
            String log = new String(Files.readAllBytes(logFile), StandardCharsets.UTF_8);
            assertTrue(log.matches("(?s).*TRADE_LOG .*Market order " + order.getId() + " sent automatically and executed in \\d+ ms.*"), log);
        } finally {
            FeedDataProvider.setDefaultInstance(previousProvider);
        }
    }

    @Test
    void theClientMovesToTheFastestApiServer(@TempDir Path folder) throws Exception {
        try (ServerSocket slow = pingTarget(300)) {
            movesToTheFastestApiServer(folder, "127.0.0.1:" + slow.getLocalPort());
        }
    }

    @Test
    void theClientMovesToTheFastestApiServerWhenThePingEndsBeforeTheLogin(@TempDir Path folder) throws Exception {
        int deadPort;
        try (ServerSocket dead = new ServerSocket(0)) {
            deadPort = dead.getLocalPort();
        }
        // nothing listens there, so the ping ends before the login is through
        movesToTheFastestApiServer(folder, "localhost:" + deadPort);
    }

    private static void movesToTheFastestApiServer(Path folder, String slowAddress) throws Exception {
        try (ServerSocket fast = pingTarget(0)) {
            String fastAddress = "127.0.0.1:" + fast.getLocalPort();
            System.setProperty("dalralix.api.servers", slowAddress + "," + fastAddress);
            ClientImpl client = new ClientImpl();
            client.setCacheDirectory(folder.toFile());
            try {
                client.connect("http://localhost/demo", "user", "secret");
                assertEquals(slowAddress, CommonContext.getConfig(CommonContext.CLIENT_API_URL));
                // the ping finds a faster server: the session drops, and the bridge would reconnect
                for (int i = 0; i < 100 && client.isConnected(); i++) {
                    Thread.sleep(50);
                }
                assertFalse(client.isConnected());
                client.reconnect();
                for (int i = 0; i < 100 && !fastAddress.equals(CommonContext.getConfig(CommonContext.CLIENT_API_URL)); i++) {
                    Thread.sleep(50);
                }
                assertEquals(fastAddress, CommonContext.getConfig(CommonContext.CLIENT_API_URL));
                PlatformTransportService transport = (PlatformTransportService) PlatformServiceProvider.getInstance()
                        .getPlatformTransportService();
                assertEquals(fast.getLocalPort(), transport.getAddress().getPort());
            } finally {
                System.clearProperty("dalralix.api.servers");
            }
        }
    }

    /**
     * A server on this machine that answers each byte with one after the delay.
     */
    private static ServerSocket pingTarget(long delay) throws IOException {
        ServerSocket server = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    socket.getInputStream().read();
                    Thread.sleep(delay);
                    socket.getOutputStream().write(1);
                } catch (IOException | InterruptedException e) {
                    // closed
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
        return server;
    }

    @Test
    void theServerTimeFollowsTheQuotes(@TempDir Path folder) throws Exception {
        Files.writeString(Files.createDirectories(folder.resolve("feed")).resolve("EURUSD.csv"), "1000,1.1002,1.1000,1,1\n");
        FeedDataProvider feed = new FeedDataProvider(folder.toFile());
        TimeManager timeManager = (TimeManager) feed.getTimeManager();
        BlockingQueue<Long> serverTimes = new LinkedBlockingQueue<>();
        IServerTimeListener timeListener = (serverTime, delta) -> serverTimes.add(serverTime);
        LiveFeedListener quotes = new LiveFeedListener() {
            @Override
            public void newTick(Instrument instrument, TickData tick) {
            }

            @Override
            public void newCandle(Instrument instrument, Period period, OfferSide side, long time, double open,
                    double close, double low, double high, double vol) {
            }
        };
        timeManager.addServerTimeListener(timeListener);
        FeedDataProvider previousProvider = FeedDataProvider.getDefaultInstance();
        FeedDataProvider.setDefaultInstance(feed);
        feed.subscribeToLiveFeed(Instrument.EURUSD, quotes);
        try {
            // After a change of the local clock the time manager takes the time of the next quote.
            long before = System.currentTimeMillis();
            timeManager.localTimeWasChanged(before, before);
            Long serverTime = serverTimes.poll(5, TimeUnit.SECONDS);
            assertTrue(serverTime != null && serverTime >= before && serverTime <= System.currentTimeMillis(), "" + serverTime);
            Thread.sleep(300);
            assertTrue(timeManager.getServerTime() - serverTime >= 100, "the server time runs on from the quote");
            // the platform's clock tells the same time
            assertTrue(Math.abs(ApplicationClock.getInstance().getTime() - timeManager.getServerTime()) < 50);
        } finally {
            FeedDataProvider.setDefaultInstance(previousProvider);
            feed.unsubscribeFromLiveFeed(Instrument.EURUSD, quotes);
            timeManager.removeServerTimeListener(timeListener);
        }
    }

    private static AbstractButton findButton(String text) throws Exception {
        AbstractButton[] found = new AbstractButton[1];
        SwingUtilities.invokeAndWait(() -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()) {
                    found[0] = find(window, text);
                }
            }
        });
        return found[0];
    }

    private static AbstractButton find(java.awt.Container container, String text) {
        for (java.awt.Component component : container.getComponents()) {
            if (component instanceof AbstractButton && text.equals(((AbstractButton) component).getText())) {
                return (AbstractButton) component;
            }
            if (component instanceof java.awt.Container) {
                AbstractButton button = find((java.awt.Container) component, text);
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }
}
