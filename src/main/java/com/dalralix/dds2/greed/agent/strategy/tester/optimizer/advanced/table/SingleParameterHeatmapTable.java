package com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced.table;

import com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced.FilterParam;
import com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced.OptimizationParameter;

import java.util.Map;
import java.util.function.Consumer;

/**
 * The heat map of one parameter: its values on the X axis, one row without a header.
 */
public class SingleParameterHeatmapTable extends MultiParametersHeatmapTable {

    public SingleParameterHeatmapTable(Consumer<FilterParam> valueSelectedListener,
            Map<String, OptimizationParameter> optimizationInputs) {
        super(valueSelectedListener, optimizationInputs);
    }

    /**
     * The single row has no Y value to label, so the parent's table is kept and only its row
     * header is removed.
     */
    @Override
    protected HeatMapPanel createHeatMapTable() {
        HeatMapPanel heatMapPanel = super.createHeatMapTable();
        heatMapPanel.disableRowHeader();
        return heatMapPanel;
    }
}
