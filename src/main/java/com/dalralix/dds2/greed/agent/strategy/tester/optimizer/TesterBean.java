/*
 * Gathers the settings of one strategy test run into a single holder: the strategy, interpolation
 * and data loading choices, side, period, account, panel, date range, optimization inputs and
 * presets. The constructor widens the caller's instrument set with the extra instruments needed to
 * convert results into the account currency. It finds these through the static
 * getInstrumentsForConversion. It also sets the currency precision from the account currency. The
 * fields from, to, optimizationInputs, presets and executionControl are plain public fields that
 * the constructor leaves for callers to fill in or replace.
 */
package com.dalralix.dds2.greed.agent.strategy.tester.optimizer;

import com.dalralix.api.ICurrency;
import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.impl.connect.PlatformAccountImpl;
import com.dalralix.api.system.ITesterClient;
import com.dalralix.dds2.greed.agent.strategy.bean.StrategyNewBean;
import com.dalralix.dds2.greed.agent.strategy.tester.ExecutionControl;
import com.dalralix.dds2.greed.agent.strategy.tester.TesterAccount;
import com.dalralix.dds2.greed.agent.strategy.tester.optimizer.advanced.OptimizationParameter;
import com.dalralix.dds2.greed.util.AbstractCurrencyConverter;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TesterBean {

    public final String                  strategyName;
    public final StrategyNewBean         strategyBean;
    public final Set<Instrument>         instruments;
    /**
     * Only the instruments added for conversion, none of which were in the caller's set; they are
     * also merged into instruments.
     */
    public final Set<Instrument>         instrumentsForConversion;
    public final ITesterClient.InterpolationMethod     interpolationMethod;
    public final ITesterClient.DataLoadingMethod dataLoadingMethod;
    public final OfferSide               offerSide;
    public final Period                  period;
    public final TesterAccount                  account;
    public final IOptimizerPanel         optimizerPanel;

    public ExecutionControl executionControl;

    /**
     * Starts at 2, but the constructor replaces it with the default precision of the account
     * currency.
     */
    public int                      currencyPrecision = 2;
    public long                          from;
    public long                          to;
    public Map<String,OptimizationParameter> optimizationInputs;
    public List<OptimizerPreset>             presets;

    public TesterBean(StrategyNewBean strategyBean, ExecutionControl executionControl, ITesterClient.InterpolationMethod interpolationMethod
            , ITesterClient.DataLoadingMethod dataLoadingMethod, OfferSide offerSide, Period period, TesterAccount account, Set<Instrument> instruments
            , IOptimizerPanel optimizerPanel) {
        this.strategyBean = strategyBean;
        this.executionControl = executionControl;
        this.interpolationMethod = interpolationMethod;
        this.dataLoadingMethod = dataLoadingMethod;
        this.offerSide = offerSide;
        this.period = period;
        this.account = account;
        this.optimizerPanel = optimizerPanel;
        // Copies the caller's set, so adding conversion instruments below leaves the argument
        // unchanged.
        this.instruments = new HashSet<>(instruments);
        // The original argument is passed rather than the copy, so the removeAll inside compares
        // against the caller's instruments only.
        instrumentsForConversion = getInstrumentsForConversion(account.getAccountCurrency(), instruments);
        this.instruments.addAll(instrumentsForConversion);

        strategyName = strategyBean.getName();
        
        currencyPrecision = PlatformAccountImpl.getDefaultCurrencyPrecision(account.getAccountCurrency());
    }

    /**
     * Works in two legs: each instrument's secondary currency to the secondary currency of EURUSD,
     * then, when an account currency is given, from that currency to the account currency. The
     * result is the union of both legs' dependencies. Empty input together with a null account
     * currency gives an empty set.
     */
    public static Set<Instrument> getInstrumentsForConversion(ICurrency accountCurrency, Set<Instrument> instruments) {
        Set<Instrument> instrumentsForConversion = new HashSet<>();
        for (Instrument instrument : instruments) {
            Set<Instrument> conversionDeps = AbstractCurrencyConverter.getConversionDeps(instrument.getSecondaryJFCurrency(), Instrument.EURUSD.getSecondaryJFCurrency());
            instrumentsForConversion.addAll(conversionDeps);
        }
        if (accountCurrency != null) {
            Set<Instrument> conversionDeps = AbstractCurrencyConverter.getConversionDeps(Instrument.EURUSD.getSecondaryJFCurrency(), accountCurrency);
            instrumentsForConversion.addAll(conversionDeps);
        }
        // Dropping instruments the caller already has leaves only true additions.
        instrumentsForConversion.removeAll(instruments);
        return instrumentsForConversion;
    }
}
