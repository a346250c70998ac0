package com.dalralix.dds2.greed.gui.storage.table.file;

import com.dalralix.charts.data.datacache.remotestorage.data.AbstractRemoteFile;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFileHeader;
import com.dalralix.dds2.greed.file.RemoteFileUtils;
import com.dalralix.dds2.greed.gui.storage.table.AbstractRemoteStorageTableModel;
import com.dalralix.dds2.greed.gui.storage.tree.RemoteFileTreeNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @param <ColumnBean>
 *            bean representing column (see {@link RemoteFileColumnBean})
 * @param <Info>
 *            object containing information about a remote file
 */
public abstract class AbstractRemoteFileTableModel<ColumnBean extends Enum<ColumnBean>, Info extends RemoteFileHeader>
        extends AbstractRemoteStorageTableModel<ColumnBean, Info> {

    private static final long serialVersionUID = 1L;

    private List<Info> children = new ArrayList<Info>();
    private RemoteFileTreeNode lastSelectedNode;

    private Class<Info> infoClass;

    /**
     * Creates new table model
     * 
     * @param columnBeanClass
     * @param infoClass
     */
    public AbstractRemoteFileTableModel(Class<ColumnBean> columnBeanClass, Class<Info> infoClass) {
        super(columnBeanClass, infoClass);
        this.infoClass = infoClass;
    }

    /**
     * Shows children of given node.
     * <p>
     * Replaces old existing {@link #children}
     * 
     * @param node
     */
    public void showChildren(RemoteFileTreeNode node) {
        // The old rows are dropped and the node is recorded before the null check, so a node
        // without children leaves an empty table that still remembers the node.
        children.clear();
        lastSelectedNode = node;
        clear();
        if (node.getChildrenAsUserObjects() == null) {
            return;
        }
        children.addAll(extractChildren(node));
        // Sorted and then reversed, so rows show in reverse of the default alphabetical order;
        // children keeps that order too, as the unfiltered data.
        RemoteFileUtils.defaultAlphabeticalSort(children);
        Collections.reverse(children);
        addAll(children);
    }

    /**
     * Extracts children of the desired children class from given node
     * 
     * @param node
     * @return children of the given node that are instances of the info class
     */
    protected List<Info> extractChildren(RemoteFileTreeNode node) {
        List<Info> children = new ArrayList<Info>();
        for (AbstractRemoteFile child : node.getChildrenAsUserObjects()) {
            // Only children whose runtime class is infoClass or a subclass of it are kept; other
            // kinds of remote files under the node are skipped.
            if (infoClass.isAssignableFrom(child.getClass())) {
                children.add(infoClass.cast(child));
            }
        }
        return children;
    }

    /**
     * Add all given {@link RemoteFileHeader}'s (remote files) to this table in reversed order
     * 
     * @param objects
     */
    public void addAllWithRevers(List<Info> objects) {
        // A correctly typed array is needed because a generic Info[] cannot be created directly;
        // toArray fills it when its length fits.
        Info[] infoArray = createRemoteFileHeaderArray(objects.size());

        addAllWithRevers(objects.toArray(infoArray));
    }

    /**
     * Add all given {@link RemoteFileHeader}'s (remote files) to this table in reversed order
     * 
     * @param objects
     */
    public void addAllWithRevers(Info[] objects) {

        Info[] reversedChildren = createRemoteFileHeaderArray(objects.length);
        for (int i = 0; i < objects.length; i++) {
            // Mirrors the index: for length 3, slot 0 takes element 2, slot 1 takes 1, slot 2
            // takes 0.
            reversedChildren[i] = objects[objects.length - i - 1];
        }

        addAll(reversedChildren);
    }

    /**
     * Creates an array typed to its element type with the given length
     * 
     * @param length
     * @return the new array
     */
    protected abstract Info[] createRemoteFileHeaderArray(int length);

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.dalralix.dds2.greed.gui.storage.table.AbstractRemoteStorageTableModel#getNotFilteredData()
     */
    @Override
    public List<Info> getNotFilteredData() {
        // Returns the live list, not a copy, and it is replaced on each showChildren call.
        return children;
    }

    /**
     * Gets value of {@link #lastSelectedNode}
     * 
     * @return the lastSelectedNode
     */
    public RemoteFileTreeNode getLastSelectedNode() {
        return lastSelectedNode;
    }

}
