package com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced.table;

import com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced.FilterParam;
import com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced.OptimizationParameter;
import com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced.ParameterPair;
import com.dalralix.ui.components.panel.TransparentPanel;

import java.awt.BorderLayout;
import java.util.Map;
import java.util.function.Consumer;

/**
 * The heat map of two parameters: one on each axis, chosen with the parameter check boxes.
 */
public class MultiParametersHeatmapTable extends HeatMapTableComponent {

    public MultiParametersHeatmapTable(Consumer<FilterParam> valueSelectedListener,
            Map<String, OptimizationParameter> optimizationInputs) {
        super(valueSelectedListener, optimizationInputs);
    }

    @Override
    public TransparentPanel build() {
        // Clearing first makes each build replace the previous table rather than add to it; with
        // no results the panel is left empty.
        panel.removeAll();
        if (results != null) {
            panel.add(createHeatMapTable(), BorderLayout.CENTER);
        }
        // Changing the children of a shown Swing container needs revalidate and repaint before the
        // screen updates.
        panel.revalidate();
        panel.repaint();
        return panel;
    }

    /**
     * The axes become the pair chosen; the map is drawn again over them.
     */
    public void fireFilterParametersChanged(ParameterPair parameterPair) {
        heatMapCoordinatesValueManager.setParameterPair(parameterPair);
        build();
    }
}
