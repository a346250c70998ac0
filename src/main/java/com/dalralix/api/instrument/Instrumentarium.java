/*
 * Fills in the platform's Instrument objects from server data, writing their private fields by
 * reflection. parseAuthInfo walks a JSON map of instrument descriptions and creates or corrects
 * each Instrument. It also fills the caller's maps and sets with instruments, groups, shared
 * market records, and exotic and US CFD members. parseApiInfo overlays contract size, amount step
 * and minimum amount from an InstrumentInfo message, and parseAuthInfo leaves the minimum alone
 * for instruments already in the received-info set. Unknown names can be created as CFD
 * instruments with default pip settings, and reflection failures are logged without stopping
 * processing.
 */
package com.dalralix.api.instrument;

import com.dalralix.api.ICurrency;
import com.dalralix.api.Instrument;
import com.dalralix.api.JFCurrency;
import com.dalralix.dds2.greed.CommonContext;
import com.dalralix.dds2.greed.util.InstrumentUtils;
import com.dalralix.dds3.transport.msg.api.InstrumentInfo;
import com.dalralix.dds3.transport.msg.settings.InstrumentType;
import com.dalralix.dds4.common.ExceptionsStatisticService;
import com.dalralix.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Instrumentarium {

    private static final Logger LOGGER = LoggerFactory.getLogger(Instrumentarium.class);

    public static final int RESERVE = 10;
    public static final double DEFAULT_PIP_VALUE = 0.0001;
    /**
     * Trade amount bounds: the MIN values feed parseAuthInfo's fallback minimums and
     * parseApiInfo's contest override, and the MAX values feed parseAuthInfo's per-group maximum.
     */
    public static final BigDecimal DEFAULT_MIN_TRADE_AMOUNT = BigDecimal.valueOf(1000);
    public static final BigDecimal MIN_CRYPTO_TRADE_AMOUNT = BigDecimal.valueOf(0.01);
    public static final BigDecimal MIN_CONTEST_TRADE_AMOUNT = BigDecimal.valueOf(100000);
    public static final BigDecimal MIN_SILVER_TRADE_AMOUNT = BigDecimal.valueOf(50);
    public static final BigDecimal MIN_GOLD_TRADE_AMOUNT = BigDecimal.valueOf(1);
    public static final BigDecimal MIN_CFD_TRADE_AMOUNT = BigDecimal.valueOf(0.1);
    public static final BigDecimal MAX_FOREX_TRADE_AMOUNT = BigDecimal.valueOf(500000000);
    public static final BigDecimal MAX_CRYPTO_TRADE_AMOUNT = BigDecimal.valueOf(100000);
    public static final BigDecimal MAX_CONTEST_TRADE_AMOUNT = BigDecimal.valueOf(5000000);
    public static final BigDecimal MAX_METAL_TRADE_AMOUNT = BigDecimal.valueOf(10000000);
    public static final BigDecimal MAX_CFD_TRADE_AMOUNT = BigDecimal.valueOf(10000000);

    public static void parseAuthInfo(JSONObject jsonInstruments,
                                     Map<String, Instrument> instruments,
                                     Map<String, IInstrumentGroup> groups,
                                     Set<Instrument> exoticInstruments,
                                     Map<String, MarketInfo> markets,
                                     Set<Instrument> usCfdInstruments,
                                     Set<Instrument> receivedInstrumentInfo)
    {

        // Declared outside the loop so the outer catch can log the name of the entry that failed.
        String name = null;
        // Each entry is handled inside its own try, so one bad entry is logged and skipped without
        // ending the loop.
        for (Map.Entry<String, ?> entry : jsonInstruments.getMap().entrySet()) {
            try {
                Object value = entry.getValue();
                JSONObject jsonObject;
                // Values may arrive already parsed or as JSON text; text that fails to parse is
                // logged, counted and skipped.
                if (value instanceof JSONObject) {
                    jsonObject = (JSONObject)value;
                } else {
                    try {
                        jsonObject = new JSONObject(value.toString(), false);
                    } catch (ParseException e) {
                        LOGGER.error(e.getMessage(), e);
                        ExceptionsStatisticService.registerError(e);
                        continue;
                    }
                }

                name = jsonObject.getString("name");
                if (name == null) {
                    continue;
                }

                InstrumentType dbInstrType = null;
                try {
                    // A missing type and an unknown type both end as IllegalArgumentException,
                    // since valueOf throws it for unknown names, and the entry is skipped.
                    String instrumentTypeString = jsonObject.getString("type");
                    if (instrumentTypeString == null) {
                        throw new IllegalArgumentException("Arrived instrument without type attribute");
                    }
                    dbInstrType = InstrumentType.valueOf(instrumentTypeString);
                } catch (IllegalArgumentException e) {
                    LOGGER.error(e.getMessage(), e);
                    ExceptionsStatisticService.registerError(e);
                    continue;
                }

                IFinancialInstrument.Type type;
                // Only FX_CCY, METAL and CFD map to platform types; any other server type is
                // logged and skipped.
                switch (dbInstrType) {
                    case FX_CCY:
                        type = IFinancialInstrument.Type.FOREX;
                        break;
                    case METAL:
                        type = IFinancialInstrument.Type.METAL;
                        break;
                    case CFD:
                        type = IFinancialInstrument.Type.CFD;
                        break;
                    default:
                        LOGGER.error("Unsupported instrument type: " + dbInstrType);
                        continue;
                }

                String pipValueStr = jsonObject.getString("pipValue");
                double pipValue;
                if (pipValueStr != null) {
                    pipValue = Double.valueOf(pipValueStr);
                } else {
                    pipValue = DEFAULT_PIP_VALUE;
                    LOGGER.error("Unknown pip value for received instrument: {}, using default - {}", name, DEFAULT_PIP_VALUE);
                }
                // Decimal places of the pip, taken as the truncated negative base-10 logarithm: a
                // pip value of 0.01 gives 2.
                int pipScale = (int) -Math.log10(pipValue);

                Instrument instrument = Instrument.fromString(name);
                // A name the platform does not know is split at the first '/' into two currencies
                // and built through Instrument's non-public factory. A name without '/' makes
                // substring throw, which the outer catch logs.
                if (instrument == null) {
                    ICurrency primaryCurrency = JFCurrency.getInstance(name.substring(0, name.indexOf('/')));
                    ICurrency secondaryCurrency = JFCurrency.getInstance(name.substring(name.indexOf('/') + 1, name.length()));

                    try {
                        Method createMethod = Instrument.class.getDeclaredMethod("createPredefinedInstrument", 
                                new Class[] { IFinancialInstrument.Type.class, String.class, String.class, double.class, int.class } );

                        createMethod.setAccessible(true);
                        instrument = (Instrument) createMethod.invoke(null, type, primaryCurrency.toString(), secondaryCurrency.toString(), pipValue, pipScale);
                    } catch (NoSuchMethodException | SecurityException e) {
                        LOGGER.error("Cannot create instrument: " + name);
                        continue;
                    } catch (InvocationTargetException | IllegalAccessException e) {
                        LOGGER.error("Cannot create instrument: " + name);
                        continue;
                    }
                } else {
                    // For a known instrument the server data wins. The type is overwritten in
                    // place, and on a pip mismatch so are the pip value, the pip scale and a tick
                    // scale one place finer.
                    if (instrument.getType() != type) {
                        LOGGER.error("Arrived instrument type {} do not match with platform instrument type {}", type, instrument.getType());
                        setFieldValue(instrument, "type", type);
                    }
                    if (instrument.getPipValue() != pipValue) {
                        LOGGER.error("Received pip value is different than predefined for instrument [{}]", name);
                        setFieldValue(instrument, "pipValue", pipValue);
                        setFieldValue(instrument, "pipScale", pipScale);
                        setFieldValue(instrument, "tickScale", pipScale + 1);
                    }
                }

                String groupName = jsonObject.getString("platformGroup");
                // Groups are shared by platformGroup name. A new group takes the type of the first
                // instrument that names it, and later instruments are added to it whatever their
                // type.
                InstrumentGroup group = (InstrumentGroup) groups.get(groupName);
                if (group == null) {
                    group = new InstrumentGroup(groupName, type);
                    groups.put(groupName, group);
                }
                group.addInstrument(instrument);
                // Back-link from the instrument to its group, which the US CFD check below reads
                // through getGroup.
                if (instrument.getGroup() != group) {
                    setFieldValue(instrument, "group", group);
                }

                String description = jsonObject.getString("description");
                setFieldValue(instrument, "description", description);

                String country = jsonObject.getString("country");
                setFieldValue(instrument, "country", country);

                // The flag is written on the instrument, and only a true flag adds it to
                // exoticInstruments.
                boolean exotic = jsonObject.optBoolean("isExotic");
                setFieldValue(instrument, "exotic", exotic);
                if (exotic) {
                    exoticInstruments.add(instrument);
                }

                String marginUseStr = jsonObject.getString("marginUse");
                if (marginUseStr != null) {
                    // Without a marginUse value the instrument keeps whatever leverage it already
                    // had.
                    Double leverate = Double.valueOf(marginUseStr);
                    setLeverage(instrument, leverate);
                }

                String commoditiesPerContract = jsonObject.getString("commoditiesPerContract");
                if (commoditiesPerContract != null) {
                    setFieldValue(instrument, "amountPerContract", Double.valueOf(commoditiesPerContract));
                }

                boolean reducedExp = jsonObject.optBoolean("reducedExp");
                setFieldValue(instrument, "reducedExp", reducedExp);

                String marketShortName = jsonObject.getString("marketShortName");
                if (marketShortName != null) {
                    MarketInfo marketInfo;
                    // One MarketInfo per short name, shared by all instruments on that market and
                    // kept in the caller's map across calls.
                    if (markets.containsKey(marketShortName)) {
                        marketInfo = markets.get(marketShortName);
                    } else {
                        marketInfo = new MarketInfo(marketShortName);
                        markets.put(marketShortName, marketInfo);
                    }

                    setMarketInfo(instrument, marketInfo);
                }

                // Contest mode caps every instrument at 5,000,000 before any group check.
                // Otherwise metal, crypto and CFD groups get their own caps and plain forex keeps
                // 500,000,000, so a CFD stock during a contest gets 5,000,000, not 10,000,000.
                double maxTradeAmount = MAX_FOREX_TRADE_AMOUNT.doubleValue();
                if (CommonContext.isAnalyticContest()) {
                    maxTradeAmount = MAX_CONTEST_TRADE_AMOUNT.doubleValue();
                } else if (group.isMetal()) {
                    maxTradeAmount = MAX_METAL_TRADE_AMOUNT.doubleValue();
                } else if (group.isCrypto()) {
                    maxTradeAmount = MAX_CRYPTO_TRADE_AMOUNT.doubleValue();
                } else if (group.isCfd()) {
                    maxTradeAmount = MAX_CFD_TRADE_AMOUNT.doubleValue();
                }
                setFieldValue(instrument, "maxTradeAmount", maxTradeAmount);

                // Set minTradeAmount only when there are no received instr info
                if (!receivedInstrumentInfo.contains(instrument)) {
                    // Within FOREX, crypto takes precedence over contest mode: a crypto pair in a
                    // contest gets 0.01, while other pairs get 100,000. Gold gets 1, silver 50,
                    // other metals and non-contest forex keep 1000, and CFDs get 0.1.
                    double minTradeAmount = DEFAULT_MIN_TRADE_AMOUNT.doubleValue();
                    if (type == IFinancialInstrument.Type.FOREX) {
                        if (group.isCrypto()) {
                            minTradeAmount = MIN_CRYPTO_TRADE_AMOUNT.doubleValue();
                        } else if (CommonContext.isAnalyticContest()) {
                            minTradeAmount = MIN_CONTEST_TRADE_AMOUNT.doubleValue();
                        }
                    } else if (type == IFinancialInstrument.Type.METAL) {
                        if (instrument == Instrument.XAUUSD) {
                            minTradeAmount = MIN_GOLD_TRADE_AMOUNT.doubleValue();
                        } else if (instrument == Instrument.XAGUSD) {
                            minTradeAmount = MIN_SILVER_TRADE_AMOUNT.doubleValue();
                        }
                    } else if (type == IFinancialInstrument.Type.CFD) {
                        minTradeAmount = MIN_CFD_TRADE_AMOUNT.doubleValue();
                    }

                    setFieldValue(instrument, "minTradeAmount", minTradeAmount);
                }

                // Keyed by getName, so a repeated name replaces the earlier entry.
                instruments.put(instrument.getName(), instrument);

                // Runs after country and group have been written above, since it reads both back
                // from the instrument. Only US CFDs in STK_CASH or ETF groups, compared
                // case-insensitively, are collected.
                if (type == IFinancialInstrument.Type.CFD && "US".equalsIgnoreCase(instrument.getCountry())) {
                    IInstrumentGroup instrumentGroup = instrument.getGroup();
                    if (instrumentGroup != null && ("STK_CASH".equalsIgnoreCase(instrumentGroup.getName()) ||
                            "ETF".equalsIgnoreCase(instrumentGroup.getName()))) {
                        usCfdInstruments.add(instrument);
                    }
                }
            } catch (Throwable e) {
                // Catches anything, including runtime errors from number parsing, so the loop
                // continues with the next entry.
                LOGGER.error(name + " cannot be created.");
                LOGGER.error(e.getMessage(), e);
            }
        }
    }

    public static void parseApiInfo(Instrument instrument, InstrumentInfo instrInfo) {
        // Each of the three values is written only when present and numerically different;
        // compareTo ignores scale, so 1000 and 1000.00 count as equal and cause no write.
        BigDecimal commoditiesPerContract = instrInfo.getCommoditiesPerContract();
        if (commoditiesPerContract != null &&
                BigDecimal.valueOf(instrument.getAmountPerContract()).compareTo(commoditiesPerContract) != 0){
            setFieldValue(instrument, "amountPerContract", commoditiesPerContract.doubleValue());
        }

        BigDecimal tradeAmountIncrement = instrInfo.getTradeAmountIncrement();
        if (tradeAmountIncrement != null &&
                BigDecimal.valueOf(instrument.getTradeAmountIncrement()).compareTo(tradeAmountIncrement) != 0){
            setFieldValue(instrument, "tradeAmountIncrement", tradeAmountIncrement.doubleValue());
        }

        // In a contest, forex instruments get the 100,000 contest minimum regardless of what the
        // message says.
        BigDecimal minTradeAmount = CommonContext.isAnalyticContest() && InstrumentUtils.isForex(instrument)
                ? MIN_CONTEST_TRADE_AMOUNT : instrInfo.getMinTradeAmount();
        if (minTradeAmount != null &&
                BigDecimal.valueOf(instrument.getMinTradeAmount()).compareTo(minTradeAmount) != 0){
            setFieldValue(instrument, "minTradeAmount", minTradeAmount.doubleValue());
        }
    }

    public static void setInstrumentTradability(Instrument instrument, boolean state) {
        setFieldValue(instrument, "tradable", state);
    }

    public static void setLeverage(Instrument instrument, Double value) {
        setFieldValue(instrument, "marginUse", value);
    }

    public static void setMarketInfo(Instrument instrument, IMarketInfo marketInfo) {
        setFieldValue(instrument, "marketInfo", marketInfo);
    }

    /**
     * Writes any declared field of Instrument, so instance must be an Instrument; a wrong field
     * name or value type is only logged and leaves the field unchanged.
     */
    private static void setFieldValue(Object instance, String fieldName,
            Object newValue)
    {
        try {
            Field field = Instrument.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(instance, newValue);
        } catch (NoSuchFieldException | SecurityException | IllegalArgumentException
                | IllegalAccessException e)
        {
            LOGGER.error(e.getMessage(), e);
        }
    }

    public static void registerUnknownInstrument(String name) {
        // Refuses names the platform already resolves, so an existing instrument is never replaced
        // here.
        if (Instrument.fromString(name) != null) {
            LOGGER.error("Failed to create unknown instrument. Instrument with same name [{}] already exists.", name);
            return;
        }

        ICurrency primaryCurrency = JFCurrency.getInstance(name.substring(0, name.indexOf('/')));
        ICurrency secondaryCurrency = JFCurrency.getInstance(name.substring(name.indexOf('/') + 1, name.length()));

        Instrument instrument = null;
        try {
            Method createMethod = Instrument.class.getDeclaredMethod("createPredefinedInstrument", 
                    new Class[] { IFinancialInstrument.Type.class, String.class, String.class, double.class, int.class } );

            createMethod.setAccessible(true);
            // Unknown instruments get CFD type with pip value 0.01 and scale 2 rather than values
            // from the server.
            instrument = (Instrument) createMethod.invoke(null, IFinancialInstrument.Type.CFD, primaryCurrency.toString(), secondaryCurrency.toString(), 0.01, 2);
        } catch (NoSuchMethodException | SecurityException e) {
            LOGGER.error("Cannot create unknown instrument: " + name);
        } catch (InvocationTargetException | IllegalAccessException e) {
            LOGGER.error("Cannot create unknown instrument: " + name);
        }

        LOGGER.warn("Instrument [{}] registered as unknown with default type CFD.", name);
        setFieldValue(instrument, "description", "Unknown instrument " + name);
    }
}
