package com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.dalralix.dds2.greed.agent.strategy.params.Variable;
import com.dalralix.dds2.greed.agent.strategy.tester.optimizer.OptimizerPreset;
import com.dalralix.dds2.greed.agent.strategy.tester.optimizer.StrategyParameterCombinator;
import com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced.AdvancedOptimizationResult;
import com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced.AdvancedOptimizationResults;
import com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced.FilterParam;
import com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced.HeatMapComponent;
import com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced.OptimizationParameter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class HeatMapTest {

    static JTable cellsTable(Container container) {
        for (Component component : container.getComponents()) {
            if (component instanceof JTable && ((JTable) component).getModel().getValueAt(0, 0) instanceof HeatMapCellModel) {
                return (JTable) component;
            }
            if (component instanceof Container) {
                JTable table = cellsTable((Container) component);
                if (table != null) {
                    return table;
                }
            }
        }
        return null;
    }

    @Test
    void cellsShowTheBestProfitOfTheirParameterValuesAndAClickFiltersByThem() throws Exception {
        Map<String, OptimizationParameter> inputs = new LinkedHashMap<>();
        inputs.put("a", new OptimizationParameter("a", new Variable(1), new Variable(2), new Variable(3)));
        inputs.put("b", new OptimizationParameter("b", new Variable(10), new Variable(20)));
        AdvancedOptimizationResults results = new AdvancedOptimizationResults();
        for (OptimizerPreset preset : StrategyParameterCombinator.getCombinations(inputs)) {
            int a = (Integer) preset.parameterValues.get("a").getValue();
            int b = (Integer) preset.parameterValues.get("b").getValue();
            results.addAdvancedOptimizationResult(preset, new AdvancedOptimizationResult(preset, a * 100 - b));
        }
        List<FilterParam> filters = new ArrayList<>();
        JPanel host = new JPanel(new BorderLayout());
        JTable[] table = new JTable[1];
        SwingUtilities.invokeAndWait(() -> {
            HeatMapComponent heatMap = new HeatMapComponent(filters::add, () -> { }, reset -> host);
            heatMap.init(inputs);
            heatMap.update(results);
            heatMap.setHeatMapCompleted(true);
            table[0] = cellsTable(host);
        });
        assertNotNull(table[0]);
        // the axes: X is b (10, 20), Y is a (1, 2, 3)
        assertEquals(2, table[0].getColumnCount());
        assertEquals(3, table[0].getRowCount());
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 2; column++) {
                HeatMapCellModel cell = (HeatMapCellModel) table[0].getValueAt(row, column);
                assertEquals((row + 1) * 100 - (column + 1) * 10, cell.getMaxProfit(), 1e-9);
            }
        }
        SwingUtilities.invokeAndWait(() -> {
            table[0].changeSelection(1, 1, false, false);
            MouseEvent click = new MouseEvent(table[0], MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false);
            for (MouseListener listener : table[0].getMouseListeners()) {
                listener.mouseClicked(click);
            }
        });
        assertEquals(1, filters.size());
        FilterParam filter = filters.get(0);
        assertEquals(List.of("b", 20, "a", 2), List.of(filter.getCoordinateXName(), filter.getCoordinateXValue(),
                filter.getCoordinateYName(), filter.getCoordinateYValue()));
    }
}
