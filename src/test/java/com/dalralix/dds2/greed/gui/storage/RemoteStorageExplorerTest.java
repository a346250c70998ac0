/*
 * Drives the remote storage explorer end to end over a StorageServer kept in a temporary folder.
 * launch builds and starts a RemoteFilesExplorerView on the Swing event thread and keeps its
 * server and model in fields, which most tests then use. Actions are started on the event thread
 * through the model or its RemoteStorageSwingExecutor. Their results are awaited with waitFor,
 * which polls tree nodes, callbacks or server contents and runs each check on the event thread.
 * Some tests seed the server before launch, others build a table, dialog or executor alone, and
 * errorMessage finds, reads and closes error dialogs.
 */
package com.dalralix.dds2.greed.gui.storage;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalralix.charts.data.datacache.remotestorage.data.AbstractRemoteFile;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFileHeader;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFolder;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFolderContentType;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteVersion;
import com.dalralix.charts.data.datacache.remotestorage.data.key.RemoteStorageKey;
import com.dalralix.charts.data.datacache.storage.DisabledRemoteStorageManager;
import com.dalralix.dds2.greed.gui.component.lazytree.ILazyLoadingProgressListener;
import com.dalralix.dds2.greed.gui.storage.dialog.NameDescription;
import com.dalralix.dds2.greed.gui.storage.dialog.TitleDescriptionEditDialog;
import com.dalralix.dds2.greed.gui.storage.table.key.RemoteKeyTable;
import com.dalralix.dds2.greed.gui.storage.table.key.RemoteKeyTableModel;
import com.dalralix.dds2.greed.gui.storage.tree.RemoteFileExplorerTree;
import com.dalralix.dds2.greed.gui.storage.tree.RemoteFileTreeNode;
import com.dalralix.dds2.greed.gui.storage.utils.ICallBackable;
import com.dalralix.dds2.greed.gui.storage.utils.ICallBackableWithError;
import com.dalralix.dds2.greed.gui.storage.view.RemoteFilesExplorerView;
import com.dalralix.server.StorageServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The remote storage explorer over the storage server stand-in, through RemoteFilesExplorerModel
 * and RemoteStorageSwingExecutor as RemoteFilesExplorerView joins them.
 */
class RemoteStorageExplorerTest {

    /**
     * JUnit gives each test a fresh directory. Every StorageServer in a test is opened on it, so a
     * later server sees what an earlier one wrote.
     */
    @TempDir
    Path folder;

    /**
     * Some tests set this directly to seed folders or to work without a view; launch then replaces
     * it with a new server over the same folder.
     */
    private StorageServer server;
    private RemoteFilesExplorerView view;
    private RemoteFilesExplorerModel<?, ?, ?> model;

    private void launch() throws Exception {
        server = new StorageServer(folder.toFile(), "user");
        view = onEdt(() -> new RemoteFilesExplorerView(server, server, null, server.getJStoreSettings()));
        model = view.getRemoteFilesExplorerModel();
        onEdt(() -> {
            view.launch();
            return null;
        });
        // Returns only once the top-level Strategies folder is in the tree, so tests can use it at
        // once.
        waitFor(() -> topFolder("Strategies") != null);
    }

    @Test
    void folderIsCreatedAndDeleted() throws Exception {
        launch();
        RemoteFileTreeNode strategies = topFolder("Strategies");
        onEdt(() -> {
            // The new child is awaited rather than read at once; then both the tree node's name
            // and the server's stored child name are checked.
            model.createNewFolder(strategies, new NameDescription("Mine", "my strategies"));
            return null;
        });
        waitFor(() -> strategies.getChildCount() == 1);
        RemoteFileTreeNode mine = (RemoteFileTreeNode) strategies.getChildAt(0);
        assertEquals("Mine", mine.getName());
        assertEquals("Mine", server.loadChildren(strategies.getRemoteFolderUserObject()).get(0).getName());

        onEdt(() -> {
            // Deleting the node must remove it from both the tree and the server, each checked
            // after the child count is back to 0.
            model.deleteNode(mine);
            return null;
        });
        waitFor(() -> strategies.getChildCount() == 0);
        assertTrue(server.loadChildren(strategies.getRemoteFolderUserObject()).isEmpty());
    }

    @Test
    void fileWithTwoVersionsIsDownloadedByteForByte() throws Exception {
        launch();
        RemoteFileTreeNode strategies = topFolder("Strategies");
        // The first version's bytes, kept to compare with the download at the end.
        byte[] first = "class A {}".getBytes();
        File file = folder.resolve("A.java").toFile();
        // The source file sits in the same temporary folder the server is opened on, and its
        // content is overwritten later for the second version.
        Files.write(file.toPath(), first);
        RemoteFileHeader header = new RemoteFileHeader();
        header.setName("A.java");
        header.setTitle("A");
        RemoteVersion initial = new RemoteVersion();
        initial.setUserVersion("1.0");
        header.setLastVersion(initial);
        onEdt(() -> {
            model.uploadFileToNode(file, header, strategies);
            return null;
        });
        // Once the upload is listed, later calls use the header object the tree holds.
        waitFor(() -> strategies.getChildrenAsUserObjects().size() == 1);
        RemoteFileHeader uploaded = (RemoteFileHeader) strategies.getChildrenAsUserObjects().get(0);

        // The same file now holds new content, uploaded as version 2.0 of the header already
        // stored.
        Files.write(file.toPath(), "class A { int b; }".getBytes());
        RemoteVersion second = new RemoteVersion();
        second.setUserVersion("2.0");
        AtomicReference<RemoteVersion> secondUploaded = new AtomicReference<>();
        onEdt(() -> {
            // The executor calls back with the stored version; the reference becoming non-null
            // marks the upload as finished.
            model.getRemoteStorageSwingExecutor().uploadVersion(file, uploaded, second, secondUploaded::set);
            return null;
        });
        waitFor(() -> secondUploaded.get() != null);
        onEdt(() -> {
            // The callback is empty; the wait below watches the header's versions list instead.
            model.loadVersions(uploaded, param -> { });
            return null;
        });
        waitFor(() -> uploaded.getVersions() != null);
        // Two versions, with 2.0 last: the first upload and this one.
        assertEquals(2, uploaded.getVersionsCount());
        assertEquals("2.0", uploaded.getLastVersion().getUserVersion());

        // The upload is on disk: a new start of the server has it.
        StorageServer restarted = new StorageServer(folder.toFile(), "user");
        RemoteFileHeader stored = (RemoteFileHeader) restarted.loadChildren(strategies.getRemoteFolderUserObject()).get(0);
        assertEquals("A", stored.getTitle());
        assertEquals(2, stored.getVersionsCount());

        ByteArrayOutputStream downloaded = new ByteArrayOutputStream();
        AtomicInteger ends = new AtomicInteger();
        onEdt(() -> {
            // Version 0 is the first upload, so its bytes must match first exactly.
            model.getRemoteStorageSwingExecutor().downloadVersion(uploaded.getVersions().get(0), new ICallBackableWithError<byte[]>() {
                @Override
                public void callBack(byte[] bytes) {
                    // Null bytes mark the end of the download; any other call delivers a chunk,
                    // appended in arrival order.
                    if (bytes == null) {
                        ends.incrementAndGet();
                    } else {
                        downloaded.write(bytes, 0, bytes.length);
                    }
                }

                // Errors are not recorded, so a failed download shows up as the wait for the end
                // marker timing out.
                @Override
                public void handleException(Throwable exception) {
                }
            });
            return null;
        });
        // Exactly one end marker is expected before the bytes are compared.
        waitFor(() -> ends.get() == 1);
        assertArrayEquals(first, downloaded.toByteArray());
    }

    @Test
    void keyIsCreatedAndItsFileAttachedByHash() throws Exception {
        launch();
        RemoteFolder strategies = topFolder("Strategies").getRemoteFolderUserObject();
        // Folder and file are created straight on the server, bypassing the model.
        RemoteFolder mine = server.createNewFolder("Mine", "", strategies);
        RemoteFileHeader header = new RemoteFileHeader();
        header.setName("B.jfx");
        header.setTitle("B");
        RemoteFileHeader file = server.createNewRemoteFile(mine, header, new java.io.ByteArrayInputStream(new byte[] {1, 2}));

        RemoteStorageKey key = new RemoteStorageKey();
        key.setName("friends");
        AtomicReference<RemoteStorageKey> created = new AtomicReference<>();
        onEdt(() -> {
            // The executor hands back the created key through the callback, and its hash is what
            // submitKey takes.
            model.getRemoteStorageSwingExecutor().createNewKey(key, file, created::set);
            return null;
        });
        waitFor(() -> created.get() != null);
        assertEquals(32, created.get().getHash().length());

        onEdt(() -> {
            // The keyed file is expected as a file header directly under the Strategies node; the
            // filter below skips folders such as Mine and picks the first file header.
            model.submitKey(created.get().getHash());
            return null;
        });
        RemoteFileTreeNode strategiesNode = topFolder("Strategies");
        // The children may not be loaded yet, hence the null check before streaming them.
        waitFor(() -> strategiesNode.getChildrenAsUserObjects() != null
                && strategiesNode.getChildrenAsUserObjects().stream().anyMatch(f -> f instanceof RemoteFileHeader));
        RemoteFileHeader attached = (RemoteFileHeader) strategiesNode.getChildrenAsUserObjects().stream()
                .filter(f -> f instanceof RemoteFileHeader).findFirst().get();
        assertEquals("B", attached.getTitle());
        // A file reached through a key is read-only, and the server now lists exactly one keyed
        // file header.
        assertTrue(attached.isReadOnly());
        assertEquals(1, server.loadKeyedFileHeaders(null, null).size());
    }

    @Test
    void lazyTreeLoadsAFoldersChildren() throws Exception {
        server = new StorageServer(folder.toFile(), "user");
        // Before any view exists, the first child of the first root entry is taken as Strategies,
        // and two folders are created in it.
        RemoteFolder strategies = (RemoteFolder) server.loadChildren((RemoteFolder) server.loadChildren(null).get(0)).get(0);
        server.createNewFolder("One", "", strategies);
        server.createNewFolder("Two", "", strategies);
        // launch opens a new server over the same folder, so the view sees the two folders created
        // above.
        launch();
        RemoteFileTreeNode strategiesNode = topFolder("Strategies");
        // The folder's children are not loaded until it is expanded.
        assertFalse(onEdt(strategiesNode::areChildrenLoaded));
        onEdt(() -> {
            model.getTreeBusinessPanel().getTree().expandNode(strategiesNode);
            return null;
        });
        waitFor(() -> strategiesNode.getChildren().length == 2);
        // Both folders come back, in the order One, Two.
        assertEquals(List.of("One", "Two"), List.of(strategiesNode.getChildren()[0].getName(), strategiesNode.getChildren()[1].getName()));
    }

    @Test
    void aCallbackForAnAlreadyExpandedFolderRunsOnce() throws Exception {
        server = new StorageServer(folder.toFile(), "user");
        RemoteFolder strategies = (RemoteFolder) server.loadChildren((RemoteFolder) server.loadChildren(null).get(0)).get(0);
        server.createNewFolder("One", "", strategies);
        launch();
        RemoteFileTreeNode strategiesNode = topFolder("Strategies");
        RemoteFileExplorerTree tree = model.getTreeBusinessPanel().getTree();
        onEdt(() -> {
            tree.expandNode(strategiesNode);
            return null;
        });
        // Wait for both the load and the expansion, so the callback below targets a folder that is
        // already open.
        waitFor(() -> strategiesNode.getChildren().length == 1 && tree.isExpanded(strategiesNode));
        AtomicInteger calls = new AtomicInteger();
        onEdt(() -> {
            // For an already expanded folder the callback runs before onEdt returns, so the count
            // is checked at once with no wait.
            model.getTreeBusinessPanel().expandTreeNode(RemoteFolderContentType.STRATEGIES, node -> calls.incrementAndGet());
            return null;
        });
        assertEquals(1, calls.get());

        // A later load of the folder does not call it again.
        onEdt(() -> {
            // resetNode followed by expandNode forces a fresh load of the same folder, which is
            // awaited before the count is checked again.
            tree.resetNode(strategiesNode);
            tree.expandNode(strategiesNode);
            return null;
        });
        waitFor(() -> strategiesNode.getChildren().length == 1);
        assertEquals(1, calls.get());
    }

    @Test
    void headersFollowTheirColumnsMovedBeforeTheLocaleChanges() throws Exception {
        // The table is built alone, with a fresh model and no server.
        RemoteKeyTable table = onEdt(() -> new RemoteKeyTable(new RemoteKeyTableModel()));
        onEdt(() -> {
            // Moving view column 1 to position 3 shifts columns 2 and 3 left. View 1 then shows
            // model column 2, view 2 shows model column 3 and view 3 shows model column 1, so
            // headers must be set through this mapping. This needs at least four columns.
            table.moveColumn(1, 3);
            table.localize();
            return null;
        });
        // Each view column's header must equal the model's name for the column it maps to.
        for (int i = 0; i < table.getColumnCount(); i++) {
            assertEquals(table.getModel().getColumnName(table.convertColumnIndexToModel(i)),
                    table.getColumnModel().getColumn(i).getHeaderValue());
        }
    }

    @Test
    void errorsTheCodeChecks() throws Exception {
        // An empty title and a description over 2000 characters are refused by the dialog.
        SwingUtilities.invokeLater(() -> new TitleDescriptionEditDialog(null, "New folder"));
        // Creation was queued with invokeLater, so this thread polls the open windows until the
        // dialog titled New folder is showing.
        JDialog dialog = waitForWindow(JDialog.class, "New folder");
        // Pressing OK with the name field still empty must raise the error dialog read next.
        click(dialog, "OK");
        assertEquals("The name is empty.", errorMessage());
        onEdt(() -> {
            find(dialog, JTextField.class).setText("Mine");
            // 2001 characters is one past the 2000 limit the message names.
            find(dialog, JTextArea.class).setText("d".repeat(2001));
            return null;
        });
        click(dialog, "OK");
        assertEquals("Description is longer than 2000 characters.", errorMessage());
        // After two refused attempts the dialog has no selected item.
        assertNull(onEdt(((TitleDescriptionEditDialog) dialog)::getSelectedItem));
        onEdt(() -> {
            dialog.dispose();
            return null;
        });

        // The server refuses an empty name too, and the executor shows its message.
        server = new StorageServer(folder.toFile(), "user");
        RemoteFolder strategies = (RemoteFolder) server.loadChildren((RemoteFolder) server.loadChildren(null).get(0)).get(0);
        // An executor built on its own over the server, with an empty progress listener; its error
        // comes back as a message dialog.
        RemoteStorageSwingExecutor executor = new RemoteStorageSwingExecutor(noProgress(), server, null, null);
        onEdt(() -> {
            // A name of one space counts as empty and gives the same message the dialog uses.
            executor.createNewFolder(strategies, new NameDescription(" ", ""), param -> { });
            return null;
        });
        assertEquals("The name is empty.", errorMessage());

        // A disabled storage answers each call with its message; the callback never runs.
        RemoteStorageSwingExecutor disabled = new RemoteStorageSwingExecutor(noProgress(),
                new DisabledRemoteStorageManager("The storage is off", null), null, null);
        AtomicReference<List<AbstractRemoteFile>> children = new AtomicReference<>();
        onEdt(() -> {
            // The cast fixes the method reference's target type to ICallBackable.
            disabled.loadChildren(strategies, (ICallBackable<List<AbstractRemoteFile>>) children::set);
            return null;
        });
        assertEquals("The storage is off", errorMessage());
        assertNull(children.get());
    }

    /**
     * Both callbacks are empty, since these executors need a listener but the tests do not watch
     * loading.
     */
    private static ILazyLoadingProgressListener noProgress() {
        return new ILazyLoadingProgressListener() {
            @Override
            public void loadingStarted() {
            }

            @Override
            public void loadingFinished() {
            }
        };
    }

    /**
     * Searches on the event thread and returns null when no top-level folder has the name, so
     * waitFor can use it as a condition. Checked exceptions are rethrown unchecked so the method
     * fits inside lambdas.
     */
    private RemoteFileTreeNode topFolder(String name) {
        try {
            return onEdt(() -> {
                for (RemoteFileTreeNode node : model.getTreeBusinessPanel().getTree().getModel().getRoot().getChildren()) {
                    if (node.getName().equals(name)) {
                        return node;
                    }
                }
                return null;
            });
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static <T> T onEdt(Callable<T> call) throws Exception {
        // invokeAndWait cannot be called from the event thread itself, so calls already there run
        // directly.
        if (SwingUtilities.isEventDispatchThread()) {
            return call.call();
        }
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        // The call's exception is caught on the event thread and rethrown below on the caller's
        // thread; the result comes back through a holder.
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(call.call());
            } catch (Exception e) {
                failure.set(e);
            }
        });
        if (failure.get() != null) {
            throw failure.get();
        }
        return result.get();
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        // Checks every 50 ms for at most 10 seconds, so about 200 checks, each on the event
        // thread; running out fails the test with an AssertionError.
        long end = System.currentTimeMillis() + 10_000;
        while (!onEdt(condition::getAsBoolean)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out");
            }
            Thread.sleep(50);
        }
    }

    private static <W extends Window> W waitForWindow(Class<W> type, String title) throws Exception {
        AtomicReference<W> found = new AtomicReference<>();
        waitFor(() -> {
            for (Window window : Window.getWindows()) {
                // The cast to Dialog assumes the requested type is a dialog, as JDialog is; if
                // several windows match, the last one seen is kept.
                if (type.isInstance(window) && window.isShowing() && title.equals(((java.awt.Dialog) window).getTitle())) {
                    found.set(type.cast(window));
                }
            }
            return found.get() != null;
        });
        return found.get();
    }

    /**
     * Waits for the error dialog, closes it and gives its message.
     */
    private static String errorMessage() throws Exception {
        JDialog error = waitForWindow(JDialog.class, "Error");
        String message = onEdt(() -> String.valueOf(find(error, JOptionPane.class).getMessage()));
        onEdt(() -> {
            error.dispose();
            return null;
        });
        // Waiting until it is gone keeps a later lookup of an Error window from finding this
        // closed one.
        waitFor(() -> !error.isShowing());
        return message;
    }

    private static void click(Container container, String text) throws Exception {
        // Queued with invokeLater, so this thread is not held while the button's actions run. Only
        // the first button with the text is clicked, and nothing happens if none matches.
        SwingUtilities.invokeLater(() -> {
            for (AbstractButton button : findAll(container, AbstractButton.class)) {
                if (text.equals(button.getText())) {
                    button.doClick();
                    return;
                }
            }
        });
    }

    private static <T extends Component> T find(Container container, Class<T> type) {
        // First match in depth-first order; fails with an index error when there is none.
        return findAll(container, type).get(0);
    }

    private static <T extends Component> List<T> findAll(Container container, Class<T> type) {
        List<T> result = new java.util.ArrayList<>();
        // Depth-first: a child that matches and is itself a container is both kept and searched.
        for (Component child : container.getComponents()) {
            if (type.isInstance(child)) {
                result.add(type.cast(child));
            }
            if (child instanceof Container) {
                result.addAll(findAll((Container) child, type));
            }
        }
        return result;
    }
}
