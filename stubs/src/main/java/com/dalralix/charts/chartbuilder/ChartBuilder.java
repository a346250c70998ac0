package com.dalralix.charts.chartbuilder;

import com.dalralix.api.IBar;
import com.dalralix.api.ITimedData;
import com.dalralix.api.indicators.IndicatorWrapper;
import com.dalralix.charts.dataprovider.ICombinedDataManager;
import com.dalralix.charts.dataprovider.data.TimedDataDescriptor;
import com.dalralix.charts.dataprovider.datasequence.ICombinedDataSequence;
import com.dalralix.charts.dataprovider.datasequence.indicator.IIndicatorDataSequence;
import com.dalralix.charts.dataprovider.listener.IChartDataChangeListener;
import com.dalralix.charts.drawings.DrawingsManager;
import com.dalralix.charts.listeners.zoomtoarea.MetaDrawingsActionListener;
import com.dalralix.charts.listeners.zoomtoarea.MetaDrawingsMouseController;
import com.dalralix.charts.listeners.zoomtoarea.SubMetaDrawingsMouseController;
import com.dalralix.charts.mappers.time.ITimeToXMapper;
import com.dalralix.charts.mappers.value.IValueToYMapper;
import com.dalralix.charts.mappers.value.SubValueToYMapper;
import com.dalralix.charts.math.dataprovider.TargetProcessEnum;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.DoubleBinaryOperator;
import java.util.function.ToDoubleFunction;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Stand-in for the platform's chart window (chart builder and renderer): it shows the last bars of
 * a combined data manager's sequence as candles (a line from low to high, a rectangle from open to
 * close), one indicator of the manager as a line over them (or none), and one indicator sub-panel
 * with its drawings, whose indicators of the manager (one, or those added) share one value scale
 * and whose mouse, key and focus events go to 003's SubMetaDrawingsMouseController. It
 * repaints when the manager's data or indicators change; dragging the sub-panel moves the time
 * frame through the auto-scroll.
 */
public class ChartBuilder implements GuiRefresher, IMainOperationManager, ITimeToXMapper, MetaDrawingsActionListener {
    public static final int SUB_PANEL_ID = 1;
    private static final int BAR_WIDTH = 8;
    private static final int MARGIN = 20;

    private final ICombinedDataManager<?, ?, ?> manager;
    private final IndicatorWrapper mainIndicator;
    private final List<IndicatorWrapper> subIndicators = new CopyOnWriteArrayList<>();
    private final Map<Integer, Color> subIndicatorColors = new ConcurrentHashMap<>();
    private final int visibleBars;
    private final ChartState chartState = new ChartState();
    private final MouseControllerMetaDrawingsState metaDrawingsState = new MouseControllerMetaDrawingsState();
    private final SubIndicatorGroup subIndicatorGroup;
    private final DrawingsManager drawingsManager;
    private final SubMetaDrawingsMouseController subController;
    private final ValueMapper mainMapper = new ValueMapper();
    private final ValueMapper subMapper = new ValueMapper();
    private final JPanel mainPanel = new Panel(this::paintMain);
    private final JPanel subPanel = new Panel(this::paintSub);
    private final JLabel status = new JLabel(" ");
    private final JPanel component = new JPanel(new BorderLayout());
    private volatile ITimedData[] bars = new ITimedData[0];
    private volatile IIndicatorDataSequence indicators;
    private volatile Long endTime;

    /**
     * The main and the sub-panel's indicator may be null.
     */
    public ChartBuilder(ICombinedDataManager<?, ?, ?> manager, IndicatorWrapper mainIndicator,
            IndicatorWrapper subIndicator, int visibleBars) {
        this.manager = manager;
        this.mainIndicator = mainIndicator;
        this.visibleBars = visibleBars;
        if (subIndicator != null) {
            addSubIndicator(subIndicator, new Color(150, 60, 170));
        }
        subIndicatorGroup = new SubIndicatorGroup(SUB_PANEL_ID, subIndicators);
        drawingsManager = new DrawingsManager(this, id -> subMapper);
        subController = new SubMetaDrawingsMouseController(subIndicatorGroup, chartState, metaDrawingsState, this, this,
                this, this, new SubValueToYMapper(subIndicators, subMapper), drawingsManager);
        JPanel panels = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints(0, 0, 1, 1, 1, 3, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new java.awt.Insets(0, 0, 2, 0), 0, 0);
        panels.add(mainPanel, c);
        c.gridy = 1;
        c.weighty = 1;
        panels.add(subPanel, c);
        component.add(panels, BorderLayout.CENTER);
        component.add(status, BorderLayout.SOUTH);
        component.setPreferredSize(new Dimension(visibleBars * BAR_WIDTH + 2 * MARGIN + 60, 600));
        listenToSubPanel(subController);
        manager.addDataChangeListener(new DataChangeListener());
    }

    public JComponent getComponent() {
        return component;
    }

    public JPanel getSubPanel() {
        return subPanel;
    }

    public ChartState getChartState() {
        return chartState;
    }

    public MouseControllerMetaDrawingsState getMetaDrawingsState() {
        return metaDrawingsState;
    }

    public DrawingsManager getDrawingsManager() {
        return drawingsManager;
    }

    public ITimedData[] getBars() {
        return bars;
    }

    /**
     * An indicator of the manager, drawn in the sub-panel in the colour.
     */
    public void addSubIndicator(IndicatorWrapper indicator, Color color) {
        subIndicatorColors.put(indicator.getId(), color);
        subIndicators.add(indicator);
        refreshAllContent();
    }

    /**
     * Takes the manager's sequence of the bars shown again: the last ones, or those up to the time
     * the frame was moved to.
     */
    public void refresh() {
        Long last = endTime != null ? endTime : manager.getLastDataTime();
        ICombinedDataSequence<?, ?> sequence = manager.getDataSequence(visibleBars, last == null ? Long.MAX_VALUE : last, 0, true, false);
        ITimedData[] data = sequence.getTimedDataSequence().getData();
        int from = Math.min(sequence.getTimedDataSequence().getExtraBefore(), data.length);
        int to = Math.max(from, data.length - sequence.getTimedDataSequence().getExtraAfter());
        bars = java.util.Arrays.copyOfRange(data, from, to);
        indicators = sequence.getIndicatorDataSequence();
        TimedDataDescriptor descriptor = manager.getDataDescriptor();
        StringBuilder names = new StringBuilder();
        if (mainIndicator != null) {
            names.append(", ").append(mainIndicator.getName()).append(' ').append(mainIndicator.getOptParams()[0]);
        }
        for (IndicatorWrapper subIndicator : subIndicators) {
            names.append(", ").append(subIndicator.getName());
        }
        status.setText(descriptor.getInstrument() + " " + descriptor.getOfferSide() + " "
                + (descriptor.getTickBarSize() != null ? descriptor.getTickBarSize() + " " : "") + descriptor.getPeriod()
                + names + (bars.length > 0 ? ", last bar " + bars[bars.length - 1] : ""));
        refreshAllContent();
    }

    private void listenToSubPanel(MetaDrawingsMouseController controller) {
        subPanel.setFocusable(true);
        MouseAdapter mouse = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                subPanel.requestFocusInWindow();
                controller.mousePressed(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                controller.mouseReleased(e);
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                controller.mouseDragged(e);
            }

            @Override
            public void mouseMoved(MouseEvent e) {
                controller.mouseMoved(e);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                controller.mouseExited(e);
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                controller.mouseEntered(e);
            }
        };
        subPanel.addMouseListener(mouse);
        subPanel.addMouseMotionListener(mouse);
        subPanel.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                controller.keyPressed(e);
            }
        });
        subPanel.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {
                controller.focusGained(e);
            }

            @Override
            public void focusLost(FocusEvent e) {
                controller.focusLost(e);
            }
        });
    }

    /**
     * The value of the indicator's first output at the bar shown; null when it has none.
     */
    public Double indicatorValue(IndicatorWrapper wrapper, ITimedData bar) {
        IIndicatorDataSequence sequence = indicators;
        Object value = sequence == null || !sequence.isContainsDataFor(wrapper.getId()) ? null
                : sequence.getFormulaValue(wrapper.getId(), 0, bar.getTime());
        return value instanceof Double && !((Double) value).isNaN() ? (Double) value : null;
    }

    private void paintMain(Graphics2D g, int width, int height) {
        ITimedData[] shown = bars;
        mainMapper.setRange(shown, height, bar -> ((IBar) bar).getLow(), bar -> ((IBar) bar).getHigh());
        for (int i = 0; i < shown.length; i++) {
            IBar bar = (IBar) shown[i];
            int x = Math.round(xt(i));
            g.setColor(Color.DARK_GRAY);
            g.drawLine(x, mainMapper.yv(bar.getHigh()), x, mainMapper.yv(bar.getLow()));
            int top = mainMapper.yv(Math.max(bar.getOpen(), bar.getClose()));
            int bottom = mainMapper.yv(Math.min(bar.getOpen(), bar.getClose()));
            g.setColor(bar.getClose() >= bar.getOpen() ? new Color(0, 150, 70) : new Color(200, 40, 40));
            g.fillRect(x - BAR_WIDTH / 2 + 1, top, BAR_WIDTH - 2, Math.max(1, bottom - top));
        }
        if (mainIndicator != null) {
            drawLine(g, shown, mainIndicator, mainMapper, Color.BLUE, 1.5f);
        }
        drawScale(g, mainMapper, width, height);
    }

    private void paintSub(Graphics2D g, int width, int height) {
        ITimedData[] shown = bars;
        subMapper.setRange(shown, height, bar -> subIndicatorValue(bar, Math::min), bar -> subIndicatorValue(bar, Math::max));
        g.setColor(Color.LIGHT_GRAY);
        g.drawLine(0, subMapper.yv(0), width, subMapper.yv(0));
        // each line is thinner than the one added before it, so lines that lie on one another show
        List<IndicatorWrapper> lines = subIndicators;
        for (int i = 0; i < lines.size(); i++) {
            Color color = subIndicatorColors.get(lines.get(i).getId());
            drawLine(g, shown, lines.get(i), subMapper, color, 1.5f * (lines.size() - i));
        }
        for (DrawingsManager.Drawing drawing : drawingsManager.getDrawings(SUB_PANEL_ID)) {
            int x = Math.round(xt(drawing.getTime(), false));
            int y = subMapper.yv(drawing.getValue());
            g.setColor(drawing.isSelected() ? Color.ORANGE : Color.GRAY);
            g.fillRect(x - 4, y - 4, 9, 9);
            g.setColor(Color.BLACK);
            g.drawRect(x - 4, y - 4, 9, 9);
        }
        Point first = metaDrawingsState.getSelectingDrawingsFirstPoint();
        Point second = metaDrawingsState.getSelectingDrawingsSecondPoint();
        if (metaDrawingsState.isSelectingDrawings() && first != null && second != null) {
            Rectangle area = new Rectangle(first);
            area.add(second);
            g.setColor(Color.BLUE);
            g.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1, new float[] {4, 4}, 0));
            g.draw(area);
        }
        drawScale(g, subMapper, width, height);
    }

    /**
     * The lowest or highest value of the sub-panel's indicators at the bar; NaN when they have none.
     */
    private double subIndicatorValue(ITimedData bar, DoubleBinaryOperator choice) {
        Double result = null;
        for (IndicatorWrapper subIndicator : subIndicators) {
            Double value = indicatorValue(subIndicator, bar);
            result = value == null ? result : result == null ? value : choice.applyAsDouble(result, value);
        }
        return result == null ? Double.NaN : result;
    }

    private void drawLine(Graphics2D g, ITimedData[] shown, IndicatorWrapper wrapper, ValueMapper mapper, Color color,
            float width) {
        g.setColor(color);
        g.setStroke(new BasicStroke(width));
        Point previous = null;
        for (int i = 0; i < shown.length; i++) {
            Double value = indicatorValue(wrapper, shown[i]);
            Point point = value == null ? null : new Point(Math.round(xt(i)), mapper.yv(value));
            if (previous != null && point != null) {
                g.drawLine(previous.x, previous.y, point.x, point.y);
            }
            previous = point;
        }
        g.setStroke(new BasicStroke(1));
    }

    private static void drawScale(Graphics2D g, ValueMapper mapper, int width, int height) {
        g.setColor(Color.BLACK);
        String top = String.format("%.5f", mapper.vy(0, MARGIN));
        String bottom = String.format("%.5f", mapper.vy(0, height - MARGIN));
        g.drawString(top, width - g.getFontMetrics().stringWidth(top) - 4, MARGIN + 4);
        g.drawString(bottom, width - g.getFontMetrics().stringWidth(bottom) - 4, height - MARGIN + 4);
    }

    private float xt(int index) {
        return MARGIN + index * BAR_WIDTH + BAR_WIDTH / 2f;
    }

    @Override
    public long tx(float x, boolean exact) {
        ITimedData[] shown = bars;
        if (shown.length == 0) {
            return -1;
        }
        int index = Math.max(0, Math.min(shown.length - 1, (int) ((x - MARGIN) / BAR_WIDTH)));
        return shown[index].getTime();
    }

    @Override
    public float xt(long time, boolean exact) {
        ITimedData[] shown = bars;
        int index = 0;
        while (index + 1 < shown.length && shown[index + 1].getTime() <= time) {
            index++;
        }
        return xt(index);
    }

    @Override
    public void moveTimeFrame(int xFrom, int xTo, int yFrom, int yTo, boolean fast, Runnable afterMove) {
        ITimedData[] shown = bars;
        int index = shown.length - 1 - (xTo - xFrom) / BAR_WIDTH;
        endTime = index >= shown.length - 1 || shown.length == 0 ? null : shown[Math.max(0, index)].getTime();
        refresh();
        if (afterMove != null) {
            afterMove.run();
        }
    }

    @Override
    public void refreshSubContentBySubPanelId(int subPanelId) {
        subPanel.repaint();
    }

    @Override
    public void refreshAllContent() {
        mainPanel.repaint();
        subPanel.repaint();
    }

    @Override
    public void selectingDrawingsStarted() {
    }

    @Override
    public void selectingDrawingsEnded() {
        long selected = drawingsManager.getDrawings(SUB_PANEL_ID).stream().filter(DrawingsManager.Drawing::isSelected).count();
        status.setText(selected + " drawing(s) selected");
    }

    @Override
    public void measuringCandlesStarted() {
    }

    @Override
    public void measuringCandlesEnded() {
    }

    private interface Painter {
        void paint(Graphics2D g, int width, int height);
    }

    private static class Panel extends JPanel {
        private final Painter painter;

        Panel(Painter painter) {
            this.painter = painter;
            setBackground(Color.WHITE);
        }

        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            painter.paint((Graphics2D) g, getWidth(), getHeight());
        }
    }

    /**
     * Values from the lowest to the highest of the bars shown fill the height less the margins; a
     * bar whose value is NaN is left out.
     */
    private static class ValueMapper implements IValueToYMapper {
        private volatile double min = 0;
        private volatile double max = 1;
        private volatile int height = 100;

        void setRange(ITimedData[] shown, int height, ToDoubleFunction<ITimedData> low, ToDoubleFunction<ITimedData> high) {
            double newMin = Double.MAX_VALUE;
            double newMax = -Double.MAX_VALUE;
            for (ITimedData bar : shown) {
                double barLow = low.applyAsDouble(bar);
                double barHigh = high.applyAsDouble(bar);
                newMin = Double.isNaN(barLow) ? newMin : Math.min(newMin, barLow);
                newMax = Double.isNaN(barHigh) ? newMax : Math.max(newMax, barHigh);
            }
            if (newMin <= newMax) {
                min = newMin;
                max = newMax > newMin ? newMax : newMin + 1e-5;
            }
            this.height = height;
        }

        @Override
        public double vy(int shift, int y) {
            return max - (y + shift - MARGIN) * (max - min) / Math.max(1, height - 2 * MARGIN);
        }

        @Override
        public int yv(double value) {
            return MARGIN + (int) Math.round((max - value) * (height - 2 * MARGIN) / (max - min));
        }
    }

    private class DataChangeListener implements IChartDataChangeListener {
        private volatile boolean refreshQueued;

        private void refreshLater() {
            if (!refreshQueued) {
                refreshQueued = true;
                SwingUtilities.invokeLater(() -> {
                    refreshQueued = false;
                    refresh();
                });
            }
        }

        @Override
        public void dataChanged(long start, long end, TimedDataDescriptor dataDescriptor, ITimedData originalData, boolean newDataOnRight) {
            refreshLater();
        }

        @Override
        public void veryFrequentDataChanged(long start, long end, TimedDataDescriptor dataDescriptor, ITimedData originalData,
                boolean newDataOnRight) {
            refreshLater();
        }

        @Override
        public void loadingStarted(Object source, TimedDataDescriptor timedDataDescriptor) {
        }

        @Override
        public void loadingFinished(Object source, TimedDataDescriptor timedDataDescriptor) {
            refreshLater();
        }

        @Override
        public void percentUpdated(Object source, BigDecimal percentUpdated, TargetProcessEnum targetProcess) {
        }

        @Override
        public void lastKnownDataChanged(ITimedData lastKnownData, TimedDataDescriptor dataDescriptor, boolean nowReturning) {
            refreshLater();
        }

        @Override
        public void veryFrequentLastKnownDataChanged(ITimedData lastKnownData, TimedDataDescriptor dataDescriptor, boolean nowReturning) {
            refreshLater();
        }

        @Override
        public void maxBufferSizeChanged(int count) {
        }

        @Override
        public void indicatorAdded(int shiftCount) {
            refreshLater();
        }

        @Override
        public void indicatorChanged(int shiftCount) {
            refreshLater();
        }

        @Override
        public void indicatorRemoved(int shiftCount) {
            refreshLater();
        }

        @Override
        public void indicatorsRemoved(Collection<Integer> shiftCountsOfRemoved) {
            refreshLater();
        }

        @Override
        public void calculationStarted() {
        }

        @Override
        public void calculationFinished() {
        }
    }
}
