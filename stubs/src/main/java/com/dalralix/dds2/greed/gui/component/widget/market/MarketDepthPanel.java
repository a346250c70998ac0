/*
 * Stand-in for the desktop's market depth table: the ask levels above the bid levels, each
 * with its volume in the lot units.
 */
package com.dalralix.dds2.greed.gui.component.widget.market;

import com.dalralix.api.ITick;
import com.dalralix.dds2.greed.gui.IAmountUnits;
import com.dalralix.dds2.greed.model.CurrencyMarketWrapper;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class MarketDepthPanel extends JPanel {
    private final DefaultTableModel model = new DefaultTableModel(new Object[] {"Side", "Price", "Volume"}, 0);
    private final JTable table = new JTable(model);
    private boolean widthAdjustedByUser;
    private IAmountUnits units;

    public MarketDepthPanel() {
        super(new BorderLayout());
        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setPreferredSize(new Dimension(280, 200));
        add(scrollPane, BorderLayout.CENTER);
    }

    public void setWidthAdjustedByUser(boolean widthAdjustedByUser) {
        boolean old = this.widthAdjustedByUser;
        this.widthAdjustedByUser = widthAdjustedByUser;
        table.setAutoResizeMode(widthAdjustedByUser ? JTable.AUTO_RESIZE_OFF : JTable.AUTO_RESIZE_ALL_COLUMNS);
        table.getTableHeader().firePropertyChange("widthAdjustedByUser", old, widthAdjustedByUser);
    }

    public void addMouseListenerToAll(MouseListener listener) {
        table.addMouseListener(listener);
        table.getTableHeader().addMouseListener(listener);
        addMouseListener(listener);
    }

    public void addPropertyChangeListenerToHeader(String property, PropertyChangeListener listener) {
        table.getTableHeader().addPropertyChangeListener(property, listener);
    }

    public void changeLot(IAmountUnits units) {
        this.units = units;
    }

    public void onMarketState(CurrencyMarketWrapper state) {
        model.setRowCount(0);
        if (state == null) {
            return;
        }
        ITick tick = state.getTick();
        double[] asks = tick.getAsks();
        double[] askVolumes = tick.getAskVolumes();
        for (int i = asks.length - 1; i >= 0; i--) {
            model.addRow(new Object[] {"Ask", String.format("%.5f", asks[i]), askVolumes[i] + " " + (units == null ? "" : units.getName())});
        }
        double[] bids = tick.getBids();
        double[] bidVolumes = tick.getBidVolumes();
        for (int i = 0; i < bids.length; i++) {
            model.addRow(new Object[] {"Bid", String.format("%.5f", bids[i]), bidVolumes[i] + " " + (units == null ? "" : units.getName())});
        }
    }

    public JTable getTable() {
        return table;
    }

    public void dispose() {
        model.setRowCount(0);
    }
}
