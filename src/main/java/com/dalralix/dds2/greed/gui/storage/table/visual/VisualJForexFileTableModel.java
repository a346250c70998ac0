/*
 * Binds the generic remote-file table model to VJFFile rows and VisualJForexFileColumnBean columns
 * by passing both class objects to the base.
 */
package com.dalralix.dds2.greed.gui.storage.table.visual;

import com.dalralix.charts.data.datacache.remotestorage.data.VJFFile;
import com.dalralix.dds2.greed.gui.storage.table.file.AbstractRemoteFileTableModel;

/**
 * Table model for visual jforex files with {@link VisualJForexFileColumnBean} columns.
 */
public class VisualJForexFileTableModel extends AbstractRemoteFileTableModel<VisualJForexFileColumnBean, VJFFile> {

    /** generated field */
    private static final long serialVersionUID = 9123094807163996159L;

    public VisualJForexFileTableModel() {
        super(VisualJForexFileColumnBean.class, VJFFile.class);
    }

    @Override
    protected VJFFile[] createRemoteFileHeaderArray(int length) {
        return new VJFFile[length];
    }

}
