/*
 * Fills the heat map grid for the parameter pair currently held by the coordinates manager.
 * process first creates every cell with its indexes and its axis names and values. It then puts
 * each result into the cell whose axis values match its preset, and finally has every cell compute
 * its best profit. A result whose preset value is missing from an axis list lands in no cell.
 */
package com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced.table;

import com.dalralix.dds2.greed.agent.strategy.params.Variable;
import com.dalralix.dds2.greed.agent.strategy.tester.optimizer.OptimizerPreset;
import com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced.AdvancedOptimizationResult;
import com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced.ParameterPair;

import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Puts the results into the cells of the heat map: the cell of an X and a Y value holds the
 * results whose presets have those values of the two axis parameters, and shows their best profit.
 */
class ResultsToHeatMapProcessor {

    private final HeatMapCoordinatesValueManager heatMapCoordinatesValueManager;
    private final Map<OptimizerPreset, AdvancedOptimizationResult> resultsByPreset;

    ResultsToHeatMapProcessor(HeatMapCoordinatesValueManager heatMapCoordinatesValueManager,
            Map<OptimizerPreset, AdvancedOptimizationResult> resultsByPreset) {
        this.heatMapCoordinatesValueManager = heatMapCoordinatesValueManager;
        this.resultsByPreset = resultsByPreset;
    }

    /**
     * The cells indexed [x][y]; an axis without values (one parameter) has one cell.
     */
    HeatMapCellModel[][] process(List<Object> xValues, List<Object> yValues) {
        ParameterPair pair = heatMapCoordinatesValueManager.getParameterPair();
        // A null axis list gives a single column or row. An empty list gives zero, and then no
        // result can be placed, since indexOf returns -1 for it.
        int columns = xValues == null ? 1 : xValues.size();
        int rows = yValues == null ? 1 : yValues.size();
        HeatMapCellModel[][] cells = new HeatMapCellModel[columns][rows];
        for (int x = 0; x < columns; x++) {
            for (int y = 0; y < rows; y++) {
                HeatMapCellModel cell = new HeatMapCellModel();
                cell.setX(x);
                cell.setY(y);
                cell.setCoordinateXName(pair.paramX);
                cell.setCoordinateYName(pair.paramY);
                cell.setCoordinateXValue(xValues == null ? null : xValues.get(x));
                cell.setCoordinateYValue(yValues == null ? null : yValues.get(y));
                cells[x][y] = cell;
            }
        }
        // With xValues [10, 20] and yValues [1, 2, 3], a preset holding X = 20 and Y = 1 goes into
        // cells[1][0].
        for (Map.Entry<OptimizerPreset, AdvancedOptimizationResult> entry : resultsByPreset.entrySet()) {
            int x = indexOf(xValues, entry.getKey(), pair.paramX);
            int y = indexOf(yValues, entry.getKey(), pair.paramY);
            if (x >= 0 && y >= 0) {
                cells[x][y].getResults().add(entry.getValue());
            }
        }
        // Every cell computes its max profit, the empty ones included.
        for (HeatMapCellModel[] column : cells) {
            for (HeatMapCellModel cell : column) {
                cell.calculateMaxProfit();
            }
        }
        return cells;
    }

    /**
     * A null axis maps every result to index 0, the single row or column. A preset without the
     * parameter, or with a value that is not in the list, gives -1. The first equal value wins.
     * Matching uses Objects.equals, so the types must agree as well: an Integer 10 is not equal to
     * a Long 10.
     */
    private static int indexOf(List<Object> values, OptimizerPreset preset, String parameterName) {
        if (values == null) {
            return 0;
        }
        Variable variable = preset.parameterValues.get(parameterName);
        for (int i = 0; i < values.size(); i++) {
            if (variable != null && Objects.equals(values.get(i), variable.getValue())) {
                return i;
            }
        }
        return -1;
    }
}
