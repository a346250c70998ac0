/*
 * Builds a one-minute candle manager with an SMA over CombinedDataManagersTest's feed file, wraps
 * it in a ChartBuilder of 40 bars, and adds drawings at bars 10, 20 and 30 on the sub-panel. The
 * test sends mouse events straight to the sub-panel and key presses straight to its key listeners.
 * It then reads the drawings' selected flags and the chart's selection state to follow a
 * Shift-drag rectangle selection, its cancelling with Escape, and a drag without Shift. All fields
 * are static and set once, so the steps of the single test run in order over the same drawings.
 */
package com.dalralix.charts.listeners.zoomtoarea;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalralix.api.DataType;
import com.dalralix.api.Period;
import com.dalralix.api.indicators.IndicatorWrapper;
import com.dalralix.charts.chartbuilder.ChartBuilder;
import com.dalralix.charts.data.datacache.change.CacheChangeTracker;
import com.dalralix.charts.dataprovider.CombinedCandlesManager;
import com.dalralix.charts.dataprovider.CombinedDataManagersTest;
import com.dalralix.charts.drawings.DrawingsManager.Drawing;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JPanel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * 003's controller on the chart window stand-in's indicator sub-panel, over the candles of
 * CombinedDataManagersTest's feed file, with three drawings on the sub-panel.
 */
class SubMetaDrawingsMouseControllerTest {
    static ChartBuilder chart;
    static JPanel subPanel;
    static List<Drawing> drawings;

    @TempDir
    static Path folder;

    @BeforeAll
    static void start() throws Exception {
        long time = CombinedDataManagersTest.T10 + 50 * CombinedDataManagersTest.MINUTE;
        CombinedCandlesManager manager = new CombinedCandlesManager(
                CombinedDataManagersTest.descriptor(DataType.TIME_PERIOD_AGGREGATION, Period.ONE_MIN), 100, time,
                CombinedDataManagersTest.feed(folder), new CacheChangeTracker());
        IndicatorWrapper sma = CombinedDataManagersTest.sma(1, 5);
        manager.addIndicator(sma);
        manager.setActive(true);
        chart = new ChartBuilder(manager, sma, sma, 40);
        // Refreshes the chart on every poll until it holds all 40 bars.
        CombinedDataManagersTest.await(() -> {
            chart.refresh();
            return chart.getBars();
        }, bars -> bars.length == 40);
        for (int index : new int[] {10, 20, 30}) {
            // Each drawing sits at its bar's time and at price 1.1.
            chart.getDrawingsManager().addDrawing(ChartBuilder.SUB_PANEL_ID, chart.getBars()[index].getTime(), 1.1);
        }
        // The list is read once; the selected flags checked later come from these same drawings.
        drawings = chart.getDrawingsManager().getDrawings(ChartBuilder.SUB_PANEL_ID);
        subPanel = chart.getSubPanel();
        // A 400 by 200 panel, so y 0 and 199 are its top and bottom rows and a drag between them
        // spans the full height.
        subPanel.setSize(400, 200);
    }

    static int x(int barIndex) {
        // Pixel column of the bar's time, rounded to the nearest int.
        return Math.round(chart.xt(chart.getBars()[barIndex].getTime(), false));
    }

    static void mouse(int id, int x, int y, int modifiers) {
        // dispatchEvent hands the event to the panel's listeners before it returns, so each check
        // right after it sees the effect.
        subPanel.dispatchEvent(new MouseEvent(subPanel, id, System.currentTimeMillis(), modifiers, x, y, 1, false, MouseEvent.BUTTON1));
    }

    @Test
    void shiftDragSelectsTheDrawingsInsideTheRectangleAndEscapeCancels() {
        // Bars 5 to 25 across the whole height hold the first two drawings.
        mouse(MouseEvent.MOUSE_PRESSED, x(5), 0, InputEvent.SHIFT_DOWN_MASK);
        assertTrue(chart.getMetaDrawingsState().isSelectingDrawings());
        mouse(MouseEvent.MOUSE_DRAGGED, x(25), 199, InputEvent.SHIFT_DOWN_MASK);
        mouse(MouseEvent.MOUSE_RELEASED, x(25), 199, InputEvent.SHIFT_DOWN_MASK);
        assertEquals(List.of(true, true, false), drawings.stream().map(Drawing::isSelected).toList());
        assertFalse(chart.getMetaDrawingsState().isSelectingDrawings());

        // Escape during the next drag ends it: the release no longer selects up to bar 35.
        mouse(MouseEvent.MOUSE_PRESSED, x(15), 0, InputEvent.SHIFT_DOWN_MASK);
        mouse(MouseEvent.MOUSE_DRAGGED, x(25), 199, InputEvent.SHIFT_DOWN_MASK);
        // The new rectangle, bars 15 to 25, holds only the drawing at bar 20, and the one at bar
        // 10 is no longer selected. The selection follows the drag and replaces the earlier one.
        assertEquals(List.of(false, true, false), drawings.stream().map(Drawing::isSelected).toList());
        KeyEvent escape = new KeyEvent(subPanel, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED);
        // The window passes the keys of its focused sub-panel on.
        for (KeyListener listener : subPanel.getKeyListeners()) {
            listener.keyPressed(escape);
        }
        assertTrue(escape.isConsumed());
        assertFalse(chart.getMetaDrawingsState().isSelectingDrawings());
        mouse(MouseEvent.MOUSE_RELEASED, x(35), 199, InputEvent.SHIFT_DOWN_MASK);
        // A release at bar 35 would take in the drawing at bar 30, but the cancelled selection
        // stays as it was.
        assertEquals(List.of(false, true, false), drawings.stream().map(Drawing::isSelected).toList());

        // A drag without Shift selects nothing.
        mouse(MouseEvent.MOUSE_PRESSED, x(5), 0, 0);
        mouse(MouseEvent.MOUSE_DRAGGED, x(35), 199, 0);
        mouse(MouseEvent.MOUSE_RELEASED, x(35), 199, 0);
        assertEquals(List.of(false, true, false), drawings.stream().map(Drawing::isSelected).toList());
    }
}
