package com.dalralix.dds2.greed.gui.storage.table.file;

import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFileHeader;

public class RemoteFileTableModel extends AbstractRemoteFileTableModel<RemoteFileColumnBean, RemoteFileHeader> {

    /**
     * Fixed serial id, unlike the other classes here, so serialized forms stay compatible across
     * changes to this class.
     */
    private static final long serialVersionUID = 2718434617118386622L;

    /**
     * Create table model for {@link RemoteFileHeader} -es with columns defined in {@link RemoteFileColumnBean}
     */
    public RemoteFileTableModel() {
        // RemoteFileHeader as infoClass means showChildren keeps every child that is a
        // RemoteFileHeader or a subclass of it.
        super(RemoteFileColumnBean.class, RemoteFileHeader.class);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.dalralix.dds2.greed.gui.storage.table.file.AbstractRemoteFileTableModel#createRemoteFileHeaderArray(int)
     */
    @Override
    protected RemoteFileHeader[] createRemoteFileHeaderArray(int length) {
        // Gives addAllWithRevers a real RemoteFileHeader[] so toArray and the reversal can fill a
        // correctly typed array.
        return new RemoteFileHeader[length];
    }
}
