/*
 * Loads tree children lazily: when a LazyLoadingTreeNode is about to expand, its children are
 * cleared, a placeholder node is shown, and the node's loadChildren runs on a Swing worker. On
 * completion the returned nodes are installed, or the node is marked childless, and then the
 * progress listener and the registered LazyLoadingListeners are told. The worker comes from a
 * replaceable factory, and the default one completes with no result when the load fails.
 */
package com.dalralix.dds2.greed.gui.component.lazytree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingWorker;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LazyLoadingTreeController implements TreeWillExpandListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(LazyLoadingTreeController.class);

    /**
     * Created on first use by getWorkerFactory unless set beforehand; replacing it affects only
     * workers made afterwards.
     */
    private SwingWorkerFactory<MutableTreeNode[], ?> workerFactory;
    private final List<LazyLoadingListener> lazyLoadingListeners;
    private final ILazyLoadingProgressListener storageProgressListener;
    private final DefaultTreeModel model;

    public LazyLoadingTreeController(DefaultTreeModel model, ILazyLoadingProgressListener storageProgressListener) {
        this.model = model;
        this.storageProgressListener = storageProgressListener;
        this.lazyLoadingListeners = new ArrayList<LazyLoadingListener>();
    }

    public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {
        // do nothing
    }

    /**
     * Expand node when user explicitly pressed on collapsed node
     */
    public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {
        TreePath path = event.getPath();

        Object lastPathComponent = path.getLastPathComponent();
        // Nodes of other types expand normally, and this method never vetoes an expansion.
        if (lastPathComponent instanceof LazyLoadingTreeNode) {
            LazyLoadingTreeNode lazyNode = (LazyLoadingTreeNode) lastPathComponent;
            expandNode(lazyNode, model);
        }
    }

    public void expandNode(LazyLoadingTreeNode node, final DefaultTreeModel model) {
        // Nodes that are already loaded expand with their existing children and start no worker.
        if (node.areChildrenLoaded()) {
            return;
        }

        // add loading node
        MutableTreeNode loadingNode = createLoadingNode();

        // Existing children are cleared first so the placeholder is the only child while loading.
        removeAllChildren(model, node);
        model.insertNodeInto(loadingNode, node, 0);

        // execute long running task in swing worker
        SwingWorker<MutableTreeNode[], ?> worker = createSwingWorker(node);
        // Started is reported before execute, so it comes before the matching finished call made
        // from done.
        storageProgressListener.loadingStarted();
        worker.execute();
    }

    protected MutableTreeNode createLoadingNode() {
        return new DefaultMutableTreeNode("Loading ...", false);
    }

    protected IWorker<MutableTreeNode[]> getWorkerInterface(final LazyLoadingTreeNode node) {
        return new IWorker<MutableTreeNode[]>() {
            public void done(MutableTreeNode[] nodes) {
                // A null array and an empty array both count as no children; for example, length 0
                // gives hasChildren false.
                boolean hasChildren = nodes != null && nodes.length > 0;

                if (!hasChildren) {
                    // Removes the loading placeholder so that a childless node shows nothing.
                    removeAllChildren(model, node);
                }

                node.setAllowsChildren(hasChildren);
                if (hasChildren) {
                    node.setChildren(nodes);
                }

                storageProgressListener.loadingFinished();

                // Listeners get the raw array, which is null after a failed load under the default
                // factory.
                fireChildrenLoaded(node, nodes);

            }

            // The default factory calls this from the worker's doInBackground, so loadChildren
            // runs off the event dispatch thread.
            public MutableTreeNode[] doInBackground() {
                return node.loadChildren(model);
            }
        };
    }

    /**
     * Always removes index 0 because each removal shifts the rest down, and the count is read once
     * beforehand; for example, three children means three removals of child 0.
     */
    private void removeAllChildren(DefaultTreeModel model, MutableTreeNode fromNode) {
        int children = model.getChildCount(fromNode);
        for (int i = 0; i < children; i++) {
            model.removeNodeFromParent((MutableTreeNode) model.getChild(fromNode, 0));
        }
    }

    /**
     * Walks parent links from the node up to the root, then reverses the list so the path starts
     * at the root.
     */
    public TreePath getPath(TreeNode node) {
        List<TreeNode> list = new ArrayList<TreeNode>();

        // Add all nodes to list
        while (node != null) {
            list.add(node);
            node = node.getParent();
        }

        Collections.reverse(list);

        // Convert list of nodes to TreePath
        return new TreePath(list.toArray());
    }

    protected SwingWorker<MutableTreeNode[], ?> createSwingWorker(final LazyLoadingTreeNode node) {
        return getWorkerFactory().getInstance(getWorkerInterface(node));
    }

    public SwingWorkerFactory<MutableTreeNode[], ?> getWorkerFactory() {
        if (workerFactory == null) {
            workerFactory = new SwingWorkerFactory<MutableTreeNode[], Object>() {
                public SwingWorker<MutableTreeNode[], Object> getInstance(final IWorker<MutableTreeNode[]> worker) {
                    SwingWorker<MutableTreeNode[], Object> myWorker = new SwingWorker<MutableTreeNode[], Object>() {
                        @Override
                        protected void done() {
                            // Stays null when get throws, including on cancellation, so done
                            // treats a failed or cancelled load like one with no children.
                            MutableTreeNode[] result = null;
                            try {
                                // get rethrows a failure from the background load. It is
                                // logged here, and worker.done is then called with no result.
                                result = get();
                            } catch (Exception e) {
                                LOGGER.error(e.getLocalizedMessage(), e);
                            }
                            // SwingWorker calls done on the event dispatch thread, so the tree
                            // model changes in worker.done happen there.
                            worker.done(result);
                        }

                        protected MutableTreeNode[] doInBackground() throws Exception {
                            return worker.doInBackground();
                        }
                    };
                    return myWorker;
                }
            };
        }
        return workerFactory;
    }

    public void setWorkerFactory(SwingWorkerFactory<MutableTreeNode[], ?> workerFactory) {
        this.workerFactory = workerFactory;
    }

    public void addLazyLoadingListener(LazyLoadingListener l) {
        this.lazyLoadingListeners.add(l);
    }

    public boolean removeLazyLoadingListener(LazyLoadingListener l) {
        return this.lazyLoadingListeners.remove(l);
    }

    public void fireChildrenLoaded(LazyLoadingTreeNode targetNode, MutableTreeNode[] newChildren) {
        // Iterates over a copy so a listener may add or remove listeners during notification
        // without a concurrent modification error.
        List<LazyLoadingListener> listenersCopy = new ArrayList<LazyLoadingListener>(lazyLoadingListeners);
        for (LazyLoadingListener l : listenersCopy) {
            l.childrenLoaded(targetNode, newChildren);
        }
    }

}
