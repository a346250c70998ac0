package com.dalralix.dds2.greed.gui.plugins.instant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalralix.api.IMessage;
import com.dalralix.api.impl.connect.plugin.PluginProcessor;
import com.dalralix.api.impl.connect.plugin.PluginTaskManager;
import com.dalralix.charts.data.datacache.FeedDataProvider;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.ClientForm;
import com.dalralix.dds2.greed.gui.JForexClientFormLayoutManager;
import com.dalralix.dds2.greed.gui.component.dialog.OrderConfirmationDialog;
import com.dalralix.dds2.greed.gui.component.quoter.TickerButtonsPanel;
import com.dalralix.dds2.greed.gui.component.widget.market.AmountSpinnerComboBox;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorage;
import com.dalralix.dds2.greed.model.MarketView;
import com.dalralix.dds4.transport.client.ITransportClient;
import com.dalralix.dds4.transport.client.netty.TransportClient;
import com.dalralix.dds4.transport.common.mina.ClientListener;
import com.dalralix.dds4.transport.common.mina.DisconnectedEvent;
import com.dalralix.dds4.transport.msg.system.ProtocolMessage;
import com.dalralix.server.OrderServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The instant-order plug-in run by the plug-in host in the desktop window stand-in: its BUY sends
 * the order group through the transport to the order server, where it fills at the feed's ask; an
 * amount below the minimum is refused by the validation and nothing is sent.
 */
class InstantOrderPluginTest {

    private FeedDataProvider previousProvider;
    private final BlockingQueue<OrderServer.Report> fills = new LinkedBlockingQueue<>();
    private final TransportClient transport = new TransportClient();
    private final ClientListener listener = new ClientListener() {
        @Override
        public void feedbackMessageReceived(ITransportClient client, ProtocolMessage message) {
            if (message instanceof OrderServer.Report && ((OrderServer.Report) message).type == IMessage.Type.ORDER_FILL_OK) {
                fills.add((OrderServer.Report) message);
            }
        }

        @Override
        public void authorized(ITransportClient client) {
        }

        @Override
        public void disconnected(ITransportClient client, DisconnectedEvent disconnectedEvent) {
        }
    };
    private PluginProcessor processor;

    @BeforeEach
    void start(@TempDir Path folder) throws Exception {
        long now = System.currentTimeMillis();
        Files.writeString(Files.createDirectories(folder.resolve("feed")).resolve("EURUSD.csv"),
                (now - 2000) + ",1.10020,1.10000,1,1\n" + (now - 1000) + ",1.10040,1.10010,2,3\n");
        System.setProperty("dalralix.feed.interval", "3600000");
        FeedDataProvider feed = new FeedDataProvider(folder.toFile());
        System.clearProperty("dalralix.feed.interval");
        previousProvider = FeedDataProvider.getDefaultInstance();
        FeedDataProvider.setDefaultInstance(feed);
        new OrderServer(feed, transport, "user");
        transport.addListener(listener);

        JForexClientFormLayoutManager layoutManager = new JForexClientFormLayoutManager();
        GreedContext.put("layoutManager", layoutManager);
        GreedContext.put("marketView", new MarketView());
        GreedContext.put("settingsStorage", new ClientSettingsStorage());
        GreedContext.put("clientGui", new ClientForm());
        GreedContext.put("transport", transport);
        processor = new PluginProcessor(new PluginTaskManager(layoutManager), new InstantOrderPlugin(), false);
        assertTrue(processor.start());
        SwingUtilities.invokeAndWait(() -> layoutManager.getFrame().setVisible(true));
    }

    @AfterEach
    void stop() throws Exception {
        processor.stop();
        FeedDataProvider.setDefaultInstance(previousProvider);
        SwingUtilities.invokeAndWait(() -> {
            for (Window window : Window.getWindows()) {
                window.dispose();
            }
        });
    }

    private static <T> T find(Container container, Class<T> type) {
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                return type.cast(component);
            }
            if (component instanceof Container) {
                T found = find((Container) component, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private <T> T find(Class<T> type) {
        return find(((JForexClientFormLayoutManager) GreedContext.get("layoutManager")).getFrame().getContentPane(), type);
    }

    @Test
    void buyFillsAtTheFeedsAsk() throws Exception {
        SwingUtilities.invokeAndWait(() -> find(TickerButtonsPanel.class).getAskButton().doClick());
        OrderServer.Report fill = fills.poll(5, TimeUnit.SECONDS);
        assertTrue(fill != null, "no fill");
        assertTrue(fill.order.isLong);
        assertEquals(1000, fill.order.units);
        assertEquals(1.10040, fill.order.openPrice, 1e-9);
    }

    @Test
    void anAmountBelowTheMinimumIsRefused() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            find(AmountSpinnerComboBox.class).setValue(0.0005);
            find(TickerButtonsPanel.class).getAskButton().doClick();
        });
        OrderConfirmationDialog[] dialog = new OrderConfirmationDialog[1];
        SwingUtilities.invokeAndWait(() -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof OrderConfirmationDialog && window.isVisible()) {
                    dialog[0] = (OrderConfirmationDialog) window;
                }
            }
        });
        assertTrue(dialog[0] != null, "no validation dialog");
        assertEquals(0, dialog[0].getOrderGroup().getOrders().get(0).getAmount().compareTo(java.math.BigDecimal.valueOf(500)));
        assertNull(fills.poll(1, TimeUnit.SECONDS));
    }
}
