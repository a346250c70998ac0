package com.dalralix.api.indicators;

import com.dalralix.api.IChartObject;
import com.dalralix.api.IIndicators.AppliedPrice;
import com.dalralix.api.Instrument;
import com.dalralix.api.JFTimeZone;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.indicators.OutputParameterInfo.DrawingStyle;
import com.dalralix.charts.math.indicators.IndicatorsProvider;
import com.dalralix.charts.persistence.IndicatorBean;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.StringJoiner;

/**
 * An indicator as a chart holds it: its id, its optional inputs, the prices it takes from the
 * chart's candles, how its outputs are drawn, and, when it is not calculated on the chart's own
 * feed, its instrument, period and side (null: the chart's).
 */
public class IndicatorWrapper {
    private final int id;
    private final IndicatorHolder indicatorHolder;
    private final Object[] optParams;
    private final AppliedPrice[] appliedPricesForCandles;
    private final OfferSide[] offerSidesForTicks;
    private final int[] outputShifts;
    private final boolean[] showOutputs;
    private final DrawingStyle[] drawingStyles;
    private Instrument instrument;
    private Period period;
    private Period basePeriod;
    private OfferSide offerSide;
    private DisplayMode displayMode = DisplayMode.LAST_BAR;
    private int[] parentIndicatorIds;
    private int[] parentIndicatorOutputIndexes;
    private boolean recalculateOnNewCandleOnly;
    private int subPanelId = -1;
    private List<IChartObject> chartObjects;
    private List<LevelInfo> levelInfoList;

    /**
     * The indicator of stored settings, started with the context, on the chart of the id. The
     * arrays of the settings replace the defaults as far as they reach.
     *
     * @throws IllegalArgumentException when no indicator has the settings' name
     */
    public IndicatorWrapper(IndicatorBean bean, IndicatorContext context, int chartId) {
        // The delegated constructor first sizes every array from the indicator's info and fills in
        // defaults. Each copy below then overwrites only a prefix: longer stored arrays are cut
        // off, and shorter ones leave the defaults in the remaining slots.
        this(bean.getId(), createHolder(bean.getName(), context), bean.getOptParams());
        copy(bean.getAppliedPricesForCandles(), appliedPricesForCandles);
        copy(bean.getSidesForTicks(), offerSidesForTicks);
        copy(bean.getShowOutputs(), showOutputs);
        copy(bean.getOutputShifts(), outputShifts);
        copy(bean.getDrawingStyles(), drawingStyles);
        // Ids and output indexes are copied only as a pair, so an id never keeps an output index
        // from another setting.
        if (bean.getParentIndicatorIds() != null && bean.getParentIndicatorOutputIndexes() != null) {
            copy(bean.getParentIndicatorIds(), parentIndicatorIds);
            copy(bean.getParentIndicatorOutputIndexes(), parentIndicatorOutputIndexes);
        }
        instrument = bean.getInstrument();
        period = bean.getPeriod();
        basePeriod = bean.getBasePeriod();
        offerSide = bean.getOfferSide();
        if (bean.getDisplayMode() != null) {
            displayMode = bean.getDisplayMode();
        }
        recalculateOnNewCandleOnly = bean.isRecalculateOnNewCandleOnly();
        // The stored value replaces the -1 default without any check.
        subPanelId = bean.getSubPanelId();
        // The lists are kept as the bean's own references, not copies.
        chartObjects = bean.getChartObjects();
        levelInfoList = bean.getLevelInfoList();
    }

    private static IndicatorHolder createHolder(String name, IndicatorContext context) {
        IndicatorHolder holder = IndicatorsProvider.getInstance().getIndicatorHolder(name, context.getHistory(),
                context.getNotificationUtils(), context.getFeedDescriptor());
        if (holder == null) {
            throw new IllegalArgumentException("Indicator " + name + " is not registered");
        }
        return holder;
    }

    /**
     * Both arguments must be arrays with compatible element types, or Array.getLength or
     * System.arraycopy throws. For example, a source of length 5 and a target of length 3 copies
     * the first 3 elements.
     */
    private static void copy(Object source, Object target) {
        if (source != null) {
            System.arraycopy(source, 0, target, 0, Math.min(java.lang.reflect.Array.getLength(source),
                    java.lang.reflect.Array.getLength(target)));
        }
    }

    /**
     * The indicator's inputs take the close price of candles and the bid of ticks; its outputs
     * are shown unshifted, as lines unless they are candles.
     */
    public IndicatorWrapper(int id, IndicatorHolder indicatorHolder, Object... optParams) {
        this.id = id;
        this.indicatorHolder = indicatorHolder;
        this.optParams = optParams;
        // getIndicator goes through indicatorHolder, so the holder must be assigned before this
        // line; a null holder throws NullPointerException.
        IndicatorInfo info = getIndicator().getIndicatorInfo();
        appliedPricesForCandles = new AppliedPrice[info.getNumberOfInputs()];
        Arrays.fill(appliedPricesForCandles, AppliedPrice.CLOSE);
        // Each -1 means the input at that position takes the chart's prices rather than another
        // indicator's output.
        parentIndicatorIds = new int[info.getNumberOfInputs()];
        Arrays.fill(parentIndicatorIds, -1);
        // The output indexes default to 0 and only matter where the id at the same position is not
        // -1.
        parentIndicatorOutputIndexes = new int[info.getNumberOfInputs()];
        offerSidesForTicks = new OfferSide[info.getNumberOfInputs()];
        Arrays.fill(offerSidesForTicks, OfferSide.BID);
        outputShifts = new int[info.getNumberOfOutputs()];
        showOutputs = new boolean[info.getNumberOfOutputs()];
        Arrays.fill(showOutputs, true);
        drawingStyles = new DrawingStyle[info.getNumberOfOutputs()];
        for (int i = 0; i < drawingStyles.length; i++) {
            // INT and OBJECT outputs default to NONE, so they are not drawn until a style is set.
            OutputParameterInfo.Type type = getIndicator().getOutputParameterInfo(i).getType();
            drawingStyles[i] = type == OutputParameterInfo.Type.DOUBLE ? DrawingStyle.LINE
                    : type == OutputParameterInfo.Type.CANDLE ? DrawingStyle.CANDLES : DrawingStyle.NONE;
        }
    }

    /**
     * The period with its bars starting in the time zone, where bars of the period may; null
     * stays null.
     */
    public static Period inTimeZone(Period period, JFTimeZone timeZone) {
        // A null period, a null zone, a unit-less period, or a zone the period's bars cannot start
        // in returns the same object unchanged.
        if (period == null || timeZone == null || period.getUnit() == null
                || !Period.isTimeZoneValid(period.getUnit(), period.getNumOfUnits(), timeZone)) {
            return period;
        }
        // Builds a new custom period with the same unit and count; the original period is not
        // changed.
        return Period.createCustomPeriod(period.getUnit(), period.getNumOfUnits(), timeZone);
    }

    public int getId() {
        return id;
    }

    public IndicatorHolder getIndicatorHolder() {
        return indicatorHolder;
    }

    public IIndicator getIndicator() {
        return indicatorHolder.getIndicator();
    }

    public String getName() {
        return getIndicator().getIndicatorInfo().getName();
    }

    public Object[] getOptParams() {
        return optParams;
    }

    /**
     * The name with the optional parameters and the inputs, such as "SMA(14, CLOSE)": an input
     * taken from another of the chart's indicators shows as that one's name, and on a tick chart
     * the offer sides show in place of the applied prices.
     */
    public String getNameWithParams(List<IndicatorWrapper> indicators, boolean ticks) {
        StringJoiner params = new StringJoiner(", ", getName() + "(", ")");
        for (Object optParam : optParams) {
            params.add(String.valueOf(optParam));
        }
        Object[] inputs = ticks ? offerSidesForTicks : appliedPricesForCandles;
        for (int i = 0; inputs != null && i < inputs.length; i++) {
            IndicatorWrapper parent = null;
            // When several of the chart's indicators share the id, the last match wins. Inputs at
            // positions beyond parentIndicatorIds show their price or side.
            for (int j = 0; parentIndicatorIds != null && i < parentIndicatorIds.length && j < indicators.size(); j++) {
                if (indicators.get(j).getId() == parentIndicatorIds[i]) {
                    parent = indicators.get(j);
                }
            }
            // Parent names are built recursively, so parent ids must not form a cycle; a cycle
            // would recurse until the stack overflows.
            params.add(parent != null ? parent.getNameWithParams(indicators, ticks) : String.valueOf(inputs[i]));
        }
        return params.toString();
    }

    public AppliedPrice[] getAppliedPricesForCandles() {
        return appliedPricesForCandles;
    }

    public OfferSide[] getOfferSidesForTicks() {
        return offerSidesForTicks;
    }

    public int[] getOutputShifts() {
        return outputShifts;
    }

    public boolean[] getShowOutputs() {
        return showOutputs;
    }

    public DrawingStyle[] getDrawingStyles() {
        return drawingStyles;
    }

    /**
     * The indicator's own getMinMax(int outputIdx, Object values, int firstVisibleValueIndex,
     * int lastVisibleValueIndex), when it has one; the chart then takes the output's range from it.
     */
    public Method getMinMaxMethod() {
        // The method is looked up by reflection on every call, and getMethod finds only public
        // methods, including inherited ones.
        try {
            return getIndicator().getClass().getMethod("getMinMax", int.class, Object.class, int.class, int.class);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    public Instrument getInstrument() {
        return instrument;
    }

    public void setInstrument(Instrument instrument) {
        this.instrument = instrument;
    }

    public Period getPeriod() {
        return period;
    }

    public Period getPeriod(JFTimeZone timeZone) {
        return inTimeZone(period, timeZone);
    }

    public void setPeriod(Period period) {
        this.period = period;
    }

    /**
     * The period at whose start an unstable indicator begins again; null for none.
     */
    public Period getBasePeriod() {
        return basePeriod;
    }

    public Period getBasePeriod(JFTimeZone timeZone) {
        return inTimeZone(basePeriod, timeZone);
    }

    public void setBasePeriod(Period basePeriod) {
        this.basePeriod = basePeriod;
    }

    public OfferSide getOfferSide() {
        return offerSide;
    }

    public void setOfferSide(OfferSide offerSide) {
        this.offerSide = offerSide;
    }

    public DisplayMode getDisplayMode() {
        return displayMode;
    }

    /**
     * The ids of the indicators whose outputs are this one's inputs, one an input (-1: the
     * chart's prices), and the index of the output each input takes.
     */
    public int[] getParentIndicatorIds() {
        return parentIndicatorIds;
    }

    public int[] getParentIndicatorOutputIndexes() {
        return parentIndicatorOutputIndexes;
    }

    /**
     * Both arrays are replaced by reference, and their lengths are not checked against the
     * indicator's number of inputs.
     */
    public void setParentIndicators(int[] parentIndicatorIds, int[] parentIndicatorOutputIndexes) {
        this.parentIndicatorIds = parentIndicatorIds;
        this.parentIndicatorOutputIndexes = parentIndicatorOutputIndexes;
    }

    public boolean isRecalculateOnNewCandleOnly() {
        return recalculateOnNewCandleOnly;
    }

    /**
     * The sub panel the indicator is drawn in; -1 for the chart's main panel.
     */
    public int getSubPanelId() {
        return subPanelId;
    }

    public List<IChartObject> getChartObjects() {
        return chartObjects;
    }

    public void setChartObjects(List<IChartObject> chartObjects) {
        this.chartObjects = chartObjects;
    }

    public List<LevelInfo> getLevelInfoList() {
        return levelInfoList;
    }

    public void setLevelInfoList(List<LevelInfo> levelInfoList) {
        this.levelInfoList = levelInfoList;
    }
}
