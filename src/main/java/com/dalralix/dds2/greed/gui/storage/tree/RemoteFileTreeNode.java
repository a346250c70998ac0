/*
 * Lazily loaded tree node wrapping a remote folder, file or version. When asked, loadChildren
 * calls performChildrenLoad to fetch the entries from the storage manager and records folder and
 * file counts on this folder. It returns child nodes only for folders whose content type is
 * accepted. The fetched list is kept for id lookups, and childrenLoaded, which reset clears, tells
 * the lazy tree whether a load is still needed.
 */
package com.dalralix.dds2.greed.gui.storage.tree;

import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.remotestorage.data.AbstractRemoteFile;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFileHeader;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFolder;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFolderContentType;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteVersion;
import com.dalralix.charts.data.datacache.storage.IRemoteStorageManager;
import com.dalralix.dds2.greed.gui.component.lazytree.LazyLoadingTreeNode;
import com.dalralix.dds2.greed.gui.storage.utils.JStoreSettings;
import com.dalralix.dds2.greed.gui.storage.utils.JStoreValidation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoteFileTreeNode extends LazyLoadingTreeNode implements IRemoteFileTreeNode {

	protected static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	static {
		DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT 0"));
	}
	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = LoggerFactory.getLogger(RemoteFileTreeNode.class);

	/**
	 * Set after every load attempt, even a failed one, by setChildrenAsUserObjects, and for nodes
	 * that cannot have children. Only reset clears it.
	 */
	private boolean childrenLoaded = false;
	protected final IRemoteStorageManager remoteStorageManager;
	protected final RemoteFolderContentType remoteFolderAcceptedContentType;
	/**
	 * Raw entries from the last load, including files and filtered-out folders. It stays null
	 * until a load or a set.
	 */
	private List<AbstractRemoteFile> childrens;
	private final JStoreSettings jstoreSettings;

	public RemoteFileTreeNode(AbstractRemoteFile userObject, IRemoteStorageManager remoteStorageManager, RemoteFolderContentType remoteFolderAcceptedContentType, JStoreSettings jstoreSettings) {
		this(userObject, remoteStorageManager, null, remoteFolderAcceptedContentType, jstoreSettings);
	}

	public RemoteFileTreeNode(AbstractRemoteFile userObject, IRemoteStorageManager remoteStorageManager, DefaultTreeModel model,
			RemoteFolderContentType remoteFolderAcceptedContentType, JStoreSettings jstoreSettings) {

		super(userObject, model);
		this.remoteStorageManager = remoteStorageManager;
		this.remoteFolderAcceptedContentType = remoteFolderAcceptedContentType;
		this.jstoreSettings = jstoreSettings;
	}

	public DefaultMutableTreeNode[] loadChildren(DefaultTreeModel model) {

		RemoteFileTreeNode[] childrenNodes = null;
		try {
			try {
				childrens = performChildrenLoad();
			} catch (Exception e) {
				// A failed load leaves an empty list, so counting still runs and the node ends up
				// loaded with no children. The error is logged only when the validation helper has
				// not already shown it to the user.
				childrens = new ArrayList<AbstractRemoteFile>();
				
				boolean showed = JStoreValidation.checkAndShowCommunityAccountLinkAbsence(null, e, jstoreSettings);
				if (!showed) {
					LOGGER.error(e.getLocalizedMessage());
				}
			}

			// The counts include every folder and file, even folders that the content type filter
			// skips below, so they reflect the full remote listing.
			int subfoldersCount = 0;
			int subfilesCount = 0;

			List<AbstractRemoteFile> childFolders = new ArrayList<AbstractRemoteFile>();
			for (AbstractRemoteFile remoteFile : childrens) {
				if (remoteFile instanceof RemoteFolder) {
					subfoldersCount++;
					RemoteFolder remoteFolder = (RemoteFolder) remoteFile;
					// A folder is skipped only when its own type and the accepted type are both
					// known and differ. A null on either side lets it through. Example: with
					// accepted type A, folders typed A, B and null keep A and null.
					if (remoteFolder.getContentType() != null && remoteFolderAcceptedContentType != null && !remoteFolderAcceptedContentType.equals(remoteFolder.getContentType())) {
						continue;
					}

					childFolders.add(remoteFile);
				} else if (remoteFile instanceof RemoteFileHeader) {
					subfilesCount++;
				}

			}

			if (getUserObject() instanceof RemoteFolder) {
				((RemoteFolder) getUserObject()).setSubfoldersCount(subfoldersCount);
				((RemoteFolder) getUserObject()).setSubfilesCount(subfilesCount);
			}

			// Only folders become child nodes. Files and versions are counted but remain only in
			// childrens.
			childrenNodes = new RemoteFileTreeNode[childFolders.size()];
			for (int i = 0; i < childrenNodes.length; i++) {
				AbstractRemoteFile cfgFile = childFolders.get(i);
				childrenNodes[i] = new RemoteFileTreeNode(cfgFile, remoteStorageManager, getModel(), remoteFolderAcceptedContentType, jstoreSettings);
			}

		} finally {
			// Placed in finally so the flag is set even if counting or building the nodes throws.
			this.childrenLoaded = true;
		}
		return childrenNodes;
	}

	protected List<AbstractRemoteFile> performChildrenLoad() throws DataCacheException {
		List<AbstractRemoteFile> result;

		// A folder's children are its entries and a file's children are its versions. Any other
		// object has none.
		if (isFolder()) {
			result = remoteStorageManager.loadChildren((RemoteFolder) getUserObject());
		} else if (isFile()) {
			List<RemoteVersion> versions = remoteStorageManager.loadVersions((RemoteFileHeader) getUserObject());
			result = new ArrayList<AbstractRemoteFile>();
			result.addAll(versions);
		} else {
			result = new ArrayList<AbstractRemoteFile>();
		}

		setUpParentUserObject(getUserObject(), result);

		return result;
	}

	public String toString() {
		return getName();
	}

	@Override
	public AbstractRemoteFile getUserObject() {
		return (AbstractRemoteFile) userObject;
	}

	@Override
	public boolean areChildrenLoaded() {
		// A node that cannot have children counts as loaded, with an empty list, so it never needs
		// a fetch.
		if (!getAllowsChildren()) {
			childrenLoaded = true;
			if (childrens == null) {
				childrens = new ArrayList<AbstractRemoteFile>();
			}
		}

		if (isFolder()) {
			// A folder whose child count is negative is also reported as loaded, without any
			// fetch.
			return childrenLoaded || getRemoteFolderUserObject().getChildrenCount() < 0;
		} else {
			return childrenLoaded;
		}
	}

	@Override
	public void reset() {
		super.reset();
		childrenLoaded = false;
	}

	@Override
	public boolean getAllowsChildren() {
		boolean superAllowsChildren = super.getAllowsChildren();
		if (!superAllowsChildren) {
			return false;
		}

		// calculate this only if the super class allows children
		return isFolder() && getRemoteFolderUserObject().getChildrenCount() > 0;
	}

	public boolean isFolder() {
		return getUserObject() instanceof RemoteFolder;
	}

	public boolean isFile() {
		return getUserObject() instanceof RemoteFileHeader;
	}

	public boolean isVersion() {
		return getUserObject() instanceof RemoteVersion;
	}

	public RemoteVersion getRemoteVersion() {
		return (RemoteVersion) userObject;
	}

	public RemoteFileHeader getRemoteFileUserObject() {
		return (RemoteFileHeader) userObject;
	}

	public RemoteFolder getRemoteFolderUserObject() {
		return (RemoteFolder) userObject;
	}

	@Override
	public List<AbstractRemoteFile> getChildrenAsUserObjects() {
		return childrens;
	}

	/**
	 * Supplies the children from outside and marks them loaded, so areChildrenLoaded reports true.
	 */
	public void setChildrenAsUserObjects(List<AbstractRemoteFile> children) {
		childrens = children;
		childrenLoaded = true;
	}

	public String getName() {
		return getUserObject().getName();
	}

	public boolean isCurrentUserNode() {
		boolean result = isFolder() && getRemoteFolderUserObject().isBelongsToCurrentUser();
		return result;
	}

	@Override
	public void setUpParentUserObject(AbstractRemoteFile parent, List<AbstractRemoteFile> children) {
		for (AbstractRemoteFile child : children) {
			child.setParent(parent);
		}

	}

	@Override
	public RemoteFileTreeNode getParent() {
		return (RemoteFileTreeNode) super.getParent();
	}

	public RemoteFileTreeNode[] getChildren() {
		// If any child is not a RemoteFileTreeNode, the result is an empty array rather than a
		// partial one.
		RemoteFileTreeNode[] children = new RemoteFileTreeNode[getChildCount()];
		for (int i = 0; i < getChildCount(); i++) {
			TreeNode child = getChildAt(i);
			if (!(child instanceof RemoteFileTreeNode)) {
				return new RemoteFileTreeNode[0];
			}
			children[i] = (RemoteFileTreeNode) child;
		}
		return children;
	}

	public RemoteFolderContentType getRemoteFolderAcceptedContentType() {
		return remoteFolderAcceptedContentType;
	}

	public boolean containsChildUserObjectId(Long id) {
		AbstractRemoteFile child = getChildUserObjectById(id);
		return child != null;
	}

	public AbstractRemoteFile getChildUserObjectById(Long id) {
		// Searches the raw entries, so files and filtered-out folders are found too. It returns
		// null before any load.
		if (childrens == null) {
			return null;
		}
		for (AbstractRemoteFile child : childrens) {
			if (child.getId().equals(id)) {
				return child;
			}
		}
		return null;
	}

	public JStoreSettings getJStoreSettings() {
		return jstoreSettings;
	}

}
