/*
 * Gives every chart event callback shown here an empty body, so a listener can extend this class
 * and override only the events it cares about. The events cover indicator and drawing changes,
 * period, offer side, filter and presentation type switches, cursor and measuring moves, zoom and
 * time frame shifts, instrument changes, layer visibility and undo/redo availability. No method
 * reads its arguments, keeps state or calls another, so the order in which events arrive does not
 * matter here, and an override gains nothing by calling super.
 */
package com.dalralix.charts.main;

import com.dalralix.api.DataType;
import com.dalralix.api.DataType.DataPresentationType;
import com.dalralix.api.Filter;
import com.dalralix.api.IChartObject;
import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.PriceRange;
import com.dalralix.api.ReversalAmount;
import com.dalralix.api.chart.IChartTheme;
import com.dalralix.api.drawings.IElliottWaveChartObject;
import com.dalralix.api.indicators.IndicatorWrapper;
import com.dalralix.charts.data.datacache.JForexPeriod;
import com.dalralix.charts.main.interfaces.ChartLayer;
import com.dalralix.charts.main.interfaces.DDSChartsActionListener;
import com.dalralix.charts.persistence.ChartBean;
import com.dalralix.charts.persistence.OhlcState;

import java.util.List;

public class DDSChartsActionAdapter implements DDSChartsActionListener {

    /**
     * The sub-pane id and the layoutModified flag are dropped, as every argument is in this class.
     */
    @Override
    public void indicatorChanged(IndicatorWrapper indicatorWrapper, int subPaneId, boolean layoutModified) {
    }

    @Override
    public void indicatorArranged(IndicatorWrapper indicatorWrapper) {
    }

    @Override
    public void indicatorAdded(IndicatorWrapper indicatorWrapper, int barWidth) {
    }

    @Override
    public void indicatorRemoved(IndicatorWrapper indicatorWrapper) {
    }

    /**
     * The bulk removal is not forwarded to indicatorRemoved, so a subclass that overrides only the
     * single-item callback sees none of the indicators removed through this list.
     */
    @Override
    public void indicatorsRemoved(List<IndicatorWrapper> indicatorWrappers) {
    }

    @Override
    public void drawingArranged(IChartObject chartObject) {
    }

    @Override
    public void drawingAdded(IChartObject chartObject, boolean layoutModified) {
    }

    @Override
    public void drawingRemoved(IChartObject chartObject) {
    }

    /**
     * This overload adds an indicator id to drawingRemoved. Overriding one overload does not cover
     * the other, so a subclass that tracks drawings on indicator panes and on the main chart has
     * to override both.
     */
    @Override
    public void drawingRemoved(int indicatorId, IChartObject chartObject) {
    }

    /**
     * The list is not split into drawingRemoved calls here, so bulk removals reach only an
     * override of this method.
     */
    @Override
    public void drawingsRemoved(List<IChartObject> objectsToRemove) {
    }

    @Override
    public void drawingChanged(IChartObject chartObject, boolean removingDrawing) {
    }

    /**
     * This is the indicator-pane counterpart of drawingChanged above, and the same two-overload
     * rule applies. The drawingAdded pair (the one without and the one with an indicator id) works
     * the same way.
     */
    @Override
    public void drawingChanged(int indicatorId, IChartObject chartObject, boolean removingDrawing) {
    }

    @Override
    public void drawingAdded(int indicatorId, IChartObject chartObject, boolean removingDrawing) {
    }

    @Override
    public void periodChanged(Period selectedPeriod) {
    }

    @Override
    public void jForexPeriodChanged(JForexPeriod selectedJForexPeriod) {
    }

    @Override
    public void offerSideChanged(OfferSide selectedOfferSide) {
    }

    @Override
    public void filterChanged(Filter selectedFilter) {
    }

    @Override
    public void candleTypeChanged(DataPresentationType selectedCandleType) {
    }

    @Override
    public void tickTypeChanged(DataPresentationType selectedTickType) {
    }

    @Override
    public void mouseCursorVisibilityChanged(boolean visibility) {
    }

    @Override
    public void mouseCrossCursorChanged(long time, double value, Instrument instrument) {
    }

    /**
     * Measuring arrives as a start, any number of changes, and an end. The adapter keeps nothing
     * between them, so an override that pairs the start with the end must hold the state itself.
     */
    @Override
    public void measuringCandlesStarted(final long time, final double value, final Instrument instrument) {
    }

    @Override
    public void measuringCandlesChanged(final long time, final double value, final Instrument instrument) {
    }

    @Override
    public void measuringCandlesEnded() {
    }

    @Override
    public void lastCandleVisibilityChanged(boolean visibility) {
    }

    @Override
    public void verticalChartMovementChanged(boolean verticalAutoMove) {
    }

    @Override
    public void zoomOutEnabled(boolean isEnabled) {
    }

    /**
     * The historyRequestNeeded flag is only passed in; this empty body starts no request of its
     * own.
     */
    @Override
    public void timeFrameMoved(boolean historyRequestNeeded, long oldLeft, int movedBy) {
    }

    @Override
    public void zoomInEnabled(boolean isEnabled) {
    }

    @Override
    public void zoomToAreaChanged(boolean isEnabled) {
    }

    @Override
    public void priceValuePicked(double value, Instrument instrument) {
    }

    @Override
    public void customRangeSet(int width, long toTime, int countForHistoryLoad) {
    }

    @Override
    public void instrumentAdded(int index, Instrument instrumentModel, DataPresentationType dataPresentationType) {
    }

    @Override
    public void instrumentRemoved(int index, int left) {
    }

    @Override
    public void instrumentChanged(int index, Instrument selectedInstrument) {
    }

    @Override
    public void dataTypeChanged(DataType dataType) {
    }

    @Override
    public void priceRangeChanged(PriceRange range) {
    }

    @Override
    public void priceRangesPresentationTypeChanged(DataPresentationType type) {
    }

    @Override
    public void reversalAmountChanged(ReversalAmount reversalAmount) {
    }

    @Override
    public void pointAndFigurePresentationTypeChanged(DataPresentationType type) {
    }

    @Override
    public void tickBarPresentationTypeChanged(DataPresentationType type) {
    }

    @Override
    public void renkoPresentationTypeChanged(DataPresentationType type) {
    }

    @Override
    public void nLineBreakPresentationTypeChanged(DataPresentationType type) {
    }

    @Override
    public void kagiPresentationTypeChanged(DataPresentationType type) {
    }

    @Override
    public void chartClosed(ChartBean bean) {
    }

    /**
     * Both themes are ignored; an override receives newTheme and chartTheme in that order.
     */
    @Override
    public void themeChanged(IChartTheme newTheme, IChartTheme chartTheme) {
    }

    @Override
    public void instrumentPresentationTypeChanged(int instrumentIndex, DataPresentationType newPresentationType) {

    }

    @Override
    public void indicatorCreated(final IndicatorWrapper indicatorWrapper, final int barWidth) {

    }

    @Override
    public void elliottWaveDegreeChanged(IElliottWaveChartObject newObject) {

    }

    @Override
    public void instrumentVisibilityChanged(int idx, boolean isVisible) {
    }

    @Override
    public void percentModeChanged(boolean isPercentModeEnabled) {

    }

    @Override
    public void volumeModeChanged(boolean isVolumeModeEnabled) {

    }

    @Override
    public void layerVisibilityChanged(ChartLayer layer, boolean visible) {

    }

    @Override
    public void zoomingChanged(float barWidth) {

    }

    @Override
    public void candleDoubleClicked(long time) {
    }

    @Override
    public void ohlcStateChanged(OhlcState newState) {

    }

    /**
     * The undo description string is ignored here, like the enabled flag.
     */
    @Override
    public void undoActionEnabled(boolean isEnabled, String description) {

    }

    @Override
    public void redoActionEnabled(boolean isEnabled, String description) {

    }

    /**
     * The data arrives as a plain Object and is ignored; an override must cast it to the type its
     * caller passes.
     */
    public void tableDataModified(final Object data) {

    }

}
