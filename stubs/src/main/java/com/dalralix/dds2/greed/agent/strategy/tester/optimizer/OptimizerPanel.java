/*
 * Stand-in for the platform's optimizer panel, which the desktop window hosts. It takes a strategy
 * and ranges of values for its @Configurable fields, runs the presets in batches with
 * OptimizationBatchRunner, and shows each preset's row (OptimizerTableBean) in a table and the
 * profits in HeatMapComponent; a click on a heat map cell shows only the rows of its values.
 */
package com.dalralix.dds2.greed.agent.strategy.tester.optimizer;

import com.dalralix.api.IStrategy;
import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.system.ITesterClient;
import com.dalralix.charts.data.datacache.LoadingProgressAdapter;
import com.dalralix.dds2.greed.agent.strategy.bean.StrategyNewBean;
import com.dalralix.dds2.greed.agent.strategy.params.Variable;
import com.dalralix.dds2.greed.agent.strategy.tester.ExecutionControl;
import com.dalralix.dds2.greed.agent.strategy.tester.TesterAccount;
import com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced.AdvancedOptimizationResult;
import com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced.AdvancedOptimizationResults;
import com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced.FilterParam;
import com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced.HeatMapComponent;
import com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced.OptimizationParameter;
import com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced.algorithms.GeneticAlgorithmIterator;
import com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced.algorithms.MonteCarloIterator;
import com.dalralix.dds2.greed.agent.strategy.tester.util.HistoricalTesterUtils;
import com.dalralix.dds2.greed.agent.strategy.tester.util.OptimizerStrategyBean;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.RowFilter;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableRowSorter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OptimizerPanel extends JPanel implements IOptimizerPanel {
    private static final long serialVersionUID = 1L;
    private static final Logger LOGGER = LoggerFactory.getLogger(OptimizerPanel.class);
    private static final String[] COLUMNS = {"Pass", "Parameters", "Equity", "Profit/Loss", "Balance", "Orders",
            "Profit factor", "Removed"};

    private final Supplier<IStrategy> strategies;
    private final Map<String, OptimizationParameter> ranges;
    private final TesterAccount account;
    private final Set<Instrument> instruments;
    private final long from;
    private final long to;
    private final List<OptimizerTableBean> rows = new ArrayList<>();
    private final RowsModel rowsModel = new RowsModel();
    private final TableRowSorter<RowsModel> sorter = new TableRowSorter<>(rowsModel);
    private final JPanel heatMapHost = new JPanel(new BorderLayout());
    private final HeatMapComponent heatMap;
    private final AdvancedOptimizationResults results = new AdvancedOptimizationResults();
    private final AtomicBoolean dataUpdated = new AtomicBoolean();
    private final Timer refresh = new Timer(300, e -> refreshRows());

    /**
     * @param strategies a new instance of the strategy for each preset
     * @param ranges the values of each @Configurable field, by the field's name
     */
    public OptimizerPanel(Supplier<IStrategy> strategies, Map<String, OptimizationParameter> ranges, TesterAccount account,
            Set<Instrument> instruments, long from, long to) {
        super(new BorderLayout());
        this.strategies = strategies;
        this.ranges = ranges;
        this.account = account;
        this.instruments = instruments;
        this.from = from;
        this.to = to;
        JTable table = new JTable(rowsModel);
        table.setRowSorter(sorter);
        JScrollPane tableScroll = new JScrollPane(table);
        tableScroll.setPreferredSize(new Dimension(900, 250));
        heatMap = new HeatMapComponent(this::filter, () -> sorter.setRowFilter(null), reset -> heatMapHost);
        heatMap.init(ranges);
        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tableScroll, heatMapHost);
        add(split, BorderLayout.CENTER);
        refresh.start();
    }

    /**
     * Runs the presets of the ranges, chosen by the optimization type, in batches, on the calling
     * thread; the table and the heat map follow each batch.
     */
    public void run(OptimizationType type, int batchSize, double dropDown) {
        TesterBean testerBean = new TesterBean(StrategyNewBean.createFilelessBean(strategies.get()), null, null,
                ITesterClient.DataLoadingMethod.ALL_TICKS, OfferSide.BID, Period.TICK, account, instruments, this);
        testerBean.from = from;
        testerBean.to = to;
        testerBean.optimizationInputs = ranges;
        testerBean.presets = StrategyParameterCombinator.getCombinations(ranges);
        List<OptimizerStrategyBean> beans = new ArrayList<>();
        for (OptimizerPreset preset : testerBean.presets) {
            beans.add(createBean(testerBean, preset));
        }
        IOptimizationStrategyIterator iterator;
        if (type == OptimizationType.MONTECARLO) {
            iterator = new MonteCarloIterator(testerBean, beans, 30, batchSize);
        } else if (type == OptimizationType.GENETIC) {
            iterator = new GeneticAlgorithmIterator(testerBean, beans, 50, batchSize);
        } else {
            iterator = new StrategyIterator(beans, batchSize);
        }
        while (iterator.hasNext()) {
            List<OptimizerStrategyBean> batch = new ArrayList<>(iterator.getNextBatch());
            init(batch);
            OptimizationBatchRunner runner = new OptimizationBatchRunner(testerBean, batch, true,
                    HistoricalTesterUtils.createTicksLoadingDescriptor(null, null, null, testerBean.dataLoadingMethod),
                    new LoadingProgressAdapter(), new HashMap<>(), (id, source, t) -> LOGGER.error(source + ": " + t, t), dropDown, null, null);
            runner.addListener(event -> removeReport(event.getStrategy()));
            runner.run();
            for (OptimizerStrategyBean bean : batch) {
                bean.setOptimizationResults();
                results.addAdvancedOptimizationResult(bean.preset, bean.advancedOptimizationResult);
            }
            fireDataUpdated(false);
            SwingUtilities.invokeLater(() -> heatMap.update(results));
        }
        for (OptimizerStrategyBean bean : iterator.getSkippedBeans()) {
            AdvancedOptimizationResult skipped = new AdvancedOptimizationResult(bean.preset, 0);
            skipped.isSkipped = true;
            results.addAdvancedOptimizationResult(bean.preset, skipped);
        }
        SwingUtilities.invokeLater(() -> {
            heatMap.update(results);
            heatMap.setHeatMapCompleted(true);
            heatMap.prepareParametersPanel(ranges.keySet());
        });
    }

    /**
     * A bean of a new strategy instance whose @Configurable fields hold the preset's values.
     */
    private OptimizerStrategyBean createBean(TesterBean testerBean, OptimizerPreset preset) {
        IStrategy strategy = strategies.get();
        List<String[]> values = new ArrayList<>();
        for (String name : ranges.keySet()) {
            Variable variable = preset.parameterValues.get(name);
            try {
                strategy.getClass().getField(name).set(strategy, variable.getValue());
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("No public field " + name + " of " + strategy.getClass().getName(), e);
            }
            values.add(new String[] {name, String.valueOf(variable.getValue())});
        }
        return new OptimizerStrategyBean(testerBean, strategy, values, preset);
    }

    private void filter(FilterParam filterParam) {
        sorter.setRowFilter(new RowFilter<RowsModel, Integer>() {
            @Override
            public boolean include(Entry<? extends RowsModel, ? extends Integer> entry) {
                OptimizerPreset preset = rows.get(entry.getIdentifier()).getVariables();
                return matches(preset, filterParam.getCoordinateXName(), filterParam.getCoordinateXValue())
                        && matches(preset, filterParam.getCoordinateYName(), filterParam.getCoordinateYValue());
            }
        });
    }

    private static boolean matches(OptimizerPreset preset, String name, Object value) {
        Variable variable = preset.parameterValues.get(name);
        return variable == null || Objects.equals(variable.getValue(), value);
    }

    private void refreshRows() {
        if (dataUpdated.getAndSet(false)) {
            synchronized (rows) {
                for (OptimizerTableBean row : rows) {
                    if (row.getAccount() != null && !row.isBlocked()) {
                        row.calculateEquity();
                        row.calculateProfit();
                        row.calculateBalance();
                        row.calculateTotal();
                        row.calculateProfitFactor();
                    }
                }
            }
            rowsModel.fireTableDataChanged();
        }
    }

    @Override
    public void clearData() {
        synchronized (rows) {
            rows.clear();
        }
        fireDataUpdated(true);
    }

    /**
     * Adds a row for each strategy of a batch about to run.
     */
    @Override
    public void init(List<OptimizerStrategyBean> strategies) {
        synchronized (rows) {
            for (OptimizerStrategyBean bean : strategies) {
                rows.add(new OptimizerTableBean(rows.size() + 1, bean.optimizerAccount, bean.testerReport, bean.preset,
                        bean.strategy));
            }
        }
        fireDataUpdated(false);
    }

    /**
     * No visual tester controls the run.
     */
    @Override
    public void setExecutionControl(ExecutionControl executionControl) {
    }

    @Override
    public void clearResources() {
        refresh.stop();
    }

    @Override
    public void fireDataUpdated(boolean reset) {
        dataUpdated.set(true);
    }

    /**
     * Marks the row of a strategy the drop-down limit removed.
     */
    @Override
    public void removeReport(IStrategy strategy) {
        synchronized (rows) {
            for (OptimizerTableBean row : rows) {
                if (row.getStrategy() == strategy) {
                    row.setBlocked(true);
                }
            }
        }
        fireDataUpdated(false);
    }

    private class RowsModel extends AbstractTableModel {
        private static final long serialVersionUID = 1L;

        @Override
        public int getRowCount() {
            synchronized (rows) {
                return rows.size();
            }
        }

        @Override
        public int getColumnCount() {
            return COLUMNS.length;
        }

        @Override
        public String getColumnName(int column) {
            return COLUMNS[column];
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            OptimizerTableBean row;
            synchronized (rows) {
                row = rows.get(rowIndex);
            }
            switch (columnIndex) {
            case 0:
                return row.getPass();
            case 1:
                return row.getParamsBean();
            case 2:
                return String.format("%.2f", row.getEquityBean().getValue());
            case 3:
                return String.format("%.2f", row.getProfitBean().getValue());
            case 4:
                return String.format("%.2f", row.getBalanceBean().getValue());
            case 5:
                return row.getTotalBean();
            case 6:
                return String.format("%.2f", row.getProfitFactorBean().getValue());
            default:
                return row.isBlocked() ? "yes" : "";
            }
        }
    }
}
