/*
 * Turns twelve configurable choices into the Java source of a crossover trading strategy and opens
 * that source as a new, unsaved strategy in the client's editor and workspace tree. The choices
 * form four signals (up open, up close, down open, down close), and each signal is two crossing
 * values plus a direction. onStart runs generateStrategyCode, then openInEditor, then stops the
 * plugin context, so one start produces one strategy. The generated class declares parameters only
 * for the indicators that some signal uses, and it gets one check method per signal. openInEditor
 * renames the template class, builds the bean and tree node, and hands the visible UI changes to
 * the event dispatch thread.
 */
package com.dalralix.dds2.greed.gui.plugins.strategywizard;

import com.dalralix.api.Configurable;
import com.dalralix.api.JFException;
import com.dalralix.api.impl.StrategyWrapper;
import com.dalralix.api.plugins.IPluginContext;
import com.dalralix.api.plugins.Plugin;
import com.dalralix.charts.persistence.IdManager;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.agent.strategy.StrategyType;
import com.dalralix.dds2.greed.agent.strategy.bean.JFRunnableStatus;
import com.dalralix.dds2.greed.agent.strategy.bean.StrategyNewBean;
import com.dalralix.dds2.greed.agent.strategy.ide.api.ServiceSourceType;
import com.dalralix.dds2.greed.gui.JForexClientFormLayoutManager;
import com.dalralix.dds2.greed.gui.component.chart.ChartTabsAndFramesController;
import com.dalralix.dds2.greed.gui.component.tree.FileChooserDialogHelper;
import com.dalralix.dds2.greed.gui.component.tree.WorkspaceJTree;
import com.dalralix.dds2.greed.gui.component.tree.nodes.StrategyTreeNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.WorkspaceNodeFactory;

import java.awt.EventQueue;
import java.io.File;
import java.io.UnsupportedEncodingException;

/**
 * A plugin whose whole job is code generation at start; it keeps no state between runs other than
 * the public configurable fields below.
 */
public class CrossingStrategyWizard extends Plugin {
    
    /**
     * The twelve fields form four groups of three: first value, direction, second value. Only the
     * first field of each group has a caption, and the other two use a single-space label. By
     * default the up signals open when the close crosses above the MA and close when it crosses
     * below it; the down signals mirror this.
     */
    @Configurable(value = "Crossover UP OPEN signal:", obligatory = true)
    public CrossingValue signalUpOpenValue1 = CrossingValue.CLOSE_PRICE;
    @Configurable(value = " ", obligatory = true)
    public CrossoverType signalUpOpenType = CrossoverType.UP;
    @Configurable(value = " ", obligatory = true)
    public CrossingValue signalUpOpenValue2 = CrossingValue.MA;
    @Configurable(value = "Crossover UP CLOSE signal:", obligatory = true)
    public CrossingValue signalUpCloseValue1 = CrossingValue.CLOSE_PRICE;
    @Configurable(value = " ", obligatory = true)
    public CrossoverType signalUpCloseType = CrossoverType.DOWN;
    @Configurable(value = " ", obligatory = true)
    public CrossingValue signalUpCloseValue2 = CrossingValue.MA;
    @Configurable(value = "Crossover DOWN OPEN signal:", obligatory = true)
    public CrossingValue signalDownOpenValue1 = CrossingValue.CLOSE_PRICE;
    @Configurable(value = " ", obligatory = true)
    public CrossoverType signalDownOpenType = CrossoverType.DOWN;
    @Configurable(value = " ", obligatory = true)
    public CrossingValue signalDownOpenValue2 = CrossingValue.MA;
    @Configurable(value = "Crossover DOWN CLOSE signal:", obligatory = true)
    public CrossingValue signalDownCloseValue1 = CrossingValue.CLOSE_PRICE;
    @Configurable(value = " ", obligatory = true)
    public CrossoverType signalDownCloseType = CrossoverType.UP;
    @Configurable(value = " ", obligatory = true)
    public CrossingValue signalDownCloseValue2 = CrossingValue.MA;

    /**
     * The order matters: the source must exist before openInEditor can write it to a file, and
     * context.stop runs only if both steps succeed.
     */
    @Override
    public void onStart(final IPluginContext context) throws JFException {
        try {
            final String code = generateStrategyCode();
            openInEditor(code);
            context.stop();
        } catch (final Throwable x) {
            throw new JFException(x);
        }
    }
    
    /**
     * Builds the whole source text with CRLF line endings. The class is named CrossingStrategy
     * here, and openInEditor replaces that name by matching the text " class CrossingStrategy ",
     * so the spacing of the class header must not change.
     */
    private String generateStrategyCode() {
        final StringBuilder code = new StringBuilder();
        code.append("package jforex;\r\n");
        code.append("\r\n");
        code.append("import java.math.*;\r\n");
        code.append("import java.util.*;\r\n");
        code.append("import java.text.*;\r\n");
        code.append("\r\n");
        code.append("import com.dalralix.api.*;\r\n");
        code.append("\r\n");
        code.append("public class CrossingStrategy implements IStrategy {\r\n");
        code.append("    private IEngine engine;\r\n");
        code.append("    private IConsole console;\r\n");
        code.append("    private IHistory history;\r\n");
        code.append("    private IContext context;\r\n");
        code.append("    private IIndicators indicators;\r\n");
        code.append("    private IUserInterface userInterface;\r\n");
        code.append("\r\n");
        // In the generated class this counter only grows and is appended to the order label, so
        // each submitted order gets a distinct label such as CrossingStrategy1, CrossingStrategy2.
        code.append("    private int orderIndex = 0;\r\n");
        code.append("\r\n");
        // Instrument, period and offer side are always declared, because onBar and every check
        // method read them.
        code.append("    @Configurable(\"Instrument\")\r\n");
        code.append("    public Instrument myInstrument = Instrument.EURUSD;\r\n");
        code.append("    @Configurable(\"Period\")\r\n");
        code.append("    public Period myPeriod = Period.TEN_MINS;\r\n");
        code.append("    @Configurable(\"Offer side\")\r\n");
        code.append("    public OfferSide myOfferSide = OfferSide.BID;\r\n");
        // The MA parameters are declared only if at least one of the eight value fields is MA. The
        // check methods refer to maType and maPeriod only for MA values, so this condition and the
        // MA case in the loop below must stay in step, or the generated class will not compile.
        if (signalUpOpenValue1 == CrossingValue.MA || signalUpOpenValue2 == CrossingValue.MA ||
                signalUpCloseValue1 == CrossingValue.MA || signalUpCloseValue2 == CrossingValue.MA ||
                signalDownOpenValue1 == CrossingValue.MA || signalDownOpenValue2 == CrossingValue.MA ||
                signalDownCloseValue1 == CrossingValue.MA || signalDownCloseValue2 == CrossingValue.MA) {
            code.append("    @Configurable(value = \"MA type\", options = {\"SMA\", \"EMA\", \"WMA\", \"DEMA\", \"TEMA\", \"TRIMA\", \"KAMA\", \"MAMA\", \"T3\", \"HMA\", \"LWMA\", \"SMMA\"})\r\n");
            code.append("    public String maType = \"SMA\";\r\n");
            code.append("    @Configurable(\"MA period\")\r\n");
            code.append("    public int maPeriod = 30;\r\n");
        }
        // The same rule holds for Bollinger Bands: its four parameters appear only when some value
        // field is BBANDS, matching the BBANDS case of the generated check methods.
        if (signalUpOpenValue1 == CrossingValue.BBANDS || signalUpOpenValue2 == CrossingValue.BBANDS ||
                signalUpCloseValue1 == CrossingValue.BBANDS || signalUpCloseValue2 == CrossingValue.BBANDS ||
                signalDownOpenValue1 == CrossingValue.BBANDS || signalDownOpenValue2 == CrossingValue.BBANDS ||
                signalDownCloseValue1 == CrossingValue.BBANDS || signalDownCloseValue2 == CrossingValue.BBANDS) {
            code.append("    @Configurable(\"BBANDS Time period\")\r\n");
            code.append("    public int bbandsPeriod = 20;\r\n");
            code.append("    @Configurable(\"BBANDS Nb Dev Up\")\r\n");
            code.append("    public double bbandsNbDevUp = 2;\r\n");
            code.append("    @Configurable(\"BBANDS Nb Dev Dn\")\r\n");
            code.append("    public double bbandsNbDevDn = 2;\r\n");
            code.append("    @Configurable(value = \"BBANDS MA type\", options = {\"SMA\", \"EMA\", \"WMA\", \"DEMA\", \"TEMA\", \"TRIMA\", \"KAMA\", \"MAMA\", \"T3\", \"HMA\", \"LWMA\", \"SMMA\"})\r\n");
            code.append("    public String bbandsMaType = \"EMA\";\r\n");
        }
        // A single period parameter for the price channel, emitted only when a value field is
        // PCHANNEL.
        if (signalUpOpenValue1 == CrossingValue.PCHANNEL || signalUpOpenValue2 == CrossingValue.PCHANNEL ||
                signalUpCloseValue1 == CrossingValue.PCHANNEL || signalUpCloseValue2 == CrossingValue.PCHANNEL ||
                signalDownOpenValue1 == CrossingValue.PCHANNEL || signalDownOpenValue2 == CrossingValue.PCHANNEL ||
                signalDownCloseValue1 == CrossingValue.PCHANNEL || signalDownCloseValue2 == CrossingValue.PCHANNEL) {
            code.append("    @Configurable(\"PCHANNEL Time period\")\r\n");
            code.append("    public int pchannelPeriod = 14;\r\n");
        }
        // Two periods for the AC indicator, emitted only when a value field is AC. The generated
        // call feeds both to "AC2" in this order: fast, then slow.
        if (signalUpOpenValue1 == CrossingValue.AC || signalUpOpenValue2 == CrossingValue.AC ||
                signalUpCloseValue1 == CrossingValue.AC || signalUpCloseValue2 == CrossingValue.AC ||
                signalDownOpenValue1 == CrossingValue.AC || signalDownOpenValue2 == CrossingValue.AC ||
                signalDownCloseValue1 == CrossingValue.AC || signalDownCloseValue2 == CrossingValue.AC) {
            code.append("    @Configurable(\"AC Fast period\")\r\n");
            code.append("    public int acFastPeriod = 5;\r\n");
            code.append("    @Configurable(\"AC Slow period\")\r\n");
            code.append("    public int acSlowPeriod = 34;\r\n");
        }
        // The awesome oscillator needs two periods and two MA type names. The type names are
        // strings that the check methods turn into enum ordinals at run time.
        if (signalUpOpenValue1 == CrossingValue.AWESOME || signalUpOpenValue2 == CrossingValue.AWESOME ||
                signalUpCloseValue1 == CrossingValue.AWESOME || signalUpCloseValue2 == CrossingValue.AWESOME ||
                signalDownOpenValue1 == CrossingValue.AWESOME || signalDownOpenValue2 == CrossingValue.AWESOME ||
                signalDownCloseValue1 == CrossingValue.AWESOME || signalDownCloseValue2 == CrossingValue.AWESOME) {
            code.append("    @Configurable(\"AWESOME FasterMA period\")\r\n");
            code.append("    public int awesomeFasterMaPeriod = 5;\r\n");
            code.append("    @Configurable(value = \"AWESOME FasterMA type\", options = {\"SMA\", \"EMA\", \"WMA\", \"DEMA\", \"TEMA\", \"TRIMA\", \"KAMA\", \"MAMA\", \"T3\", \"HMA\"})\r\n");
            code.append("    public String awesomeFasterMaType = \"SMA\";\r\n");
            code.append("    @Configurable(\"AWESOME SlowerMA period\")\r\n");
            code.append("    public int awesomeSlowerMaPeriod = 34;\r\n");
            code.append("    @Configurable(value = \"AWESOME SlowerMA type\", options = {\"SMA\", \"EMA\", \"WMA\", \"DEMA\", \"TEMA\", \"TRIMA\", \"KAMA\", \"MAMA\", \"T3\", \"HMA\"})\r\n");
            code.append("    public String awesomeSlowerMaType = \"SMA\";\r\n");
        }
        // Order sizing and protection parameters are always emitted, because submitOrder uses them
        // whatever signals are chosen.
        code.append("    @Configurable(\"Position amount\")\r\n");
        code.append("    public double amount = 0.001;\r\n");
        code.append("    @Configurable(\"Slippage\")\r\n");
        code.append("    public int slippage = 5;\r\n");
        code.append("    @Configurable(\"Stop loss (pips)\")\r\n");
        code.append("    public int stopLossPips = 25;\r\n");
        code.append("    @Configurable(\"Take profit (pips)\")\r\n");
        code.append("    public int takeProfitPips = 50;\r\n");
        code.append("\r\n");
        code.append("    public void onStart(IContext context) throws JFException {\r\n");
        code.append("        this.engine = context.getEngine();\r\n");
        code.append("        this.console = context.getConsole();\r\n");
        code.append("        this.history = context.getHistory();\r\n");
        code.append("        this.context = context;\r\n");
        code.append("        this.indicators = context.getIndicators();\r\n");
        code.append("        this.userInterface = context.getUserInterface();\r\n");
        code.append("\r\n");
        // Subscribes only to the configured instrument; onBar also ignores every other instrument
        // and period.
        code.append("        context.setSubscribedInstruments(Collections.singleton(myInstrument), true);\r\n");
        code.append("    }\r\n");
        code.append("\r\n");
        code.append("    public void onAccount(IAccount account) throws JFException {\r\n");
        code.append("    }\r\n");
        code.append("\r\n");
        code.append("    public void onMessage(IMessage message) throws JFException {\r\n");
        code.append("    }\r\n");
        code.append("\r\n");
        code.append("    public void onStop() throws JFException {\r\n");
        code.append("    }\r\n");
        code.append("\r\n");
        code.append("    public void onTick(Instrument instrument, ITick tick) throws JFException {\r\n");
        code.append("    }\r\n");
        code.append("\r\n");
        // In the generated onBar, each direction checks its open signal first. The close signal is
        // checked only when no open signal fires on the same bar. A new order is sent only if
        // existsOrder finds no active order with the same command, so each direction holds at most
        // one position opened by this logic.
        code.append("    public void onBar(Instrument instrument, Period period, IBar askBar, IBar bidBar) throws JFException {\r\n");
        code.append("        if (!instrument.equals(myInstrument) || !period.equals(myPeriod)) {\r\n");
        code.append("            return;\r\n");
        code.append("        }\r\n");
        code.append("\r\n");
        // The entry price is the close of the bar on the configured offer side, and submitOrder
        // also derives the stop-loss and take-profit prices from it.
        code.append("        double curPrice = myOfferSide == OfferSide.ASK ? askBar.getClose() : bidBar.getClose();\r\n");
        code.append("\r\n");
        code.append("        if (checkUpOpenSignal()) {\r\n");
        code.append("            if (!existsOrder(IEngine.OrderCommand.BUY)) {\r\n");
        code.append("                submitOrder(IEngine.OrderCommand.BUY, curPrice);\r\n");
        code.append("            }\r\n");
        code.append("        } else if (checkUpCloseSignal()) {\r\n");
        code.append("            closeOrders(IEngine.OrderCommand.BUY);\r\n");
        code.append("        }\r\n");
        code.append("\r\n");
        code.append("        if (checkDownOpenSignal()) {\r\n");
        code.append("            if (!existsOrder(IEngine.OrderCommand.SELL)) {\r\n");
        code.append("                submitOrder(IEngine.OrderCommand.SELL, curPrice);\r\n");
        code.append("            }\r\n");
        code.append("        } else if (checkDownCloseSignal()) {\r\n");
        code.append("            closeOrders(IEngine.OrderCommand.SELL);\r\n");
        code.append("        }\r\n");
        code.append("    }\r\n");
        
        // Emits the four check methods that onBar calls. The switch maps i to a method name and
        // its three fields. The names must match the calls in the onBar text above, and i stays
        // within 1 to 4, so value1, value2 and type are never left null.
        for (int i = 1; i <= 4; i++) {
            String methodName = "";
            CrossingValue value1 = null;
            CrossingValue value2 = null;
            CrossoverType type = null;
            switch (i) {
                case 1:
                    methodName = "checkUpOpenSignal";
                    value1 = signalUpOpenValue1;
                    value2 = signalUpOpenValue2;
                    type = signalUpOpenType;
                    break;
                case 2:
                    methodName = "checkUpCloseSignal";
                    value1 = signalUpCloseValue1;
                    value2 = signalUpCloseValue2;
                    type = signalUpCloseType;
                    break;
                case 3:
                    methodName = "checkDownOpenSignal";
                    value1 = signalDownOpenValue1;
                    value2 = signalDownOpenValue2;
                    type = signalDownOpenType;
                    break;
                case 4:
                    methodName = "checkDownCloseSignal";
                    value1 = signalDownCloseValue1;
                    value2 = signalDownCloseValue2;
                    type = signalDownCloseType;
                    break;
            }
            code.append("\r\n");
            code.append("    private boolean ").append(methodName).append("() throws JFException {\r\n");
            // j picks which side of the crossing is computed (1 is the first value, 2 the second),
            // and k picks the bar shift passed to the history or indicator call (1 for curValue, 2
            // for prevValue). Together they yield curValue1, prevValue1, curValue2 and prevValue2,
            // the four variables the return condition compares.
            for (int j = 1; j <= 2; j++) {
                final CrossingValue value = j == 1 ? value1 : value2;
                // For MA, BBANDS and PCHANNEL, the applied price of the indicator comes from the
                // opposite value. For example, OPEN_PRICE crossing MA computes the MA on OPEN.
                // When both values are indicators, the opposite value's applied price is CLOSE.
                final CrossingValue otherValue = j == 1 ? value2 : value1;
                for (int k = 1; k <= 2; k++) {
                    final String varName = k == 1 ? "curValue" : "prevValue";
                    switch (value) {
                        case MA:
                            // The "Object[] " prefix is written only when k is 1, so
                            // indicatorResult1 or indicatorResult2 is declared once and reassigned
                            // for the previous bar. Because of the j suffix, two indicator values
                            // in one signal get separate arrays and never clash.
                            code.append("        ").append(k == 1 ? "Object[] " : "").
                                    append("indicatorResult").append(j).append(" = indicators.calculateIndicator(myInstrument, myPeriod, new OfferSide[] {myOfferSide},\r\n");
                            code.append("                maType, new IIndicators.AppliedPrice[] {IIndicators.AppliedPrice.").
                                    append(otherValue.getAppliedPrice()).append("}, new Object[] {maPeriod}, ").append(k).append(");\r\n");
                            code.append("        double ").append(varName).append(j).append(" = (Double) indicatorResult").
                                    append(j).append("[0];\r\n");
                            break;
                        case BBANDS:
                            code.append("        ").append(k == 1 ? "Object[] " : "").
                                    append("indicatorResult").append(j).append(" = indicators.calculateIndicator(myInstrument, myPeriod, new OfferSide[] {myOfferSide},\r\n");
                            code.append("                \"BBANDS\", new IIndicators.AppliedPrice[] {IIndicators.AppliedPrice.").
                                    append(otherValue.getAppliedPrice()).append("},\r\n");
                            code.append("                new Object[] {bbandsPeriod, bbandsNbDevUp, bbandsNbDevDn, IIndicators.MaType.valueOf(bbandsMaType).ordinal()}, ").
                                    append(k).append(");\r\n");
                            code.append("        double ").append(varName).append(j).append(" = (Double) indicatorResult").
                                    append(j).append("[").append((type == CrossoverType.UP) ? 0 : 2).append("];\r\n");
                            break;
                        case PCHANNEL:
                            code.append("        ").append(k == 1 ? "Object[] " : "").
                                    append("indicatorResult").append(j).append(" = indicators.calculateIndicator(myInstrument, myPeriod, new OfferSide[] {myOfferSide},\r\n");
                            code.append("                \"PCHANNEL\", new IIndicators.AppliedPrice[] {IIndicators.AppliedPrice.").
                                    append(otherValue.getAppliedPrice()).
                                    append("}, new Object[] {pchannelPeriod}, ").append(k).append(");\r\n");
                            code.append("        double ").append(varName).append(j).append(" = (Double) indicatorResult").
                                    append(j).append("[").append((type == CrossoverType.UP) ? 0 : 1).append("];\r\n");
                            break;
                        case AC:
                            code.append("        ").append(k == 1 ? "Object[] " : "").
                                    append("indicatorResult").append(j).append(" = indicators.calculateIndicator(myInstrument, myPeriod, new OfferSide[] {myOfferSide},\r\n");
                            // AC does not take its applied price from the opposite value. The
                            // median price is always used, and output 0 is read.
                            code.append("                \"AC2\", new IIndicators.AppliedPrice[] {IIndicators.AppliedPrice.MEDIAN_PRICE").
                                    append("}, new Object[] {acFastPeriod, acSlowPeriod}, ").append(k).append(");\r\n");
                            code.append("        double ").append(varName).append(j).append(" = (Double) indicatorResult").
                                    append(j).append("[0];\r\n");
                            break;
                        case AWESOME:
                            code.append("        ").append(k == 1 ? "Object[] " : "").
                                    append("indicatorResult").append(j).append(" = indicators.calculateIndicator(myInstrument, myPeriod, new OfferSide[] {myOfferSide},\r\n");
                            // The awesome oscillator likewise always uses the close price. valueOf
                            // throws at run time in the strategy if a configured type name is not
                            // a constant of IIndicators.MaType.
                            code.append("                \"AWESOME2\", new IIndicators.AppliedPrice[] {IIndicators.AppliedPrice.CLOSE").
                                    append("},\r\n");
                            code.append("                new Object[] {awesomeFasterMaPeriod, IIndicators.MaType.valueOf(awesomeFasterMaType).ordinal(),\r\n");
                            code.append("                awesomeSlowerMaPeriod, IIndicators.MaType.valueOf(awesomeSlowerMaType).ordinal()}, ").
                                    append(k).append(");\r\n");
                            code.append("        double ").append(varName).append(j).append(" = (Double) indicatorResult").
                                    append(j).append("[0];\r\n");
                            break;
                        // This covers the four plain prices. The bar getter comes from the enum,
                        // so HIGH_PRICE at k = 2 gives history.getBar(myInstrument, myPeriod,
                        // myOfferSide, 2).getHigh().
                        default:
                            code.append("        double ").append(varName).append(j).append(" = history.getBar(myInstrument, myPeriod, myOfferSide, ").
                                    append(k).append(").").append(value.getPriceMethod()).append("();\r\n");
                            break;
                    }
                    code.append("\r\n");
                }
            }
            // Both comparisons are strict, so equal values on either bar mean no signal. For
            // example, with prevValue1 = 1.10, prevValue2 = 1.11, curValue1 = 1.12 and curValue2 =
            // 1.11, the UP condition is true and the DOWN condition is false.
            final String condition;
            if (type == CrossoverType.UP) {
                condition = "prevValue1 < prevValue2 && curValue1 > curValue2";
            } else {
                condition = "prevValue1 > prevValue2 && curValue1 < curValue2";
            }
            code.append("        return ").append(condition).append(";\r\n");
            code.append("    }\r\n");
        }
        
        code.append("\r\n");
        // The generated existsOrder treats any order for this instrument with the given command as
        // active unless it is CLOSED or CANCELED. It stops at the first match.
        code.append("    private boolean existsOrder(IEngine.OrderCommand command) throws JFException {\r\n");
        code.append("        boolean exists = false;\r\n");
        code.append("        for (IOrder order : engine.getOrders(myInstrument)) {\r\n");
        code.append("            if (order.getOrderCommand() == command &&\r\n");
        code.append("                    order.getState() != IOrder.State.CLOSED && order.getState() != IOrder.State.CANCELED) {\r\n");
        code.append("                exists = true;\r\n");
        code.append("                break;\r\n");
        code.append("            }\r\n");
        code.append("        }\r\n");
        code.append("        return exists;\r\n");
        code.append("    }\r\n");
        code.append("\r\n");
        // The stop loss goes against the trade and the take profit goes with it. For a BUY at
        // 1.2000 with pip value 0.0001 and pip scale 4, the stop is 1.2000 - 0.0025 = 1.1975 and
        // the target is 1.2000 + 0.0050 = 1.2050, both rounded to 5 decimals. For a SELL the signs
        // swap.
        code.append("    private void submitOrder(IEngine.OrderCommand command, double curPrice) throws JFException {\r\n");
        code.append("        double stopLossPrice = round(curPrice + (command.isLong() ? -1 : +1) *\r\n");
        code.append("                myInstrument.getPipValue() * stopLossPips, myInstrument.getPipScale() + 1);\r\n");
        code.append("        double takeProfitPrice = round(curPrice + (command.isLong() ? +1 : -1) *\r\n");
        code.append("                myInstrument.getPipValue() * takeProfitPips, myInstrument.getPipScale() + 1);\r\n");
        code.append("        orderIndex++;\r\n");
        code.append("        engine.submitOrder(\"CrossingStrategy\" + orderIndex,\r\n");
        code.append("                myInstrument, command, amount, curPrice, slippage, stopLossPrice, takeProfitPrice);\r\n");
        code.append("    }\r\n");
        code.append("\r\n");
        // Closes every active order of the given command on the instrument, using the same
        // activity test as existsOrder, so a close signal ends all matching positions, not only
        // the latest one.
        code.append("    private void closeOrders(IEngine.OrderCommand command) throws JFException {\r\n");
        code.append("        for (IOrder order : engine.getOrders(myInstrument)) {\r\n");
        code.append("            if (order.getOrderCommand() == command &&\r\n");
        code.append("                    order.getState() != IOrder.State.CLOSED && order.getState() != IOrder.State.CANCELED) {\r\n");
        code.append("                order.close();\r\n");
        code.append("            }\r\n");
        code.append("        }\r\n");
        code.append("    }\r\n");
        code.append("\r\n");
        // Rounds half-up to the given number of decimal places by going through a BigDecimal built
        // from the double.
        code.append("    private double round(double amount, int decimalPlaces) {\r\n");
        code.append("        return new BigDecimal(amount).setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP).doubleValue();\r\n");
        code.append("    }\r\n");
        code.append("}\r\n");

        return code.toString();
    }

    /**
     * The wrapper supplies the final strategy name; the generated code, the temp file, the bean
     * and the tree node are all tied to that one wrapper.
     */
    private void openInEditor(String code) throws UnsupportedEncodingException {
        final StrategyWrapper strategyWrapper = new StrategyWrapper();
        strategyWrapper.setNewUnsaved(true);

        final String templateClassName = "CrossingStrategy";
        strategyWrapper.setTemplateName(templateClassName);
        String strategyClassName = strategyWrapper.getName();
        // A leading asterisk on the wrapper name is removed before the name is used as the class
        // name, because an asterisk cannot appear in a Java identifier.
        strategyClassName = strategyClassName.startsWith("*") ? strategyClassName.substring(1) : strategyClassName;

        // Renames the generated class to the strategy name. This relies on the exact text "public
        // class CrossingStrategy implements" written by generateStrategyCode.
        code = code.replace(" class " + templateClassName + " ", " class " + strategyClassName + " ");
                // The source is written to a temporary file as UTF-8 bytes, which is why this
                // method declares UnsupportedEncodingException.
                final File sourceFile = FileChooserDialogHelper.createTempFile("java", code.getBytes("UTF-8"));
                strategyWrapper.setSourceFile(sourceFile);

                // The bean gets a fresh service id, is marked local and stopped, and takes its
                // name and source file from the wrapper, so the editor and the tree show the same
                // strategy.
                final StrategyNewBean strategyBean = new StrategyNewBean();
                strategyBean.setId(IdManager.getInstance().getNextServiceId());
                strategyBean.resetDates();
                strategyBean.setType(StrategyType.LOCAL);
                strategyBean.setStatus(JFRunnableStatus.STOPPED);
                strategyBean.setName(strategyWrapper.getName());
                strategyBean.setSourceFile(strategyWrapper.getSourceFile());
                strategyWrapper.setBean(strategyBean);

                // The layout manager is looked up by the key "layoutManager" and cast. The node
                // factory, chart controller and tree are all taken from it.
                final JForexClientFormLayoutManager clientFormLayoutManager = (JForexClientFormLayoutManager) GreedContext.get("layoutManager");
                final WorkspaceNodeFactory workspaceNodeFactory = clientFormLayoutManager.getWorkspaceNodeFactory();
                final ChartTabsAndFramesController chartTabsAndFramesController = clientFormLayoutManager.getChartTabsController();
                final WorkspaceJTree workspaceJTree = clientFormLayoutManager.getWorkspaceJTree();
                // The tree node is built on the calling thread. Only the editor and tree changes
                // are queued onto the event dispatch thread.
                final StrategyTreeNode strategyTreeNode = workspaceNodeFactory.createStrategyTreeNodeFrom(strategyWrapper, strategyBean);
                EventQueue.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // The editor is opened first, then the node is added to the tree. The node
                        // is selected only after it has been added, because selecting it needs it
                        // to be in the tree.
                        chartTabsAndFramesController.addServiceSourceEditor(strategyBean.getId(), strategyWrapper, ServiceSourceType.STRATEGY, false);
                        workspaceJTree.addStrategyTreeNode(strategyTreeNode);
                        workspaceJTree.selectNode(strategyTreeNode);
                    }
                });
    }

    /**
     * Each value carries display text, the name of an IIndicators.AppliedPrice constant and the
     * name of an IBar getter, and both names are pasted into the generated code. The indicator
     * constants still carry CLOSE and getClose: CLOSE is used when one of them is the opposite
     * value of another indicator, and the switch never reaches the getter for them.
     */
    public enum CrossingValue {
        OPEN_PRICE  ("Open Price",  "OPEN",  "getOpen"),
        HIGH_PRICE  ("High Price",  "HIGH",  "getHigh"),
        LOW_PRICE   ("Low Price",   "LOW",   "getLow"),
        CLOSE_PRICE ("Close Price", "CLOSE", "getClose"),
        MA     ("Moving Average",                     "CLOSE", "getClose"),
        BBANDS ("Bollinger Bands",                    "CLOSE", "getClose"),
        PCHANNEL("Price Channel",                     "CLOSE", "getClose"),
        AC     ("Accelerator/Decelerator Oscillator", "CLOSE", "getClose"),
        AWESOME("Awesome Oscillator",                 "CLOSE", "getClose");

        private String text;
        private String appliedPrice;
        private String priceMethod;

        private CrossingValue(String text, String appliedPrice, String priceMethod) {
            this.text = text;
            this.appliedPrice = appliedPrice;
            this.priceMethod = priceMethod;
        }
        
        public String getAppliedPrice() {
            return appliedPrice;
        }
        
        public String getPriceMethod() {
            return priceMethod;
        }

        /**
         * Returns the human-readable text instead of the constant name.
         */
        @Override
        public String toString() {
            return text;
        }
    }

    /**
     * The crossing direction. UP selects the "below then above" condition and output index 0 for
     * banded indicators. Any other value, which here can only be DOWN, selects the reverse
     * condition and the other output index.
     */
    public enum CrossoverType {
        UP   ("crossed up"),
        DOWN ("crossed down");

        private String text;

        private CrossoverType(String text) {
            this.text = text;
        }

        /**
         * Returns the descriptive phrase rather than UP or DOWN.
         */
        @Override
        public String toString() {
            return text;
        }
    }
}
