/*
 * A base for remote-storage tables that adds a text quick filter and a dimmed selection colour.
 * setQuickFilter stores the text and passes it to the cell renderers for match highlighting, but
 * it does not change which rows are shown. applyFilter rebuilds the model's rows from the model's
 * unfiltered list, using the subclass's matched test. setSelectionActive switches the selection
 * background between gray and the colour captured at construction.
 */
package com.dalralix.dds2.greed.gui.storage.table;

import com.dalralix.dds2.greed.gui.l10n.components.JLocalizableAnnotatedTable;
import com.dalralix.dds2.greed.gui.l10n.components.JLocalizableAnnotatedTableModel;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public abstract class AbstractRemoteStorageTable<ColumnBean extends Enum<ColumnBean>, Info> extends JLocalizableAnnotatedTable<ColumnBean, Info> {

    private static final long serialVersionUID = 1L;

    private String quickFilter;

    private Color selectionBackgroundColor;

    private boolean isActiveSelection = true;


    public AbstractRemoteStorageTable(JLocalizableAnnotatedTableModel<ColumnBean, Info> tableModel) {
        super(tableModel);
        getTableHeader().setReorderingAllowed(true);
        setShowGrid(false);
        setIntercellSpacing(new Dimension(0, 0));
        // The original selection colour is remembered here so that setSelectionActive(true) can
        // restore it after gray has been used.
        selectionBackgroundColor = getSelectionBackground();
    }

    protected abstract boolean matched(Info data, String quickFilter);

    public String getQuickFilter() {
        return quickFilter;
    }

    public void setQuickFilter(String quickFilter) {
        this.quickFilter = quickFilter;
        // Only renderers registered by column class are reached. A renderer set directly on a
        // column does not receive the pattern.
        for (Enumeration<?> en = defaultRenderersByColumnClass.keys(); en.hasMoreElements();) {
            Object renderer = defaultRenderersByColumnClass.get(en.nextElement());
            if (renderer instanceof RemoteStorageTableCellRenderer) {
                ((RemoteStorageTableCellRenderer)renderer).setPattern(quickFilter);
            }
        }
        // The repaint redraws the visible cells with the new highlight. To change the rows,
        // applyFilter must also be called.
        repaint();
    }

    public void applyFilter() {
        // The full list is read before clear(), so the rebuild depends on getNotFilteredData being
        // kept separate from the rows that clear() removes.
        List<Info> allData = getModel().getNotFilteredData();
        // A null or empty filter restores every unfiltered row.
        if (getQuickFilter() == null || getQuickFilter().isEmpty()) {
            getModel().clear();
            getModel().addAll(allData);
        } else {
            List<Info> matchedData = performQuickFilter(allData, getQuickFilter());
            getModel().clear();
            getModel().addAll(matchedData);
        }
    }

    /**
     * Keeps the input order: for rows A, B and C where only A and C match, the result is A then C.
     */
    private List<Info> performQuickFilter(List<Info> datas, String quickFilter) {
        List<Info> result = new ArrayList<>();
        for (Info data : datas) {
            if (matched(data, quickFilter)) {
                result.add(data);
            }
        }
        return result;
    }

    @Override
    public AbstractRemoteStorageTableModel<ColumnBean, Info> getModel() {
        // The cast holds only if the model given to the constructor is an
        // AbstractRemoteStorageTableModel; any other model throws ClassCastException here.
        return (AbstractRemoteStorageTableModel<ColumnBean, Info>)super.getModel();
    }


    /**
     * Passing false dims the selection to gray, and passing true restores the colour captured in
     * the constructor. The flag is stored for isActiveSelection.
     */
    public void setSelectionActive(boolean flag) {
        if (flag) {
            setBackgroundSelectionColor(selectionBackgroundColor);
        } else {
            setBackgroundSelectionColor(Color.GRAY);
        }
        repaint();
        isActiveSelection = flag;
    }

    protected void setBackgroundSelectionColor(Color selectionBackgroundColor) {
        setSelectionBackground(selectionBackgroundColor);
        repaint();
    }

    public boolean isActiveSelection() {
        return isActiveSelection;
    }

    public void select(Info item) {
        // indexOf returns -1 for an item the model does not hold, and in that case the selection
        // is left unchanged.
        int itemIndex = getModel().indexOf(item);
        if (itemIndex > -1) {
            getSelectionModel().setSelectionInterval(itemIndex, itemIndex);
        }
    }

}
