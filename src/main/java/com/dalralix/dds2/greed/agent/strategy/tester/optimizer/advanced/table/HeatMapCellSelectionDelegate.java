/*
 * Turns mouse clicks and navigation-key releases on a JTable into FilterParam notifications. Both
 * listeners read the current selection from the table that is the event source, cast that cell's
 * value to HeatMapCellModel, and pass its toFilterParam to the consumer given at construction. The
 * listeners only work once a caller registers them on the table, using getMouseListener and
 * getKeyboardListener. Events from a source that is not a JTable fail the cast.
 */
package com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced.table;

import com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced.FilterParam;

import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.function.Consumer;

import javax.swing.JTable;

class HeatMapCellSelectionDelegate {

    private final MouseListener mouseListener;
    private final KeyListener keyboardListener;
    private final Consumer<FilterParam> valueSelectedListener;

    HeatMapCellSelectionDelegate(Consumer<FilterParam> valueSelectedListener) {
        this.valueSelectedListener = valueSelectedListener;
        // Both listeners are built once, so the getters return the same instances each time and
        // those instances can later be removed from the table.
        this.mouseListener = createHeatMapMouseListener();
        this.keyboardListener = createHeatMapKeyboardListener();
    }

    private MouseListener createHeatMapMouseListener() {
        return new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Uses the table's current selection rather than the click location.
                final HeatMapCellModel value = retrieveSelectedCell(e);
                if (value == null) {
                    return;
                }
                valueSelectedListener.accept(value.toFilterParam());
            }
        };
    }

    private KeyListener createHeatMapKeyboardListener() {
        return new KeyAdapter() {
            // Uses key release rather than key press, so the selection has already moved by the
            // time it is read.
            @Override
            public void keyReleased(KeyEvent e) {
                if (isCellSelectionEvent(e)) {
                    final HeatMapCellModel value = retrieveSelectedCell(e);
                    if (value == null) {
                        return;
                    }
                    valueSelectedListener.accept(value.toFilterParam());
                }
            }
        };
    }

    private HeatMapCellModel retrieveSelectedCell(InputEvent event) {
        final JTable heatMapTable = (JTable) event.getSource();
        final int selectedRowIndex = heatMapTable.getSelectedRow();
        final int selectedColumnIndex = heatMapTable.getSelectedColumn();
        // getSelectedRow and getSelectedColumn return -1 when nothing is selected. Out-of-range
        // indices give null, and the listeners then send nothing.
        if (selectedRowIndex >= 0 && selectedRowIndex < heatMapTable.getModel().getRowCount() &&
                selectedColumnIndex >= 0 && selectedColumnIndex < heatMapTable.getModel().getColumnCount()) {
            // Assumes every cell value in the table model is a HeatMapCellModel.
            return (HeatMapCellModel) heatMapTable.getModel().getValueAt(selectedRowIndex, selectedColumnIndex);
        }
        return null;
    }

    private boolean isCellSelectionEvent(KeyEvent event) {
        final int keyCode = event.getKeyCode();
        // Only these eight navigation keys trigger a notification. Tab, Enter and other keys do
        // not.
        return  keyCode == KeyEvent.VK_DOWN ||
                keyCode == KeyEvent.VK_UP ||
                keyCode == KeyEvent.VK_RIGHT ||
                keyCode == KeyEvent.VK_LEFT ||
                keyCode == KeyEvent.VK_HOME ||
                keyCode == KeyEvent.VK_END ||
                keyCode == KeyEvent.VK_PAGE_UP ||
                keyCode == KeyEvent.VK_PAGE_DOWN;
    }

    MouseListener getMouseListener() {
        return mouseListener;
    }

    KeyListener getKeyboardListener() {
        return keyboardListener;
    }
}
