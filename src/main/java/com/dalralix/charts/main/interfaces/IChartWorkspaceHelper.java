/*
 * Declares chart workspace operations: wiring a currency menu, checking and subscribing
 * instruments, and two clipboards, one for indicators and one for drawings, each with copy, paste,
 * remove and count calls.
 */
package com.dalralix.charts.main.interfaces;

import com.dalralix.api.IChartObject;
import com.dalralix.api.Instrument;
import com.dalralix.api.indicators.IndicatorWrapper;

import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JMenu;

public interface IChartWorkspaceHelper {

    void addCurrencyMenuListener(JMenu menu, ActionListener currencyListener);

    boolean isInstrumentSubscribed(Instrument instrument);

    void subscribeAndSelect(Instrument instrument);

    void copyIndicatorsToClipboard(List<IndicatorWrapper> selected);

    /**
     * Indicator paste takes both a chart id and a panel id, while drawing paste takes only a panel
     * id.
     */
    boolean pasteIndicatorsFromClipboard(int chartId, int panelId);

    void removeIndicatorFromClipboard(IndicatorWrapper selectedInput);

    int getNumberOfIndicatorsInClipboard();

    void copyDrawingsToClipboard(List<IChartObject> chartObjects, int panelId);

    boolean pasteDrawingsFromClipboard(int panelId);

    void removeDrawingFromClipboard(IChartObject selectedObject, int panelId);

    int getNumberOfDrawingsInClipboard();
}
