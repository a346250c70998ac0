/*
 * Base class for heat map views: subclasses implement build, and createHeatMapTable turns the
 * current results into a HeatMapPanel that responds to cell selection. setResults must be called
 * before createHeatMapTable, since generating the cell models reads the results. The coordinates
 * value manager supplies the x and y value lists, which go both to the processor that builds the
 * cells and to the panel as labels.
 */
package com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced.table;

import com.dalralix.dds2.greed.agent.strategy.tester.optimizer.OptimizerPreset;
import com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced.AdvancedOptimizationResult;
import com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced.FilterParam;
import com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced.IAdvancedOptimizationResults;
import com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced.OptimizationParameter;
import com.dalralix.ui.components.panel.TransparentPanel;

import java.awt.BorderLayout;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.swing.JTable;

/**
 * Parent class for specific heat map table implementation
 */

public abstract class HeatMapTableComponent {

    /**
     * One delegate is shared by every panel this component creates, and its listeners are attached
     * to each new grid.
     */
    private final HeatMapCellSelectionDelegate heatMapCellSelectionDelegate;
    protected final HeatMapCoordinatesValueManager heatMapCoordinatesValueManager;

    protected IAdvancedOptimizationResults results;
    protected TransparentPanel panel;

    public HeatMapTableComponent(
            Consumer<FilterParam> valueSelectedListener,
            Map<String, OptimizationParameter> optimizationInputs
    ) {
        panel = new TransparentPanel();
        panel.setLayout(new BorderLayout(0, 0));
        heatMapCellSelectionDelegate = new HeatMapCellSelectionDelegate(valueSelectedListener);
        heatMapCoordinatesValueManager = new HeatMapCoordinatesValueManager(optimizationInputs);
    }

    abstract public TransparentPanel build();

    public void setResults(IAdvancedOptimizationResults results) {
        this.results = results;
    }

    protected HeatMapPanel createHeatMapTable() {
        // Cells are generated, then the panel is built from them, then the selection listeners are
        // attached to its grid.
        HeatMapCellModel[][] resultInCellModels = generateHeatMapCellModels();
        HeatMapPanel heatMapTable = buildHeatMapTable(resultInCellModels);
        initializeHeatMapSelectionListening(heatMapTable);
        return heatMapTable;
    }

    /**
     * Generate heat map cell models from current result data
     */
    protected HeatMapCellModel[][] generateHeatMapCellModels() {

        Map<OptimizerPreset, AdvancedOptimizationResult> resultsByPresetMap = results.getAdvancedOptimizationResult();

        ResultsToHeatMapProcessor resultsToHeatMapProcessor =
                new ResultsToHeatMapProcessor(
                        heatMapCoordinatesValueManager,
                        resultsByPresetMap
                );

        // These are the same lists that buildHeatMapTable passes to the panel as labels.
        List<Object> allXValues = heatMapCoordinatesValueManager.getAllXValues();
        List<Object> allYValues = heatMapCoordinatesValueManager.getAllYValues();

        return resultsToHeatMapProcessor.process(allXValues, allYValues);
    }

    protected HeatMapPanel buildHeatMapTable(HeatMapCellModel[][] heatMapCellModels) {
        List<Object> xValues = heatMapCoordinatesValueManager.getAllXValues();
        List<Object> yValues = heatMapCoordinatesValueManager.getAllYValues();

        return new HeatMapPanel(heatMapCellModels, xValues, yValues);
    }

    protected void initializeHeatMapSelectionListening(HeatMapPanel heatMapPanel) {
        JTable elementsTable = heatMapPanel.getElementsTable();

        MouseListener mouseListener = heatMapCellSelectionDelegate.getMouseListener();
        KeyListener keyListener = heatMapCellSelectionDelegate.getKeyboardListener();

        // Each call attaches the listeners only to the given panel's grid table.
        elementsTable.addMouseListener(mouseListener);
        elementsTable.addKeyListener(keyListener);

    }

}
