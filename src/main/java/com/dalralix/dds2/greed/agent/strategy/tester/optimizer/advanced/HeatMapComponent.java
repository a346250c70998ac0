/*
 * Drives the heat map view of optimization results inside a panel obtained from getWidgetFunction.
 * init must be called first. It picks a table for one or several parameters, builds the parameter
 * selector and filter label, and shows the parameter panel on its own. update then redraws the
 * table from new results beside that panel. A cell click reaches the caller's filter, and updates
 * the filter label, only after setHeatMapCompleted(true).
 */
package com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced;

import com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced.table.HeatMapParametersComponent;
import com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced.table.HeatMapTableComponent;
import com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced.table.MultiParametersHeatmapTable;
import com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced.table.SingleParameterHeatmapTable;
import com.dalralix.ui.components.panel.CommonPanel;
import com.dalralix.ui.components.panel.TransparentPanel;
import com.dalralix.ui.l10n.components.CommonRoundedBorder;

import java.awt.BorderLayout;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HeatMapComponent {

    private static final Logger LOGGER = LoggerFactory.getLogger(HeatMapComponent.class);
    private HeatMapParametersComponent heatMapParametersComponent;
    private HeatMapTableComponent heatMapTable;
    /**
     * Gates filtering: false until setHeatMapCompleted(true), so cell clicks are ignored until
     * then.
     */
    private boolean heatMapFinished;
    private CommonPanel parametersPanel;
    private final Consumer<FilterParam> filter;
    private final Runnable resetListener;
    private final Function<Runnable, JPanel> getWidgetFunction;

    public HeatMapComponent(Consumer<FilterParam> filter, Runnable resetListener, Function<Runnable, JPanel> getWidget) {
        this.filter = filter;
        this.resetListener = resetListener;
        this.getWidgetFunction = getWidget;
    }

    public void init(Map<String, OptimizationParameter> optimizationInputs) {
        FilterByHeatMapCellLabel filterByHeatMapCellLabel = new FilterByHeatMapCellLabel(resetListener);
        Consumer<FilterParam> filterByParameterFunction = filterByParameterPairFunction(filterByHeatMapCellLabel);
        // With two or more inputs the multi-parameter table is used; with one input, or none, the
        // single-parameter table is used.
        if (optimizationInputs.size() > 1) {
            heatMapTable = new MultiParametersHeatmapTable(filterByParameterFunction, optimizationInputs);
        } else {
            heatMapTable = new SingleParameterHeatmapTable(filterByParameterFunction, optimizationInputs);
        }
        // A change of the selected parameter pair is passed to the table through
        // fireFilterParametersChanged.
        heatMapParametersComponent = new HeatMapParametersComponent(
                optimizationInputs,
                parameterPair -> {
                    ((MultiParametersHeatmapTable) heatMapTable).fireFilterParametersChanged(parameterPair);
                }
        );
        parametersPanel = new CommonPanel(new BorderLayout());
        parametersPanel.add(heatMapParametersComponent.build());
        parametersPanel.add(filterByHeatMapCellLabel.build(), BorderLayout.SOUTH);
        parametersPanel.setBorder(new CommonRoundedBorder("Strategy Parameters"));

        // Null results draw only the parameters panel, on the east side.
        build(null);
    }

    private Consumer<FilterParam> filterByParameterPairFunction(FilterByHeatMapCellLabel filterByHeatMapCellLabel) {
        return (FilterParam filterParam) -> {
            // Clicks before completion neither change the label nor call the filter.
            if (isHeatMapFinished()) {
                filterByHeatMapCellLabel.updateResetPanel(filterParam);
                filter.accept(filterParam);
            }
        };
    }

    public void update(IAdvancedOptimizationResults results) {
        build(results);
    }

    private void build(IAdvancedOptimizationResults results) {
        // The function is applied to null on every build, and the panel it returns is cleared and
        // refilled from scratch.
        final JPanel panelWidget = getWidgetFunction.apply(null);
        panelWidget.removeAll();
        if (results != null) {
            heatMapTable.setResults(results);
            TransparentPanel panel = heatMapTable.build();
            panelWidget.add(panel, BorderLayout.CENTER);

        }
        panelWidget.add(parametersPanel, BorderLayout.EAST);
        // Repaint and revalidate are needed because children were removed and added after the
        // panel may already be on screen.
        panelWidget.repaint();
        panelWidget.revalidate();
    }

    public void setHeatMapCompleted(boolean completed) {
        heatMapFinished = completed;
    }

    public boolean isHeatMapFinished() {
        return heatMapFinished;
    }

    public void prepareParametersPanel(Set<String> parameters) {
        // Fewer than two names cannot fill an X and Y pair, so the method logs a warning and
        // leaves the selection unchanged.
        if (parameters.size() < 2) {
            LOGGER.warn("Cannot initialize HeatMapParametersPanel");
            return;
        }
        // The first two names in the set's iteration order are chosen; for an unordered set, that
        // order is not fixed.
        Iterator<String> parametersIterator = parameters.iterator();
        String param0 = null;
        String param1 = null;
        if (parametersIterator.hasNext()) {
            param0 = parametersIterator.next();
        }
        if (parametersIterator.hasNext()) {
            param1 = parametersIterator.next();
        }
        selectCheckbox(param0, param1);
    }

    public void selectCheckbox(String param0, String param1) {
        heatMapParametersComponent.setSelectedParameters(param0, param1);
    }

}
