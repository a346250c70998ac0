/*
 * Holds the rows of the remote file table. They are either a tree node's children in reversed
 * alphabetical order, or appended file versions. The children list is also returned as the
 * unfiltered data, so it has to stay in step with the shown rows after each showChildren call. The
 * last node passed to showChildren is kept so callers can ask which folder is on display.
 */
package com.dalralix.dds2.greed.gui.storage.table;

import com.dalralix.charts.data.datacache.remotestorage.data.AbstractRemoteFile;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFileHeader;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteVersion;
import com.dalralix.charts.data.datacache.storage.RemoteStorageUtils;
import com.dalralix.dds2.greed.gui.storage.tree.RemoteFileTreeNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Table-model for {@link RemoteAbstractFileTable}.
 */
public class RemoteAbstractFileTableModel extends
        AbstractRemoteStorageTableModel<RemoteAbstractFileColumnBean, AbstractRemoteFile> {
    private static final long serialVersionUID = 1L;
    /**
     * This is the same list object that getNotFilteredData returns, so clearing or refilling it
     * changes what callers see as the unfiltered data.
     */
    private List<AbstractRemoteFile> children = new ArrayList<AbstractRemoteFile>();
    private RemoteFileTreeNode lastSelectedNode;

    public RemoteAbstractFileTableModel() {
        super(RemoteAbstractFileColumnBean.class, AbstractRemoteFile.class);
    }
  
    public void showChildren(RemoteFileTreeNode node) {
        // The local list is emptied before the node is checked, so a node with no children leaves
        // both the list and the model rows empty.
        children.clear();

        lastSelectedNode = node;
        clear();
        // A null child list counts as empty. The node is still remembered as the last one
        // selected.
        if (node.getChildrenAsUserObjects() == null) {
            return;
        }
        children.addAll(node.getChildrenAsUserObjects());

        // Sorting and then reversing gives the inverse of the default alphabetical order.
        RemoteStorageUtils.defaultAlphabeticalSort(children);
        Collections.reverse(children);

        addAll(children);
    }
    
    
    /**
     * This appends the file's versions without clearing rows first and without touching children
     * or lastSelectedNode.
     */
    public void showVersions(RemoteFileTreeNode node) {
        // Only file nodes have versions, so any other node is rejected.
        if (!node.isFile()) {
            throw new IllegalArgumentException("Must be file header node");
        }

        RemoteFileHeader remoteFileHeader = node.getRemoteFileUserObject();

        List<RemoteVersion> versions = remoteFileHeader.getVersions();
        addAll(versions);
    }
    
    public <T extends AbstractRemoteFile> void addAllWithRevers(List<T> items){
    	addAllWithRevers(items.toArray(new AbstractRemoteFile[items.size()]));
    }
    
    /**
     * This copies into a new array in reverse order. For example, [a, b, c] gives
     * reversed[0]=items[2]=c, then b, then a. The input array is left unchanged.
     */
    public <T extends AbstractRemoteFile> void addAllWithRevers(T[] items) {
        AbstractRemoteFile[] reversed = new AbstractRemoteFile[items.length];
        for (int i = 0; i < items.length; i++) {
        	reversed[i] = items[items.length - i - 1];
        }
        addAll(reversed);
    }

    @Override
    public List<AbstractRemoteFile> getNotFilteredData() {
        return children;
    }
    
    public RemoteFileTreeNode getLastSelectedNode(){
    	return lastSelectedNode;
    }
}
