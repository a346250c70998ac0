/*
 * Builds a Swing explorer for remote storage: a navigation toolbar on top, a tree beside a files
 * table that can widen into an advanced view with versions and keys tables, and a details panel
 * below. The constructor creates the fake root node, then builds the explorer model from each
 * business panel's table, hands that model back to every panel, and lays out the split panes.
 * Every business panel reports through one shared NavigationListener, which routes selection
 * changes, double clicks, filter text, refreshes and advanced-view toggles back into this view.
 * Subclasses supply the root name, the files business panel, the detail panels and the launch
 * step, and launch may run only once.
 */
package com.dalralix.dds2.greed.gui.storage.view;

import com.dalralix.charts.data.datacache.remotestorage.data.AbstractRemoteFile;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFileHeader;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFolder;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFolderContentType;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteVersion;
import com.dalralix.charts.data.datacache.remotestorage.data.key.RemoteStorageKey;
import com.dalralix.charts.data.datacache.storage.IJForexRemoteStorageManager;
import com.dalralix.charts.data.datacache.storage.IRemoteStorageManager;
import com.dalralix.dds2.greed.gui.component.lazytree.ILazyLoadingProgressListener;
import com.dalralix.dds2.greed.gui.storage.RemoteFilesExplorerModel;
import com.dalralix.dds2.greed.gui.storage.business.AbstractFilesBusinessPanel;
import com.dalralix.dds2.greed.gui.storage.business.BusinessComponent;
import com.dalralix.dds2.greed.gui.storage.business.KeyRules;
import com.dalralix.dds2.greed.gui.storage.business.KeysBusinessPanel;
import com.dalralix.dds2.greed.gui.storage.business.NavigationBusinessPanel;
import com.dalralix.dds2.greed.gui.storage.business.NavigationListener;
import com.dalralix.dds2.greed.gui.storage.business.TreeBusinessPanel;
import com.dalralix.dds2.greed.gui.storage.business.VersionsBusinessPanel;
import com.dalralix.dds2.greed.gui.storage.panel.AbstractRemoteFileDetailsPanel;
import com.dalralix.dds2.greed.gui.storage.panel.RemoteKeyDetailsPanel;
import com.dalralix.dds2.greed.gui.storage.panel.RemoteVersionDetailsPanel;
import com.dalralix.dds2.greed.gui.storage.table.file.AbstractRemoteFileTable;
import com.dalralix.dds2.greed.gui.storage.table.file.AbstractRemoteFileTableModel;
import com.dalralix.dds2.greed.gui.storage.tree.RemoteFileRootTreeNode;
import com.dalralix.dds2.greed.gui.storage.tree.RemoteFileTreeNode;
import com.dalralix.dds2.greed.gui.storage.utils.ICallBackable;
import com.dalralix.dds2.greed.gui.storage.utils.JStoreSettings;
import com.dalralix.ui.components.panel.CommonPanel;
import com.dalralix.ui.components.split.CommonSplitPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

/**
 * The view of remote file explorer: business logic and swing gui.
 * <br/>
 * <p>
 * By default contains of 2 regions:
 * <ul>
 * <li>basic view
 *  <ul>
 *  <li>toolbar sub-region (navigation business panel)</li>
 *  <li>center sub-region (tree business panel + files business panel + versions business panel)</li>
 *  </ul>
 * </li>
 * <li>details view</li>
 * </ul>
 * <p>
 * Sample configurations of components:
 * <pre>
 *  ----------------------------------------
 * |navigation toolbar|__________|          |
 * |______|___________|__________|____|____|
 * | tree |file table|       advanced view |
 * |      |__________|  details panel     |
 * |______|__________|____________________|
 * | details panel                        |
 * | (full view)                          |
 * |______________________________________|
 * <pre/>
 */
public abstract class AbstractRemoteFilesExplorerView //
		<COLUMN_BEAN extends Enum<COLUMN_BEAN>, INFO extends RemoteFileHeader,
                         TABLE_MODEL extends AbstractRemoteFileTableModel<COLUMN_BEAN, INFO>,
                         TABLE extends AbstractRemoteFileTable<COLUMN_BEAN, INFO, TABLE_MODEL>>
	extends CommonPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Fake root folder from createRoot, wrapped by rootNode as the top of the tree.
	 */
	private final RemoteFolder rootUserObject;
	
	/**
	 * Created lazily and shared by the explorer model and the tree panel; it drives the toolbar's
	 * loading indicator.
	 */
	private ILazyLoadingProgressListener storageProgressListener;
	/**
	 * Number of loads started but not yet finished; an AtomicLong keeps the count right if
	 * callbacks arrive from several threads.
	 */
	private AtomicLong storageLoadingsCount = new AtomicLong(0);
	
	/** Tree | version-files */
	private JSplitPane treeSplitPane;

	/** Top region | Details */
	private JSplitPane detailesSplitPane;
	
	/** Lays out details components */
	private CommonPanel fileDetailsPanel;

	/** model for current view  */
	private final RemoteFilesExplorerModel<COLUMN_BEAN, INFO, TABLE_MODEL> remoteFilesExplorerModel;
	
	/** helper for getting remote actions */
	protected final IRemoteStorageActionsController remoteStorageActionsController;

	/** indicates if this view has been already launched */
	private boolean launched;

	/** Versions-table | keys-table */
	private JSplitPane versionsKeysSplitPane;

	/** Holds either the files table or the advanced view */
	private CommonPanel versionsFilesPanel;
	/** Files-table | versions-keys */
	private JSplitPane advancedViewSplitPane;
	/** <code>true</code> if advancedView area enabled and visible */
	private boolean isAdvancedViewVisible;
	
	/** listeners of events: fire toolbar button or file table selection */
	private final List<RemoteFilesSelectionListener> remoteFilesSelectionListeners = //
		new Vector<RemoteFilesSelectionListener>();
	
	/**
	 * If <code>false</code> then the keys business area is hidden.
	 */
	protected final boolean fullAccess;

	/** divider locations are tuned only once */
	private boolean splitPaneTuned;
	/**
	 * Shared by the tree and navigation panels; assigned in the constructor before any business
	 * panel getter runs, since those getters pass it on.
	 */
	private final RemoteFileRootTreeNode rootNode;
	
	/** tree interaction logic and gui */
	private TreeBusinessPanel treeBusinessPanel;
	/** files table interaction logic and gui */
	protected AbstractFilesBusinessPanel<COLUMN_BEAN, INFO, TABLE_MODEL, TABLE> filesBusinessPanel;
	/** versions table interaction logic and gui */
	private VersionsBusinessPanel versionsBusinessPanel;
	/** keys table interaction logic and gui */
	private KeysBusinessPanel keysBusinessPanel;
	/** toolbar interaction logic and gui */
	private NavigationBusinessPanel navigationBusinessPanel;
	/** logic to listen toolbar events, requires files table interactions */  
	private NavigationListener navigationListener;

	/**
	 * @param remoteStorageManager remote storage
	 * @param jforexRemoteStorage remote storage by intermediary for jForex
	 * @param remoteStorageActionsController manages actions further after user interaction
	 */
	public AbstractRemoteFilesExplorerView(IRemoteStorageManager remoteStorageManager,
		                               IJForexRemoteStorageManager jforexRemoteStorage,
		                               IRemoteStorageActionsController remoteStorageActionsController, JStoreSettings jstoreSettings) {
		// Delegates with full access, so the keys area is shown.
		this(remoteStorageManager, jforexRemoteStorage, true, remoteStorageActionsController, jstoreSettings);
	}

	/**
	 * @param remoteStorageManager remote storage
	 * @param jforexRemoteStorage remote storage by intermediary for jForex
	 * @param fullAccess see constructor descriptions
	 * @param remoteStorageActionsController manages actions further after user interaction
	 */
	public AbstractRemoteFilesExplorerView(IRemoteStorageManager remoteStorageManager,
		                               IJForexRemoteStorageManager jforexRemoteStorage,
		                               boolean fullAccess, IRemoteStorageActionsController remoteStorageActionsController, JStoreSettings jstoreSettings) {
		// Delegates with no folder content type, so folders are not restricted by type.
		this(remoteStorageManager, jforexRemoteStorage, fullAccess, null, remoteStorageActionsController, jstoreSettings);
	}
	
	/**
	 * @param remoteStorageManager remote storage
	 * @param jforexRemoteStorage remote storage by intermediary for jForex
	 * @param fullAccess if <code>false</code> then the keys business area is hidden
	 * @param remoteFolderContentType if specified, only folders only of such type will be accessed
	 * @param remoteStorageActionsController manages actions further after user interaction
	 */
	public AbstractRemoteFilesExplorerView(IRemoteStorageManager remoteStorageManager,
		                               IJForexRemoteStorageManager jforexRemoteStorage, boolean fullAccess,
		                               RemoteFolderContentType remoteFolderContentType,
			   	               IRemoteStorageActionsController remoteStorageActionsController, JStoreSettings jstoreSettings) {
		// createRoot calls the abstract getRootName while the subclass is still unconstructed, so
		// that implementation must not read subclass instance fields; the same holds for
		// getFilesBusinessPanel, called further down.
		this.rootUserObject = createRoot(); 
		this.fullAccess = fullAccess;
		this.remoteStorageActionsController = remoteStorageActionsController;

		// The root node must exist before the model is built below, because the lazy getters for
		// the tree and navigation panels pass it to their constructors.
		rootNode = new RemoteFileRootTreeNode(rootUserObject, remoteStorageManager, 
				remoteFolderContentType, jstoreSettings);

		// create model for tree and table
		remoteFilesExplorerModel = //
			new RemoteFilesExplorerModel<COLUMN_BEAN, INFO, TABLE_MODEL>(getStorageProgressListener(),
				remoteStorageManager, jforexRemoteStorage, //
				getTreeBusinessPanel(), getFilesBusinessPanel().getTable(),
				getVersionsBusinessPanel().getTable(), getKeysBusinessPanel().getTable(),
				getNavigationBusinessPanel(), remoteStorageActionsController, jstoreSettings);

		// business panels need to know about model
		getTreeBusinessPanel().setRemoteFilesExplorerModel(remoteFilesExplorerModel);
		// The panels had to exist before the model, which takes their tables, so each panel
		// receives the model only now, through a setter.
		getFilesBusinessPanel().setRemoteFilesExplorerModel(remoteFilesExplorerModel);
		getVersionsBusinessPanel().setRemoteFilesExplorerModel(remoteFilesExplorerModel);
		getNavigationBusinessPanel().setRemoteFilesExplorerModel(remoteFilesExplorerModel);
		getKeysBusinessPanel().setRemoteFilesExplorerModel(remoteFilesExplorerModel);
		
		// Layout runs last, once every business panel has its model.
		init();
		this.launched = false;
	}
	
	/**
	 * Performs the actual launch of this view.
	 */
	protected abstract void doLaunch();
	/**
	 * @return name of the fake root folder of the tree.
	 */
	protected abstract String getRootName();

	/**
	 * Launches this view; may be called only once.
	 */
	public void launch() {
		// Rejects a second launch; the flag is set only after doLaunch returns, so a doLaunch that
		// throws leaves the view launchable again.
		if (launched) {
			throw new IllegalStateException("Already launched");
		}
		doLaunch();
		launched = true;
	}

	/**
	 * @return fake root folder of the tree.
	 */
	private RemoteFolder createRoot() {
		// Builds the folder shown at the top of the tree; it is created only in memory here.
		RemoteFolder root = new RemoteFolder();
		root.setCreated(System.currentTimeMillis());
		root.setName(getRootName());
		// A null id sets this root apart from stored folders: canUploadFile refuses any folder
		// whose id is null.
		root.setId(null);
		root.setOwnerId(0L);
		root.setSubfilesCount(1L);
		root.setSubfoldersCount(1L);
		root.setBelongsToCurrentUser(true);
		return root;
	}

	/** layout everything and attache the simplest listeners */
	private void init() {
		// The navigation toolbar goes north and the vertical details split fills the rest; the
		// inner split panes are created lazily through the getters called here.
		setLafPropertyBackground("CommonPanel.toolbar");
		setLayout(new BorderLayout());
		add(getNavigationBusinessPanel(), BorderLayout.NORTH);
		add(getDetailesSplitPane(), BorderLayout.CENTER);

		// set initial divider locations once, when the panel first gets a size
		addComponentListener(new ComponentAdapter() {

			@Override
			public void componentResized(ComponentEvent e) {
				final int height = getSize().height;
				final int filesPanelWidth = getFilesBusinessPanel().getSize().width;
				
				// Divider positions depend on real sizes, so they are set on the first resize
				// where both the whole view and the files panel have a nonzero size;
				// splitPaneTuned makes this happen once, so later resizes leave user-moved
				// dividers alone.
				if (filesPanelWidth > 0 && height > 0 && !splitPaneTuned) {
					splitPaneTuned = true;
					// Deferred with invokeLater so the divider moves after the current layout
					// pass; this runnable re-reads the height when it runs.
					SwingUtilities.invokeLater(new Runnable() {
						
						@Override
						public void run() {
							int desiredDetailesPanelHeight = 140;
							int panelHeigh = getSize().height;
							int dividerLocation;
							// Details get 140 pixels when the view is more than twice that tall,
							// otherwise a third of the height: at 500 the divider sits at 360, at
							// 240 it sits at 160.
							if (panelHeigh > 2 * desiredDetailesPanelHeight) {
								dividerLocation = panelHeigh - desiredDetailesPanelHeight;
							} else {
								dividerLocation = panelHeigh - panelHeigh / 3;
							}
							getDetailesSplitPane().setDividerLocation(dividerLocation);
						}
					});

					// Uses the width and height captured at resize time: a files panel 600 wide
					// and a view 450 tall put the files/advanced divider at 300 and the
					// versions/keys divider at 150.
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							// files and versions-keys split equally
							getAdvancedViewSplitPane().setDividerLocation(filesPanelWidth / 2);
							getVersionsKeysSplitPane().setDividerLocation(height / 3);
						}
					});

				}
			}
		});
	}

	/** Handles a selection change in one of the business components. */
	private void handleSelectionChange(BusinessComponent selector) {
		// Gathers the tree node, the single selected files-table row and possibly a key, adjusts
		// them by which component changed, then updates toolbar path, details panel, button states
		// and outside listeners in that order.
		AbstractRemoteFile selectedFile = null;
		RemoteFileTreeNode selectedNode = getTreeBusinessPanel().getTree().getFirstSelectedNode();
		// A files-table selection counts only when exactly one row is selected; a multi-row
		// selection yields null, which disables the version and key buttons below.
		selectedFile = getFilesBusinessPanel().getTable().getSelectedRowCount() == 1 //
				? getFilesBusinessPanel().getFirstSelected() : null;
		RemoteStorageKey selectedKey = null;
		
		// A tree selection replaces the file with the node's own object and empties all three
		// tables before the files table is refilled.
		if (BusinessComponent.TREE.equals(selector)) {
			getTreeBusinessPanel().getTree().setSelectionActive(true);
			// clear filter filds on source change
			// update model according to tree

			selectedFile = selectedNode != null ? selectedNode.getUserObject() : null;
			clearFilesVersionsKeys();

			// The files table is refilled only for a folder whose children are already loaded;
			// otherwise it stays empty. Search text and quick filter are reset so the new folder's
			// rows are not hidden by the old mask.
			if (selectedNode != null && selectedNode.isFolder() && selectedNode.areChildrenLoaded()) {
				getNavigationBusinessPanel().getTxtSearch().setText("");
				getFilesBusinessPanel().getModel().showChildren(selectedNode);
				getNavigationListener().applyFilter("");
			}
		} else if (BusinessComponent.NAVIGATOR.equals(selector)) {
			// A toolbar selection only moves the tree selection and returns at once, so the
			// details panel, buttons and listeners are not updated in this call.
			getTreeBusinessPanel().getTree().selectNode(getNavigationBusinessPanel().getSelectedNode());
			return;
		} else {
			// Any table selection marks the tree selection inactive.
			getTreeBusinessPanel().getTree().setSelectionActive(false);
			
			if (BusinessComponent.FILES_TABLE.equals(selector)) {
				getFilesBusinessPanel().getTable().setSelectionActive(true);
				// Versions and keys follow the files table only while the advanced view is shown;
				// a selected item that is neither a header nor null leaves them as they were.
				if (isAdvancedViewVisible) {
					if (selectedFile instanceof RemoteFileHeader) {
						showKeysVersions((RemoteFileHeader)selectedFile);
					} else if (selectedFile == null) {
						showKeysVersions(null);
					}					
				}
			} else if (BusinessComponent.VERSIONS_TABLE.equals(selector)) {
				
				// A selected version replaces the file, so the details and the upload and key
				// buttons then refer to that version.
				selectedFile = getVersionsBusinessPanel().getFirstSelected();
				if (selectedFile != null) {
					// The files-table selection is marked inactive and the keys selection cleared
					// only when a version is really selected.
					getFilesBusinessPanel().getTable().setSelectionActive(false);
					getKeysBusinessPanel().getTable().clearSelection();
				}
			} else if (BusinessComponent.KEYS_TABLE.equals(selector)) {
				
				// A selected key goes to the details panel ahead of any file; the versions
				// selection is cleared so only one of the two side tables shows a selection.
				selectedKey = getKeysBusinessPanel().getFirstSelected();
				if (selectedKey!=null) {
					getFilesBusinessPanel().getTable().setSelectionActive(false);
					getVersionsBusinessPanel().getTable().clearSelection();
				}
			} else {
				
				// Reached by any BusinessComponent not handled above.
				throw new IllegalArgumentException("Unsupported selector " + selector);
			}

		}
		// The toolbar shows the selected folder, or the parent of a selected file node; a file
		// node without a parent leaves the toolbar as it is.
		if (selectedNode != null && !BusinessComponent.NAVIGATOR.equals(selector)) {
			if (selectedNode.isFolder()) {
				getNavigationBusinessPanel().show(selectedNode);
			} else if (selectedNode.getParent() != null) {
				getNavigationBusinessPanel().show(selectedNode.getParent());
			}
		}

		updateDetailsPanel(selectedFile, selectedNode, selectedKey);
		
		// File upload depends only on the tree node, while version upload and key creation depend
		// on the chosen file or version.
		boolean canUploadFile = canUploadFile(selectedNode);
		boolean canUploadVersion = canUploadVersion(selectedFile);
		boolean canCreateNewKey = canCreateNewKey(selectedFile);

		getFilesBusinessPanel().getBtnUpload().setEnabled(canUploadFile);
		getVersionsBusinessPanel().getBtnUpload().setEnabled(canUploadVersion);
		getKeysBusinessPanel().getBtnAddKey().setEnabled(canCreateNewKey);

		// The tooltip names the file only when a key may be added to it; otherwise it uses the
		// generic text.
		if (canCreateNewKey && selectedFile != null) {
			getKeysBusinessPanel().getBtnAddKey().setToolTipKey("jstore.tool.tip.add.permission.to");
			getKeysBusinessPanel().getBtnAddKey().setToolTipParams(new Object[] {selectedFile.getName()});
		} else {
			getKeysBusinessPanel().getBtnAddKey().setToolTipKey("button.add.permission");
		}
		
		// Outside listeners are told last, after the view has finished updating.
		fireRemoteFilesSelectionChanged();
	}
	/**
	 * @param selectedFile
	 * @return <code>true</code> if management operation which could change keys could be performed
	 */
	private boolean canCreateNewKey(AbstractRemoteFile selectedFile) {
		// && binds tighter than ||, so each KeyRules check runs only for its own type; any other
		// type, including a folder or null, gives false.
		return (selectedFile instanceof RemoteFileHeader && KeyRules.canAddNewKey((RemoteFileHeader)selectedFile)
			|| selectedFile instanceof RemoteVersion && KeyRules.canAddNewKey((RemoteVersion)selectedFile));
	}

	/** clear table models */
	private void clearFilesVersionsKeys() {
		// Called on every tree selection change, so rows from the previous folder do not remain.
		getFilesBusinessPanel().getModel().clear();
		getVersionsBusinessPanel().getModel().clear();
		getKeysBusinessPanel().getModel().clear();
	}

	/**
	 * Versions and keys are shown for the same header; null empties both models without loading
	 * anything.
	 */
	private void showKeysVersions(RemoteFileHeader file) {
			showVersions(file);

			showKeys(file);
	}
	
	/** show details of the selected table ieam */
	private void updateDetailsPanel(AbstractRemoteFile selectedFile, RemoteFileTreeNode selectedNode, RemoteStorageKey selectedKey) {

		// A selected key wins over a file, and a file from the tables wins over the tree node;
		// with nothing selected the panel is left empty.
		JComponent detailsPanel = null;
		if (selectedKey != null) {
			detailsPanel = new RemoteKeyDetailsPanel(selectedKey);
		} else {
			AbstractRemoteFile fileForDetails = null;
			if (selectedFile != null) {
				// get from files
				fileForDetails = selectedFile;
			} else if (selectedNode != null) {
				// get from tree
				fileForDetails = selectedNode.getUserObject();
			}
			
			if (fileForDetails != null) {
				detailsPanel = createFileDetailsPanel(fileForDetails);
			}
		}
		// Old content is always removed first, so an empty selection clears the details area.
		getFileDetailsPanel().removeAll();
		if (detailsPanel!=null) {
			getFileDetailsPanel().add(detailsPanel, BorderLayout.CENTER);
		}
		
		// revalidate and repaint are required because the children of a visible container changed.
		getFileDetailsPanel().revalidate();
		getFileDetailsPanel().repaint();
	}


	private void showVersions(RemoteFileHeader remoteFileHeader) {
		// Shows whatever the header holds right away; when its versions were never loaded (null)
		// they are fetched through the model and redisplayed in the callback.
		getVersionsBusinessPanel().getModel().showVersions(remoteFileHeader);
		if (remoteFileHeader == null) {
			return;
		}
		if (remoteFileHeader.getVersions() == null) {
			remoteFilesExplorerModel.loadVersions(remoteFileHeader, new ICallBackable<RemoteFileHeader>() {

				@Override
				public void callBack(RemoteFileHeader param) {
					// Results that arrive after the advanced view was hidden are dropped, since
					// hiding clears the versions model.
					if (isAdvancedViewVisible) {
						getVersionsBusinessPanel().getModel().showVersions(param);
					}
				}
				
			});
		}
	}

	private void showKeys(RemoteFileHeader remoteFileHeader) {
		// Same pattern as showVersions, for keys: show at once, load when null, redisplay only
		// while the advanced view is visible.
		getKeysBusinessPanel().getModel().showKeys(remoteFileHeader);
		if (remoteFileHeader == null) {
			return;
		}
		if (remoteFileHeader.getKeys() == null) {
			remoteFilesExplorerModel.loadKeys(remoteFileHeader, new ICallBackable<RemoteFileHeader>() {

				@Override
				public void callBack(RemoteFileHeader param) {
					if (isAdvancedViewVisible) {
						getKeysBusinessPanel().getModel().showKeys(param);
					}
				}
				
			});
		}
	}
	private boolean canUploadVersion(AbstractRemoteFile selectedFile) {
		// Version upload needs edit rights on the header itself or on the selected version;
		// folders and null give false.
		boolean result = selectedFile instanceof RemoteFileHeader && KeyRules.canEdit((RemoteFileHeader)selectedFile) //
		|| selectedFile instanceof RemoteVersion && KeyRules.canEdit((RemoteVersion)selectedFile);
		return result;
	}

	private boolean canUploadFile(RemoteFileTreeNode node) {

		// Needs a folder node with a non-null id; the fake root from createRoot has a null id, so
		// a node holding it is refused.
		boolean result = node!=null
				&& node.getUserObject().getId()!=null
				&& node.isFolder();
		return result;
	}

	/**
	 * Picks the panel by runtime type: folders and headers go to the subclass factories, versions
	 * get a RemoteVersionDetailsPanel; any other type throws, and null returns null.
	 */
	protected AbstractRemoteFileDetailsPanel<?> createFileDetailsPanel(AbstractRemoteFile file) {
		AbstractRemoteFileDetailsPanel<?> panel;
		if (file == null) {
			return null;
		}
		if (file instanceof RemoteFolder) {
			
			panel = createFolderDetailsPanel((RemoteFolder)file);
		} else if (file instanceof RemoteFileHeader) {
			
			panel = createFileDetailsPanel((INFO)file);
		} else if (file instanceof RemoteVersion) {
			
			panel = new RemoteVersionDetailsPanel((RemoteVersion)file);
		} else {
			
			throw new IllegalArgumentException("Unsupported file type " + file);
		}
		// copyOnUI is called on each panel built here before it is returned.
		panel.copyOnUI();
		return panel;
	}
	
	private JSplitPane getTreeSplitPane() {
		if (treeSplitPane == null) {
			treeSplitPane = new CommonSplitPane(JSplitPane.HORIZONTAL_SPLIT);
			treeSplitPane.setLeftComponent(getTreeBusinessPanel());
			treeSplitPane.setRightComponent(getVersionsFilesPanel());
			// The tree starts 200 pixels wide to the left of the files area.
			treeSplitPane.setDividerLocation(200);
		}
		return treeSplitPane;
	}

	/** details panel */
	protected JComponent getFileDetailsPanel() {
		if (fileDetailsPanel == null) {
			fileDetailsPanel = new CommonPanel(new BorderLayout());
			fileDetailsPanel.setLafPropertyBackground("CommonPanel.toolbar");
			// The 90-pixel minimum height keeps the vertical divider from squeezing the details
			// area shut.
			fileDetailsPanel.setMinimumSize(new Dimension(10, 90));
		}
		return fileDetailsPanel;
	}
	
	/** update busy state of this model */
	private ILazyLoadingProgressListener getStorageProgressListener() {
		// Counts overlapping loads so the loading state ends only when the last one finishes: two
		// starts make 2, the first finish leaves 1 and keeps showing loading, the second reaches 0
		// and calls showReset.
		if (storageProgressListener==null) {
			storageProgressListener = new ILazyLoadingProgressListener() {
				
				@Override
				public void loadingStarted() {
					storageLoadingsCount.incrementAndGet();
					getNavigationBusinessPanel().showLoading();
				}
				
				@Override
				public void loadingFinished() {
					// Testing <= 0 rather than == 0 still resets the toolbar if finishes outnumber
					// starts.
					if (storageLoadingsCount.decrementAndGet() <=0) {
						getNavigationBusinessPanel().showReset();
					}
				}
			};
		}
		return storageProgressListener;
	}

	private void fireDoubleClicked(BusinessComponent component) {
		AbstractRemoteFile selectedFile;
		// Only the files and versions tables supply a double-clicked item; any other component
		// gives null.
		switch (component) {
		case FILES_TABLE:
			selectedFile = getFilesBusinessPanel().getFirstSelected();
			break;
		case VERSIONS_TABLE:
			selectedFile = getVersionsBusinessPanel().getFirstSelected();
			break;
		default:
			selectedFile = null;
			break;
		}

		// Every supported type notifies listeners; a null selection or any other type throws
		// IllegalArgumentException.
		if (selectedFile instanceof RemoteFileHeader) {
			fireRemoteFilesSelectionDoubleClicked();
			
		} else if (selectedFile instanceof RemoteFolder) {
			// A folder also has its tree node expanded after listeners are told.
			fireRemoteFilesSelectionDoubleClicked();
			// expand the folder in the tree
			getTreeBusinessPanel().getTree().expandAppropriateNode((RemoteFolder)selectedFile);
		} else if (selectedFile instanceof RemoteVersion) {
			fireRemoteFilesSelectionDoubleClicked();
		} else {
			throw new IllegalArgumentException("Clicked on unsupported file type " + selectedFile);
		}
	}

	/** top compoent tree; bottom component - details */
	private JSplitPane getDetailesSplitPane() {
		if (detailesSplitPane == null) {
			detailesSplitPane = new CommonSplitPane(JSplitPane.VERTICAL_SPLIT);
			detailesSplitPane.setBottomComponent(getFileDetailsPanel());
			detailesSplitPane.setTopComponent(getTreeSplitPane());
			detailesSplitPane.setBorder(BorderFactory.createEmptyBorder());
			// Resize weight 1 gives all extra height to the upper area, so the details area keeps
			// its size when the window grows.
			detailesSplitPane.setResizeWeight(1);
		}
		return detailesSplitPane;
	}
	
	private JSplitPane getAdvancedViewSplitPane() {
		if (advancedViewSplitPane == null) {
			advancedViewSplitPane = new CommonSplitPane(JSplitPane.HORIZONTAL_SPLIT);
			advancedViewSplitPane.setLeftComponent(getFilesBusinessPanel());
			// With full access the right side is the versions/keys split; otherwise it holds the
			// versions panel alone.
			if (fullAccess) {
				advancedViewSplitPane.setRightComponent(getVersionsKeysSplitPane());
			} else {
				advancedViewSplitPane.setRightComponent(getVersionsBusinessPanel());
			}
			
			advancedViewSplitPane.setBorder(BorderFactory.createEmptyBorder());
			// Extra width goes to the files table.
			advancedViewSplitPane.setResizeWeight(1);
		}
		return advancedViewSplitPane;
	}
	
	/** files plus versions */
	private JComponent getVersionsFilesPanel() {
		if (versionsFilesPanel == null) {
			versionsFilesPanel = new CommonPanel(new BorderLayout());
			versionsFilesPanel.setLafPropertyBackground("CommonPanel.toolbar");
			// For a horizontal split getTopComponent returns the left component, the files
			// business panel; adding it here takes it out of the split pane, since a Swing
			// component has one parent, so the view starts in simple mode.
			versionsFilesPanel.add(getAdvancedViewSplitPane().getTopComponent(), BorderLayout.CENTER);
			isAdvancedViewVisible = false;
		}
		return versionsFilesPanel;
	}
	
	private void performAdvancedViewVisible(boolean showAdvancedView) {
		// Nothing changes when the requested state is already current.
		if (showAdvancedView == isAdvancedViewVisible) {
			return;
		}
		getVersionsFilesPanel().removeAll();
		// Hiding: the files panel moves back into the plain container and the versions model is
		// cleared.
		if (isAdvancedViewVisible) {
			getVersionsFilesPanel().add(getFilesBusinessPanel(), BorderLayout.CENTER);
			getVersionsBusinessPanel().getModel().clear();
		} else {
			// Showing: the files panel must be put back into the split pane, because the earlier
			// add to the plain container removed it from there; the divider then starts at half
			// the current width.
			getAdvancedViewSplitPane().setLeftComponent(getFilesBusinessPanel());
			getVersionsFilesPanel().add(getAdvancedViewSplitPane(), BorderLayout.CENTER);
			getAdvancedViewSplitPane().setDividerLocation(getVersionsFilesPanel().getSize().width / 2);
		}
		getVersionsFilesPanel().repaint();
		getVersionsFilesPanel().revalidate();
		// The flag changes after the layout swap but before keys and versions load, so their
		// callbacks see the new state.
		isAdvancedViewVisible = showAdvancedView;
		
		if (isAdvancedViewVisible && getFilesBusinessPanel().getFirstSelected() instanceof RemoteFileHeader) {
			showKeysVersions((RemoteFileHeader)getFilesBusinessPanel().getFirstSelected());
		}
	}

	/** @return current selected version/file/folder or root */
	public AbstractRemoteFile getSelected() {
		// Priority: a selected version (only while the advanced view shows), then a files-table
		// row, then the tree's selection.
		if (isAdvancedViewVisible &&
			getVersionsBusinessPanel().getFirstSelected()!=null) {
			return getVersionsBusinessPanel().getFirstSelected();
		} else if (getFilesBusinessPanel().getFirstSelected()!=null) {
			return getFilesBusinessPanel().getFirstSelected();
		} else {
			return getTreeBusinessPanel().getFirstSelectedFile();
		}
	}
	
	// ----------- listeners -----------

	private void fireRemoteFilesSelectionChanged() {
		// Listeners run in order of registration on the calling thread.
		for (RemoteFilesSelectionListener l : remoteFilesSelectionListeners) {
			l.selectionChanged();
		}
	}
	private void fireRemoteFilesSelectionDoubleClicked() {
		for (RemoteFilesSelectionListener l : remoteFilesSelectionListeners) {
			l.selectionDoubleClicked();
		}
	}

	public void addRemoteFilesSelectionListener(RemoteFilesSelectionListener listener) {
		// The same listener may be added twice and then receives each event twice.
		remoteFilesSelectionListeners.add(listener);
	}
	
	public boolean removeRemoteFilesSelectionListener(RemoteFilesSelectionListener listener) {
		// Removes one registration and reports whether it was found.
		return remoteFilesSelectionListeners.remove(listener);
	}

	// ----------- business panels -----------
	
	/** tree interaction logic and gui */
	protected TreeBusinessPanel getTreeBusinessPanel() {
		// Built lazily, so the first request, made while the model is set up in the constructor,
		// creates it; it shares the root node, progress listener and navigation listener.
		if (treeBusinessPanel == null) {
			treeBusinessPanel = //
				new TreeBusinessPanel(rootNode, getStorageProgressListener(), getNavigationListener(), fullAccess);
		}
		return treeBusinessPanel;
	}
	
	/** versions table interaction logic and gui */
	private VersionsBusinessPanel getVersionsBusinessPanel() {
		if (versionsBusinessPanel == null) {
			// Built lazily on first request; it shares the one navigation listener with the other
			// business panels.
			versionsBusinessPanel = new VersionsBusinessPanel(getNavigationListener(), remoteStorageActionsController, fullAccess);
		}
		return versionsBusinessPanel;
	}

	/** toolbar interaction logic and gui */
	private NavigationBusinessPanel getNavigationBusinessPanel() {
		if (navigationBusinessPanel == null) {
			// The toolbar shares rootNode with the tree.
			navigationBusinessPanel = new NavigationBusinessPanel(rootNode, getNavigationListener());
		}
		return navigationBusinessPanel;
	}

	/** logic to listen toolbar events, requires files table interactions */  
	protected NavigationListener getNavigationListener() {
		if (navigationListener == null) {
			// One listener shared by every business panel; it forwards toolbar actions and table
			// events into this view, so the panels need no reference to one another.
			navigationListener = new NavigationListener() {
				@Override
				public void setAdvancedViewVisible(boolean visible) {
					performAdvancedViewVisible(visible);
				}
				
				@Override
				public void refresh() {
					// Reads the model field at call time, after the constructor has assigned it.
					remoteFilesExplorerModel.refresh();
				}
				
				@Override
				public void applyFilter(String mask) {
					// The same mask filters all three tables; a tree change resets it to an empty
					// mask.
					getFilesBusinessPanel().getTable().setQuickFilter(mask);
					getVersionsBusinessPanel().getTable().setQuickFilter(mask);
					getKeysBusinessPanel().getTable().setQuickFilter(mask);
				}
				
				@Override
				public void selectionChanged(BusinessComponent component) {
					handleSelectionChange(component);
				}
				
				@Override
				public void doubleClicked(BusinessComponent component) {
					fireDoubleClicked(component);
				}
			};
		}
		return navigationListener;
	}

	/** keys table interaction logic and gui */
	private KeysBusinessPanel getKeysBusinessPanel() {
		if (keysBusinessPanel == null) {
			keysBusinessPanel = new KeysBusinessPanel(getNavigationListener());
		}
		return keysBusinessPanel;
	}

	/** Versions table | Keys table */
	private JSplitPane getVersionsKeysSplitPane() {
		if (versionsKeysSplitPane == null) {
			versionsKeysSplitPane = new CommonSplitPane(JSplitPane.VERTICAL_SPLIT);
			// The versions panel goes on top only with full access, because otherwise the advanced
			// split holds that panel directly and a component can sit in one parent only; this
			// pane is still created by the first-resize code.
			if (fullAccess) {
				versionsKeysSplitPane.setTopComponent(getVersionsBusinessPanel());
			}
			versionsKeysSplitPane.setBottomComponent(getKeysBusinessPanel());
			versionsKeysSplitPane.setBorder(BorderFactory.createEmptyBorder());
			// Extra height goes to the top component, the versions table when it is present.
			versionsKeysSplitPane.setResizeWeight(1);
		}
		return versionsKeysSplitPane;
	}

	/** @return model of this explorer view */
	public RemoteFilesExplorerModel<COLUMN_BEAN, INFO, TABLE_MODEL> getRemoteFilesExplorerModel() {
		return remoteFilesExplorerModel;
	}

	/** create details panel for the specified file. */
	protected abstract AbstractRemoteFileDetailsPanel<INFO> createFileDetailsPanel(INFO file);

	/** create details panel for the specified folder. */
	protected abstract AbstractRemoteFileDetailsPanel<RemoteFolder> createFolderDetailsPanel(RemoteFolder folder);
	
	/** files table interaction logic and gui */
	protected abstract AbstractFilesBusinessPanel<COLUMN_BEAN, INFO, TABLE_MODEL, TABLE>
		getFilesBusinessPanel();
}
