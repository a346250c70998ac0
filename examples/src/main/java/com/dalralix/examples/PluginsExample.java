package com.dalralix.examples;

import com.dalralix.api.impl.connect.plugin.PluginProcessor;
import com.dalralix.api.impl.connect.plugin.PluginTaskManager;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.agent.strategy.ide.EditorFactory;
import com.dalralix.dds2.greed.gui.JForexClientFormLayoutManager;
import com.dalralix.dds2.greed.gui.plugins.strategywizard.CrossingStrategyWizard;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Logs in as Starter does, with auto-login, shows the desktop window stand-in and runs the
 * crossing-strategy wizard plug-in in it through the plug-in host: the generated strategy opens
 * in the editor and joins the workspace tree. Arguments: user name, password, cache folder.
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
        JForexClientFormLayoutManager layoutManager = new JForexClientFormLayoutManager();
        GreedContext.put("layoutManager", layoutManager);
        EditorFactory.init(layoutManager.getFrame());
        SwingUtilities.invokeAndWait(() -> {
            layoutManager.getFrame().setDefaultCloseOperation(javax.swing.JFrame.EXIT_ON_CLOSE);
            layoutManager.getFrame().setLocationRelativeTo(null);
            layoutManager.getFrame().setVisible(true);
        });
        new PluginProcessor(new PluginTaskManager(layoutManager), new CrossingStrategyWizard(), false).start();
    }
}
