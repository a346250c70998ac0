/*
 * A base table model for remote storage that passes its column enum and row classes up with a null
 * third argument. Subclasses must supply the unfiltered rows used by quick filtering.
 */
package com.dalralix.dds2.greed.gui.storage.table;

import com.dalralix.dds2.greed.gui.l10n.components.JLocalizableAnnotatedTableModel;

import java.util.List;

public abstract class AbstractRemoteStorageTableModel<ColumnBean extends Enum<ColumnBean>, Info> extends JLocalizableAnnotatedTableModel<ColumnBean, Info> {

    private static final long serialVersionUID = 1L;

    public AbstractRemoteStorageTableModel(Class<ColumnBean> columnBeanClass, Class<Info> infoClass) {
        super(columnBeanClass, infoClass, null);
    }

    public abstract List<Info> getNotFilteredData();
}
