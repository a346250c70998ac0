package com.dalralix.dds2.greed.gui.l10n.components;

import com.dalralix.ui.components.table.AnnotatedTableModel;
import com.dalralix.ui.components.table.TableModificationListener;
import com.dalralix.ui.l10n.LocalizationManager;

/**
 * <code>AnnotatedTableModel</code> extended with ability to show column name as i I18N instance.
 *
 * @param <ColumnBean> enum instance witch column represents and at the same time value placed to column.
 */
public class JLocalizableAnnotatedTableModel<ColumnBean extends Enum<ColumnBean>, Info> extends AnnotatedTableModel<ColumnBean, Info> {


    public JLocalizableAnnotatedTableModel(Class<ColumnBean> columnBeanClass, Class<Info> infoClass, TableModificationListener modificationListener) {
        super(columnBeanClass, infoClass, modificationListener);
    }


    /**
     * Create name of the column according to current locale.
     *
     * @param columnIndex index of the column.
     * @return I18N name of the column.
     */
    @Override
    public String getColumnName(int columnIndex) {
        // The inherited column name is used as a localization key and translated on every call, so
        // the headers follow the current locale.
        return LocalizationManager.getText(super.getColumnName(columnIndex));
    }

}
