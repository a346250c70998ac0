package com.dalralix.examples;

import com.dalralix.api.impl.connect.ClientImpl;
import com.dalralix.api.impl.connect.plugin.PluginProcessor;
import com.dalralix.api.impl.connect.plugin.PluginTaskManager;
import com.dalralix.api.system.ClientFactory;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.agent.strategy.ide.EditorFactory;
import com.dalralix.dds2.greed.gui.ClientForm;
import com.dalralix.dds2.greed.gui.JForexClientFormLayoutManager;
import com.dalralix.dds2.greed.gui.plugins.instant.InstantOrderPlugin;
import com.dalralix.dds2.greed.gui.plugins.strategywizard.CrossingStrategyWizard;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorage;
import com.dalralix.dds2.greed.model.MarketView;
import com.dalralix.dds4.transport.client.ITransportClient;
import com.dalralix.dds4.transport.common.mina.ClientListener;
import com.dalralix.dds4.transport.common.mina.DisconnectedEvent;
import com.dalralix.dds4.transport.msg.system.ProtocolMessage;
import com.dalralix.server.OrderServer;
import com.dalralix.ui.components.panel.ApiReferencedJPanel;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Logs in as Starter does, with auto-login, shows the desktop window stand-in and runs both
 * plug-ins in it through the plug-in host: the instant-order widget (left), whose BUY and SELL
 * send market orders to the order server, and the crossing-strategy wizard, whose strategy opens
 * in the editor and joins the workspace tree. The order server's reports are listed in a bottom
 * tab, as the platform's messages panel would. Arguments: user name, password, cache folder.
 */
public class PluginsExample {

    public static void main(String[] args) throws Exception {
        String user = args.length > 0 ? args[0] : "user";
        String password = args.length > 1 ? args[1] : "secret";
        String cache = args.length > 2 ? args[2] : "/tmp/dalralix/cache";
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        if (!RemoteStorageExplorerExample.login(user, password, cache)) {
            return;
        }
        ClientImpl client = (ClientImpl) ClientFactory.getDefaultInstance();
        ITransportClient transport = client.getTransport();
        JForexClientFormLayoutManager layoutManager = new JForexClientFormLayoutManager();
        GreedContext.put("layoutManager", layoutManager);
        GreedContext.put("marketView", new MarketView());
        GreedContext.put("settingsStorage", new ClientSettingsStorage());
        GreedContext.put("clientGui", new ClientForm());
        GreedContext.put("transport", transport);
        GreedContext.put("instrumentManager", client.getInstrumentManager());
        EditorFactory.init(layoutManager.getFrame());
        SwingUtilities.invokeAndWait(() -> {
            JTextArea messages = new JTextArea();
            messages.setEditable(false);
            ApiReferencedJPanel messagesTab = layoutManager.getBottomTab("Messages", -1);
            messagesTab.setLayout(new BorderLayout());
            messagesTab.add(new JScrollPane(messages), BorderLayout.CENTER);
            transport.addListener(new ClientListener() {
                @Override
                public void feedbackMessageReceived(ITransportClient client, ProtocolMessage message) {
                    if (message instanceof OrderServer.Report) {
                        SwingUtilities.invokeLater(() -> messages.append(((OrderServer.Report) message).content + "\n"));
                    }
                }

                @Override
                public void authorized(ITransportClient client) {
                }

                @Override
                public void disconnected(ITransportClient client, DisconnectedEvent disconnectedEvent) {
                }
            });
            layoutManager.getFrame().setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            layoutManager.getFrame().setLocationRelativeTo(null);
            layoutManager.getFrame().setVisible(true);
        });
        new PluginProcessor(new PluginTaskManager(layoutManager), new InstantOrderPlugin(), false).start();
        new PluginProcessor(new PluginTaskManager(layoutManager), new CrossingStrategyWizard(), false).start();
    }
}
