package com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced.table;

import com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced.FilterParam;
import com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced.OptimizationParameter;
import com.dalralix.ui.components.panel.TransparentPanel;

import java.awt.BorderLayout;
import java.util.Map;
import java.util.function.Consumer;

/**
 * The heat map of one parameter: its values on the X axis, one row without a header.
 */
public class SingleParameterHeatmapTable extends HeatMapTableComponent {

    public SingleParameterHeatmapTable(Consumer<FilterParam> valueSelectedListener,
            Map<String, OptimizationParameter> optimizationInputs) {
        super(valueSelectedListener, optimizationInputs);
    }

    @Override
    public TransparentPanel build() {
        panel.removeAll();
        if (results != null) {
            HeatMapPanel heatMapPanel = createHeatMapTable();
            heatMapPanel.disableRowHeader();
            panel.add(heatMapPanel, BorderLayout.CENTER);
        }
        panel.revalidate();
        panel.repaint();
        return panel;
    }
}
