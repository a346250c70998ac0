/*
 * Keeps one registry of instruments, each made once and compared by identity, with its currencies,
 * pip and tick scales and trading details. The static map is declared before the constants so that
 * it exists when each constant's initialiser registers itself. Registration order gives each
 * instrument its ordinal and sets the order that values() returns. Lookups go through the map by
 * symbol such as "EUR/USD", or by scanning for a name such as "EURUSD". Ordering and toString both
 * rest on the symbol built from the two currency codes.
 */
package com.dalralix.api;

import com.dalralix.api.instrument.IFinancialInstrument;
import com.dalralix.api.instrument.IInstrumentGroup;
import com.dalralix.api.instrument.IMarketInfo;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A traded currency pair, metal or CFD, known by its symbol such as "EUR/USD". Each instrument
 * exists once, so instruments compare by identity. The instrument catalogue (Instrumentarium)
 * adds the instruments the server allows and writes their trading details into the private
 * fields.
 */
public final class Instrument implements Comparable<Instrument>, IFinancialInstrument {
    /**
     * Joins the two currency codes in toString, so it is part of every map key and symbol.
     */
    private static final String PAIRS_SEPARATOR = "/";
    /**
     * Keyed by symbol, in insertion order; the synchronized wrapper guards single calls, and
     * values() locks it for iteration.
     */
    private static final Map<String, Instrument> INSTRUMENTS = Collections.synchronizedMap(new LinkedHashMap<>());

    /** Orders instruments by their symbol. */
    public static final Comparator<Instrument> COMPARATOR = Comparator.naturalOrder();

    /**
     * This overload takes the tick scale and subtracts one, so 0.0001 with 5 gives pip scale 4 and
     * tick scale 5, and USDJPY's 0.01 with 3 gives pip scale 2 and tick scale 3.
     */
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
    /**
     * The metals call the five-argument form, which takes the pip scale itself: XAU gets pip scale
     * 2 and tick scale 3, XAG pip scale 3 and tick scale 4.
     */
    public static final Instrument XAUUSD = createPredefinedInstrument(Type.METAL, "XAU", "USD", 0.01, 2);
    public static final Instrument XAGUSD = createPredefinedInstrument(Type.METAL, "XAG", "USD", 0.001, 3);

    /**
     * Shared per code through JFCurrency.getInstance, so two instruments quoting USD hold the same
     * object.
     */
    private final JFCurrency primaryCurrency;
    private final JFCurrency secondaryCurrency;
    /**
     * The fields from here to marketInfo have no setter in this class; each keeps its declared
     * value, such as tradable true and a minimum amount of 1000, unless set from inside it.
     */
    private Type type;
    private double pipValue;
    private int pipScale;
    private int tickScale;
    private IInstrumentGroup group;
    private String description;
    private String country;
    private boolean exotic;
    private boolean reducedExp;
    private boolean tradable = true;
    private double marginUse;
    private double amountPerContract = 1;
    private double tradeAmountIncrement = 1;
    private double minTradeAmount = 1000;
    private double maxTradeAmount;
    private IMarketInfo marketInfo;
    /**
     * Fixed at construction, so it keeps counting creation order even if later lookups change.
     */
    private final int ordinal;

    private Instrument(Type type, String primary, String secondary, double pipValue, int pipScale) {
        this.type = type;
        this.primaryCurrency = JFCurrency.getInstance(primary);
        this.secondaryCurrency = JFCurrency.getInstance(secondary);
        this.pipValue = pipValue;
        this.pipScale = pipScale;
        // A quoted price always carries one decimal more than a pip.
        this.tickScale = pipScale + 1;
        // Read before createPredefinedInstrument puts the instance in the map, so it equals the
        // number of earlier entries: EURUSD gets 0, GBPUSD 1.
        this.ordinal = INSTRUMENTS.size();
    }

    /**
     * Position of the instrument in the order the instruments were created.
     */
    public int ordinal() {
        return ordinal;
    }

    private static Instrument createPredefinedInstrument(String primary, String secondary, double pipValue, int tickScale) {
        return createPredefinedInstrument(Type.FOREX, primary, secondary, pipValue, tickScale - 1);
    }

    /**
     * Creates and registers an instrument; the catalogue calls it for the instruments the server
     * adds.
     */
    private static Instrument createPredefinedInstrument(Type type, String primary, String secondary, double pipValue,
            int pipScale) {
        Instrument instrument = new Instrument(type, primary, secondary, pipValue, pipScale);
        // A second instrument with a symbol already present replaces the first in the map without
        // growing it.
        INSTRUMENTS.put(instrument.toString(), instrument);
        return instrument;
    }

    /**
     * Returns the instrument with the given symbol, e.g. "EUR/USD", or null when there is none.
     */
    public static Instrument fromString(String symbol) {
        // Upper-cases the input, so "eur/usd" finds EUR/USD; "EURUSD" has no separator and gives
        // null here.
        return symbol == null ? null : INSTRUMENTS.get(symbol.toUpperCase());
    }

    /**
     * The instrument of the given symbol ("EUR/USD") or name ("EURUSD"); throws when there is none.
     */
    public static Instrument valueOf(String name) {
        // The symbol lookup comes first; the scan below only runs a match while nothing is found,
        // so the first instrument with that name wins.
        Instrument instrument = fromString(name);
        for (Instrument each : values()) {
            // Names compare case-sensitively, unlike fromString; a null name matches nothing and
            // ends in the exception.
            if (instrument == null && each.name().equals(name)) {
                instrument = each;
            }
        }
        if (instrument == null) {
            throw new IllegalArgumentException("No instrument " + name);
        }
        return instrument;
    }

    /**
     * The number of instruments.
     */
    public static int size() {
        return INSTRUMENTS.size();
    }

    public static Instrument[] values() {
        // Copying the values iterates the map, which a synchronized map needs locked by hand to
        // stay consistent with concurrent puts.
        synchronized (INSTRUMENTS) {
            return INSTRUMENTS.values().toArray(new Instrument[0]);
        }
    }

    public static String getPairsSeparator() {
        return PAIRS_SEPARATOR;
    }

    /**
     * The symbol without the separator, e.g. "EURUSD".
     */
    public String name() {
        // Concatenates the bare codes, the form valueOf scans for.
        return primaryCurrency.getCurrencyCode() + secondaryCurrency.getCurrencyCode();
    }

    @Override
    public String getName() {
        // Keeps the separator, unlike name(): "EUR/USD" against "EURUSD".
        return toString();
    }

    @Override
    public Type getType() {
        return type;
    }

    /**
     * Whether the instrument trades under the reduced exposure rules.
     */
    public boolean isReducedExp() {
        return reducedExp;
    }

    @Override
    public IInstrumentGroup getGroup() {
        return group;
    }

    public String getCountry() {
        return country;
    }

    public double getAmountPerContract() {
        return amountPerContract;
    }

    public double getTradeAmountIncrement() {
        return tradeAmountIncrement;
    }

    public double getMinTradeAmount() {
        return minTradeAmount;
    }

    public IMarketInfo getMarketInfo() {
        return marketInfo;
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
        // Alphabetical by symbol, so AUD/CAD sorts before EUR/USD; COMPARATOR uses this same
        // order.
        return toString().compareTo(other.toString());
    }

    @Override
    public String toString() {
        // Uses the currencies' toString, which is the code itself.
        return primaryCurrency + PAIRS_SEPARATOR + secondaryCurrency;
    }
}
