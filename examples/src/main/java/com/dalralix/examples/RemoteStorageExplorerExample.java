package com.dalralix.examples;

import com.dalralix.charts.data.datacache.remotestorage.data.AbstractRemoteFile;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFileHeader;
import com.dalralix.charts.data.datacache.storage.VisualJForexStorageManager;
import com.dalralix.dds2.greed.CommonContext;
import com.dalralix.dds2.greed.gui.storage.view.IRemoteStorageActionsController;
import com.dalralix.dds2.greed.gui.storage.view.RemoteFilesExplorerView;
import com.dalralix.dds2.greed.gui.storage.view.VisualJForexExplorerView;
import com.dalralix.server.StorageServer;
import com.dalralix.ui.components.optionpane.CommonOptionPane;
import com.dalralix.ui.l10n.LocalizationManager;

import java.awt.BorderLayout;
import java.io.File;
import java.lang.reflect.Constructor;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Logs in as Starter does, with auto-login, then opens the remote storage explorer and the
 * visual builder's explorer in a window, over the storage server stand-ins that keep their files
 * under the cache folder. Arguments: user name, password, cache folder. The line under the
 * explorers stands for the platform's workspace: the files that the tables' popup adds to the
 * strategies or indicators.
 */
public class RemoteStorageExplorerExample {

    public static void main(String[] args) throws Exception {
        String user = args.length > 0 ? args[0] : "user";
        String password = args.length > 1 ? args[1] : "secret";
        String cache = args.length > 2 ? args[2] : "/tmp/dalralix/cache";
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        if (!login(user, password, cache)) {
            return;
        }
        StorageServer storage = new StorageServer(new File(cache, "storage"), user);
        VisualJForexStorageManager visualStorage = new VisualJForexStorageManager(new File(cache, "visual-storage"), user);
        SwingUtilities.invokeLater(() -> {
            JFrame frame = new JFrame("Remote storage");
            CommonContext.set(CommonContext.CLIENT_GUI, frame);
            JLabel workspace = new JLabel("Workspace:");
            IRemoteStorageActionsController workspaceController = new IRemoteStorageActionsController() {
                @Override
                public void addRemoteFileToTree(AbstractRemoteFile newFile) {
                    workspace.setText(workspace.getText() + " " + newFile.getName());
                }

                @Override
                public boolean canDeleteRemoteFiles(List<RemoteFileHeader> selectedFiles) {
                    return CommonOptionPane.showConfirmationMessage(frame, LocalizationManager.getTextWithArguments(
                            "are.you.sure.you.want.to.delete.selected.files.param", selectedFiles.size())) == 0;
                }

                @Override
                public boolean canDeleteRemoteFile(RemoteFileHeader selectedFile) {
                    return CommonOptionPane.showConfirmationMessage(frame, LocalizationManager.getTextWithArguments(
                            selectedFile.isReadOnly() ? "are.you.sure.you.want.to.detach.file" : "are.you.sure.you.want.to.delete.file",
                            selectedFile.getName())) == 0;
                }
            };
            RemoteFilesExplorerView explorer = new RemoteFilesExplorerView(storage, storage, true, workspaceController, storage.getJStoreSettings());
            VisualJForexExplorerView visualExplorer = new VisualJForexExplorerView(visualStorage, visualStorage, true, workspaceController);
            JTabbedPane tabs = new JTabbedPane();
            tabs.addTab(RemoteFilesExplorerView.REMOTE_STORAGE, explorer);
            tabs.addTab(VisualJForexExplorerView.VJF_STORAGE, visualExplorer);
            frame.getContentPane().add(tabs, BorderLayout.CENTER);
            frame.getContentPane().add(workspace, BorderLayout.SOUTH);
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.setSize(1200, 800);
            frame.setLocationRelativeTo(null);
            frame.setVisible(true);
            explorer.launch();
            visualExplorer.launch();
        });
    }

    /**
     * Starter's Connector, with auto-login on; it is in the default package, so it is reached by
     * name. False when the login dialog was cancelled.
     */
    static boolean login(String user, String password, String cache) throws Exception {
        Class<?> connectorClass = Class.forName("Connector");
        Constructor<?> constructor = connectorClass.getDeclaredConstructor();
        constructor.setAccessible(true);
        Object connector = constructor.newInstance();
        var init = connectorClass.getDeclaredMethod("init", String.class);
        init.setAccessible(true);
        init.invoke(connector, cache);
        var connect = connectorClass.getDeclaredMethod("connect", String.class, String.class, boolean.class, boolean.class);
        connect.setAccessible(true);
        return (Boolean) connect.invoke(connector, user, password, true, true);
    }
}
