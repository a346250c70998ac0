package com.dalralix.api;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A traded currency pair or metal, known by its symbol such as "EUR/USD". Each instrument exists
 * once, so instruments compare by identity.
 */
public final class Instrument implements Comparable<Instrument> {
    private static final String PAIRS_SEPARATOR = "/";
    private static final Map<String, Instrument> INSTRUMENTS = new LinkedHashMap<>();

    public static final Instrument EURUSD = createPredefinedInstrument("EUR", "USD", 0.0001, 5);
    public static final Instrument GBPUSD = createPredefinedInstrument("GBP", "USD", 0.0001, 5);
    public static final Instrument USDJPY = createPredefinedInstrument("USD", "JPY", 0.01, 3);
    public static final Instrument USDCHF = createPredefinedInstrument("USD", "CHF", 0.0001, 5);
    public static final Instrument AUDUSD = createPredefinedInstrument("AUD", "USD", 0.0001, 5);
    public static final Instrument USDCAD = createPredefinedInstrument("USD", "CAD", 0.0001, 5);
    public static final Instrument NZDUSD = createPredefinedInstrument("NZD", "USD", 0.0001, 5);
    public static final Instrument EURGBP = createPredefinedInstrument("EUR", "GBP", 0.0001, 5);
    public static final Instrument EURJPY = createPredefinedInstrument("EUR", "JPY", 0.01, 3);
    public static final Instrument EURCHF = createPredefinedInstrument("EUR", "CHF", 0.0001, 5);
    public static final Instrument EURAUD = createPredefinedInstrument("EUR", "AUD", 0.0001, 5);
    public static final Instrument EURCAD = createPredefinedInstrument("EUR", "CAD", 0.0001, 5);
    public static final Instrument GBPJPY = createPredefinedInstrument("GBP", "JPY", 0.01, 3);
    public static final Instrument GBPCHF = createPredefinedInstrument("GBP", "CHF", 0.0001, 5);
    public static final Instrument AUDJPY = createPredefinedInstrument("AUD", "JPY", 0.01, 3);
    public static final Instrument CHFJPY = createPredefinedInstrument("CHF", "JPY", 0.01, 3);
    public static final Instrument CADJPY = createPredefinedInstrument("CAD", "JPY", 0.01, 3);
    public static final Instrument NZDJPY = createPredefinedInstrument("NZD", "JPY", 0.01, 3);
    public static final Instrument AUDCAD = createPredefinedInstrument("AUD", "CAD", 0.0001, 5);
    public static final Instrument AUDNZD = createPredefinedInstrument("AUD", "NZD", 0.0001, 5);
    public static final Instrument XAUUSD = createPredefinedInstrument("XAU", "USD", 0.01, 3);
    public static final Instrument XAGUSD = createPredefinedInstrument("XAG", "USD", 0.001, 4);

    private final JFCurrency primaryCurrency;
    private final JFCurrency secondaryCurrency;
    private final double pipValue;
    private final int pipScale;
    private final int tickScale;
    private final int ordinal;
    private double amountPerContract = 1;

    private Instrument(String primary, String secondary, double pipValue, int tickScale) {
        this.primaryCurrency = JFCurrency.getInstance(primary);
        this.secondaryCurrency = JFCurrency.getInstance(secondary);
        this.pipValue = pipValue;
        this.pipScale = tickScale - 1;
        this.tickScale = tickScale;
        this.ordinal = INSTRUMENTS.size();
    }

    /**
     * Position of the instrument in the order the instruments were created.
     */
    public int ordinal() {
        return ordinal;
    }

    public double getAmountPerContract() {
        return amountPerContract;
    }

    private static Instrument createPredefinedInstrument(String primary, String secondary, double pipValue, int tickScale) {
        Instrument instrument = new Instrument(primary, secondary, pipValue, tickScale);
        INSTRUMENTS.put(instrument.toString(), instrument);
        return instrument;
    }

    /**
     * Returns the instrument with the given symbol, e.g. "EUR/USD", or null when there is none.
     */
    public static Instrument fromString(String symbol) {
        return symbol == null ? null : INSTRUMENTS.get(symbol.toUpperCase());
    }

    /**
     * The number of instruments.
     */
    public static int size() {
        return INSTRUMENTS.size();
    }

    public static Collection<Instrument> values() {
        return Collections.unmodifiableCollection(INSTRUMENTS.values());
    }

    public static String getPairsSeparator() {
        return PAIRS_SEPARATOR;
    }

    /**
     * The symbol without the separator, e.g. "EURUSD".
     */
    public String name() {
        return primaryCurrency.getCurrencyCode() + secondaryCurrency.getCurrencyCode();
    }

    public double getPipValue() {
        return pipValue;
    }

    /**
     * Decimal places of one pip, e.g. 4 for 0.0001.
     */
    public int getPipScale() {
        return pipScale;
    }

    /**
     * Decimal places of a quoted price, one more than the pip scale.
     */
    public int getTickScale() {
        return tickScale;
    }

    public JFCurrency getPrimaryJFCurrency() {
        return primaryCurrency;
    }

    public JFCurrency getSecondaryJFCurrency() {
        return secondaryCurrency;
    }

    @Override
    public int compareTo(Instrument other) {
        return toString().compareTo(other.toString());
    }

    @Override
    public String toString() {
        return primaryCurrency + PAIRS_SEPARATOR + secondaryCurrency;
    }
}
