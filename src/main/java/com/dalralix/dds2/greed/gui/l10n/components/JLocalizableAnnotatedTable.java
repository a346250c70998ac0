package com.dalralix.dds2.greed.gui.l10n.components;

import com.dalralix.dds2.greed.gui.table.Table;
import com.dalralix.ui.l10n.ILocalizable;
import com.dalralix.ui.l10n.LocalizationManager;

/**
 * <code>JTable</code> extended with ability to deal with localized column names.
 *
 * @param <ColumnBean> type which specifies used columns.
 */
public class JLocalizableAnnotatedTable<ColumnBean extends Enum<ColumnBean>, Info> extends Table<ColumnBean, Info> implements ILocalizable {

    /**
     * This constructor is used to create the table and bind it to model which will be uses to manipulate the data.
     *
     * @param tableModel should implement table model that internally represents column name by concrete enum instance.
     */
    public JLocalizableAnnotatedTable(JLocalizableAnnotatedTableModel<ColumnBean, Info> tableModel) {
        super(tableModel);
        // Registers the table so that localize can refresh the headers when the locale changes.
        LocalizationManager.addLocalizable(this);
    }

    /**
     * This constructor is used to create the table and bind it to model which will be uses to manipulate the data.
     *
     * @param tableModel           model of the table.
     * @param consumeHeaderEvent   this flag indicates to consume header event.
     * @param consumeRendererEvent this flag indicates to consume renderer event.
     */
    public JLocalizableAnnotatedTable(
            JLocalizableAnnotatedTableModel<ColumnBean, Info> tableModel,
            boolean consumeHeaderEvent,
            boolean consumeRendererEvent) {
        super(tableModel, consumeHeaderEvent, consumeRendererEvent);
        LocalizationManager.addLocalizable(this);
    }

    @Override
    public void localize() {
        // Header values are set when a column is created. This rewrites each one from the model's
        // getColumnName, which translates for the current locale.
        for (int i = 0; i < getColumnModel().getColumnCount(); i++) {
            getTableHeader().getColumnModel().getColumn(i).
                    setHeaderValue(getModel().getColumnName(convertColumnIndexToModel(i)));
        }
        // Revalidate and repaint so that the new header text and its widths take effect.
        getTableHeader().revalidate();
        getTableHeader().repaint();
    }
}
