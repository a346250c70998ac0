package com.dalralix.dds2.greed.gui.storage.table.file;

import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFileHeader;
import com.dalralix.dds2.greed.gui.storage.view.IRemoteStorageActionsController;
import com.dalralix.ui.components.table.CommonTableHeaderWithTopBorder;

import javax.swing.ListSelectionModel;
import javax.swing.table.JTableHeader;

public class RemoteFileTable extends AbstractRemoteFileTable<RemoteFileColumnBean, RemoteFileHeader, RemoteFileTableModel> {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Creates new table and pass given {@link RemoteFileTableModel} to superclass model
     * 
     * @param model
     * @param remoteStorageActionsController
     *            controller to enable actions for changing data stored on remote storage
     */
    public RemoteFileTable(RemoteFileTableModel model, IRemoteStorageActionsController remoteStorageActionsController) {
        super(model, remoteStorageActionsController);
        // Several rows can be picked at once, while getFirstSelected returns only the first.
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.JTable#createDefaultTableHeader()
     */
    @Override
    protected JTableHeader createDefaultTableHeader() {
        // Replaces the standard JTable header with one that adds a top border; JTable calls this
        // while it is being built.
        return new CommonTableHeaderWithTopBorder(getColumnModel());
    }
}
