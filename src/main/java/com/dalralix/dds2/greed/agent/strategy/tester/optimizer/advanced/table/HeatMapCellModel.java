/*
 * Collects the optimization results that fall into one heat-map cell, together with the cell's
 * grid position, the names and values of its two axis parameters, and a display color. Callers
 * fill the list returned by getResults and then call calculateMaxProfit; getMaxProfit returns only
 * the stored value and does not recompute it. toFilterParam packs the axis names and values for
 * selection handling, and isSkipped reports whether the cell holds no usable result.
 */
package com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced.table;

import com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced.AdvancedOptimizationResult;
import com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced.FilterParam;

import java.awt.Color;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>Cell data model.</p>
 * Holds coordinates (x,y) of current cell and coordinate properties Names and Values
 *
 * Can be converted to a {@link FilterParam} when the HeatMap table cell is selected
 *
 */
class HeatMapCellModel {

    /**
     * Returned directly by getResults, so callers add results to this same list.
     */
    private List<AdvancedOptimizationResult> results;
    private Color color;
    private Object coordinateXValue;
    private Object coordinateYValue;
    private String coordinateXName;
    private String coordinateYName;
    private int x;
    private int y;
    /**
     * Stays 0 until calculateMaxProfit finds at least one non-skipped result. A cell whose results
     * are empty or all skipped keeps its earlier value.
     */
    private double maxProfit = 0D;

    HeatMapCellModel() {
        this.results = new ArrayList<>();
    }

    double getMaxProfit() {
        return this.maxProfit;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    void setCoordinateXValue(Object coordinateXValue) {
        this.coordinateXValue = coordinateXValue;
    }

    void setCoordinateYValue(Object coordinateYValue) {
        this.coordinateYValue = coordinateYValue;
    }

    public List<AdvancedOptimizationResult> getResults() {
        return results;
    }

    void calculateMaxProfit() {
        // Starting at -Double.MAX_VALUE lets any negative profit become the maximum, and
        // isValueFound tells "no eligible result" apart from a real maximum.
        double maxProfit = -Double.MAX_VALUE;
        boolean isValueFound = false;
        for(AdvancedOptimizationResult optimizationResult : results) {
            if(!optimizationResult.isSkipped && optimizationResult.profitLoss > maxProfit) {
                maxProfit = optimizationResult.profitLoss;
                isValueFound = true;
            }
        }
        if(isValueFound) {
            this.maxProfit = roundValue(maxProfit);
        }
    }

    private double roundValue(double value) {
        // BigDecimal.valueOf uses the double's decimal string, so 2.0005 rounds HALF_UP to 2.001
        // and 12.34567 rounds to 12.346.
        return BigDecimal.valueOf(value).setScale(3, RoundingMode.HALF_UP).doubleValue();
    }

    void setCoordinateXName(String coordinateXName) {
        this.coordinateXName = coordinateXName;
    }

    void setCoordinateYName(String coordinateYName) {
        this.coordinateYName = coordinateYName;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    FilterParam toFilterParam() {
        return new FilterParam(coordinateXName, coordinateXValue, coordinateYName, coordinateYValue);
    }

    /**
     * Returns true for an empty list as well as when every result is marked skipped.
     */
    public boolean isSkipped() {
        for(AdvancedOptimizationResult result : results) {
            if(!result.isSkipped) {
                return false;
            }
        }
        return true;
    }
}
