package com.dalralix.charts.chartbuilder;

import java.awt.Point;

/**
 * Stand-in for the platform chart window's state of the area selection and the candle
 * measurement in progress, shared by its panels. Starting or ending either clears its points.
 */
public class MouseControllerMetaDrawingsState {
    private boolean selectingDrawings;
    private Point selectingDrawingsFirstPoint;
    private Point selectingDrawingsSecondPoint;
    private int selectingDrawingsPanelId = -1;
    private boolean measuringCandles;
    private long measuringCandlesTimeFrom = -1;
    private double measuringCandlesValueFrom = Double.NaN;
    private long measuringCandlesTimeTo = -1;
    private double measuringCandlesValueTo = Double.NaN;
    private int measuringCandlesPanelId = -1;

    public boolean isSelectingDrawings() {
        return selectingDrawings;
    }

    public void setSelectingDrawings(boolean selectingDrawings) {
        this.selectingDrawings = selectingDrawings;
        selectingDrawingsFirstPoint = null;
        selectingDrawingsSecondPoint = null;
    }

    public Point getSelectingDrawingsFirstPoint() {
        return selectingDrawingsFirstPoint;
    }

    public void setSelectingDrawingsFirstPoint(Point point) {
        selectingDrawingsFirstPoint = point;
    }

    public Point getSelectingDrawingsSecondPoint() {
        return selectingDrawingsSecondPoint;
    }

    public void setSelectingDrawingsSecondPoint(Point point) {
        selectingDrawingsSecondPoint = point;
    }

    public int getSelectingDrawingsPanelId() {
        return selectingDrawingsPanelId;
    }

    public void setSelectingDrawingsPanelId(int panelId) {
        selectingDrawingsPanelId = panelId;
    }

    public boolean isMeasuringCandles() {
        return measuringCandles;
    }

    public void setMeasuringCandles(boolean measuringCandles) {
        this.measuringCandles = measuringCandles;
        measuringCandlesTimeFrom = measuringCandlesTimeTo = -1;
        measuringCandlesValueFrom = measuringCandlesValueTo = Double.NaN;
    }

    public void setMeasuringCandlesFirstPoint(long time, double value) {
        measuringCandlesTimeFrom = time;
        measuringCandlesValueFrom = value;
    }

    public void setMeasuringCandlesSecondPoint(long time, double value) {
        measuringCandlesTimeTo = time;
        measuringCandlesValueTo = value;
    }

    public long getMeasuringCandlesTimeFrom() {
        return measuringCandlesTimeFrom;
    }

    public double getMeasuringCandlesValueFrom() {
        return measuringCandlesValueFrom;
    }

    public long getMeasuringCandlesTimeTo() {
        return measuringCandlesTimeTo;
    }

    public double getMeasuringCandlesValueTo() {
        return measuringCandlesValueTo;
    }

    public int getMeasuringCandlesPanelId() {
        return measuringCandlesPanelId;
    }

    public void setMeasuringCandlesPanelId(int panelId) {
        measuringCandlesPanelId = panelId;
    }
}
