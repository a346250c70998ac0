package com.dalralix.dds2.greed.util.exchangerate;

import com.dalralix.api.IContext;
import com.dalralix.api.ICurrency;
import com.dalralix.api.IHistory;
import com.dalralix.api.ITick;
import com.dalralix.api.Instrument;
import com.dalralix.api.JFCurrency;
import com.dalralix.api.JFException;
import com.dalralix.api.OfferSide;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.ICurvesProtocolHandler;
import com.dalralix.charts.data.datacache.LoadingProgressAdapter;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class finds the shortest instruments chain with length of less then MAX_DEPTH to convert between different currencies.
 * and calculates the money conversion rate.
 */
public class CalculateRate {

    /**
     * The search depth is counted from 1 and fails at 6, so a path has at most 5 instruments.
     */
    private static final int MAX_DEPTH = 6;
    private Set<Instrument> nodeCandidates;
    private Set<ICurrency> traversedCurrencies;
    private ICurrency from;
    private ICurrency destinationCurrency;
    private IHistory history;
    private IContext context;
    private ICurvesProtocolHandler curvesProtocolHandler;
    private OfferSide offerSide;
    private boolean forceInstrumentSubscription;

    /**
     * Specific handling for GBX (pennies).
     * Converts GBX to GBP.
     */
    private final static double rateGBPGBX = 100;
    private static final double rateUSDUSX = 100;
    private static final ICurrency GBX = JFCurrency.getInstance("GBX");
    private static final ICurrency GBP = JFCurrency.getInstance("GBP");
    private static final ICurrency USX = JFCurrency.getInstance("USX");
    private static final ICurrency USD = JFCurrency.getInstance("USD");
    /**
     * Use public get() method for truning between currencies.
     *
     * @param curvesProtocolHandler is used for fetching last tick on server, should be not null. It may be still
     *                              reachable from platform if user work in offline mode. If it's broken connection, it may
     *                              leads to internal errors for code, that uses this class.
     * @param context               is not null too. May be still reachable from platform.
     * @param history               the same.
     * @param offerSide             can be null.
     * @param from                  currency from.
     * @param to                    destination currency.
     */
    private CalculateRate(ICurvesProtocolHandler curvesProtocolHandler,
                          IContext context,
                          IHistory history, OfferSide offerSide,
                          ICurrency from, ICurrency to) {
        this(curvesProtocolHandler, context, history, offerSide, from, to, false);
    }

    /**
     * @param forceInstrumentSubscription subscribes to instrument if it is not subscribed
     */
    private CalculateRate(ICurvesProtocolHandler curvesProtocolHandler,
                          IContext context,
                          IHistory history, OfferSide offerSide,
                          ICurrency from, ICurrency to, boolean forceInstrumentSubscription) {
        this.curvesProtocolHandler = curvesProtocolHandler;
        this.context = context;
        this.history = history;
        this.offerSide = offerSide;
        this.from = from;
        destinationCurrency = to;
        this.forceInstrumentSubscription = forceInstrumentSubscription;

        if (forceInstrumentSubscription) {
            // All instruments are candidates here, and missing ticks are loaded from the server in
            // getRate.
            List<Instrument> allInstruments = Arrays.asList(Instrument.values());
            nodeCandidates = new HashSet<Instrument>(allInstruments);
        } else {
            nodeCandidates = context.getSubscribedInstruments();
        }
        traversedCurrencies = new HashSet<ICurrency>();
    }

    /**
     * Find the shortest instruments chain with length of less then MAX_DEPTH to convert from one currency to another. Returns
     * money conversion rate. If available parameters are wrong, then API level errors may be thrown (for example when
     * connection is not available).
     *
     * @param curvesProtocolHandler is used for fetching last tick on server, should be not null. It may be still
     *                              reachable from platform if user work in offline mode,
     *                              or he may have fetched enough data earlier (so throws no errors).
     * @param context               is not null too. May be still reachable from platform.
     * @param history               the same.
     * @param offerSide             can be null.
     * @param from                  currency from.
     * @param to                    destination currency.
     */
    public static double get(ICurvesProtocolHandler curvesProtocolHandler,
                             IContext context,
                             IHistory history,
                             ICurrency from, ICurrency to, OfferSide offerSide) throws JFException {
        return get(curvesProtocolHandler, context, history, from, to, offerSide, false);
    }

    /**
     * Find the shortest instruments chain with length of less then MAX_DEPTH to convert from one currency to another. Returns
     * money conversion rate. If available parameters are wrong, then API level errors may be thrown (for example when
     * connection is not available).
     *
     * @param curvesProtocolHandler       is used for fetching last tick on server, should be not null. It may be still
     *                                    reachable from platform if user work in offline mode,
     *                                    or he may have fetched enough data earlier (so throws no errors).
     * @param context                     is not null too. May be still reachable from platform.
     * @param history                     the same.
     * @param offerSide                   can be null.
     * @param from                        currency from.
     * @param to                          destination currency.
     * @param forceInstrumentSubscription subscribes to instruments if they are not subscribed
     */
    public static double get(ICurvesProtocolHandler curvesProtocolHandler,
                             IContext context,
                             IHistory history,
                             ICurrency from, ICurrency to, OfferSide offerSide, boolean forceInstrumentSubscription)
            throws JFException {
        // Only exact equality short-cuts here, so GBX to GBP still goes through path search.
        if (from.equals(to)) {
            return 1;
        }
        CalculateRate calculateRate = new CalculateRate(curvesProtocolHandler, context, history, offerSide, from, to,
                forceInstrumentSubscription);

        List<Instrument> path = calculateRate.getPathToCurrency();
        double resultRate = calculateRate.calculateRate(path);

        if (forceInstrumentSubscription) {
            Set<Instrument> unsubscribedInstruments = getUnsubscribedInstruments(context, path);
            // Only the path instruments that were not subscribed before are passed on to the
            // context.
            context.setSubscribedInstruments(unsubscribedInstruments);
        }

        return resultRate;
    }

    public static List<Instrument> getPathToCurrency(ICurvesProtocolHandler curvesProtocolHandler, IContext context,
                                                     IHistory history, ICurrency from,
                                                     ICurrency to, OfferSide offerSide)
            throws JFException {
        CalculateRate calculateRate = new CalculateRate(curvesProtocolHandler, context, history, offerSide, from, to);
        List<Instrument> path = calculateRate.getPathToCurrency(1, new RootLevel(from));
        return path;
    }

    List<Instrument> getPathToCurrency() throws JFException {
        List<Instrument> path = getPathToCurrency(1, new RootLevel(from));
        return path;
    }

    /**
     * Recursive method.
     *
     * @param depth       how much steps have occurred.
     * @param parentLevel the level of the search tree to expand.
     */
    List<Instrument> getPathToCurrency(int depth, Level parentLevel) throws JFException {
        if (depth == MAX_DEPTH) {
            return throwNotEnoughInstrumentsException();
        }
        Level level = new Level();
        for (ICurrency parentCurrency : parentLevel.getNodeKeys()) {
            for (Instrument nodeCandidate : nodeCandidates) {
                if (canBeConnected(parentCurrency, nodeCandidate)) {
                    ICurrency childCurrency = getOtherSide(nodeCandidate, parentCurrency);
                    // Pence and main units count as one currency here, so GBX can be reached
                    // through a GBP instrument.
                    if (equals(childCurrency, destinationCurrency)) {
                        CurrencyNode currencyNode = parentLevel.getNode(parentCurrency);
                        List<Instrument> result = currencyNode.getPathToRoot();
                        result.add(nodeCandidate);
                        return result;
                    }
                    //already traversed vertices can be safely ignored
                    if (traversedCurrencies.contains(childCurrency)) {
                        continue;
                    }
                    traversedCurrencies.add(childCurrency);
                    addNode(level, childCurrency, nodeCandidate, parentLevel.getNode(parentCurrency));
                }
            }
        }
        // If a level is empty, the search stops with NotSubscribedException because nothing new
        // can be reached.
        if (level.getNodeKeys().size() == 0) {
            throwNotEnoughInstrumentsException();
        }
        return getPathToCurrency(depth + 1, level);
    }

    private List<Instrument> throwNotEnoughInstrumentsException() throws JFException {
        throw new NotSubscribedException("Not enough instruments subscribed to convert from " + from + " to "
                + destinationCurrency);
    }

    private CurrencyNode addNode(Level level, ICurrency childCurrency, Instrument instrument,
                                 CurrencyNode parentCurrencyNode) {
        // The first parent to reach a currency on a level keeps it, and later routes to it are
        // ignored.
        CurrencyNode currencyNode = level.getNode(childCurrency);
        if (currencyNode == null) {
            currencyNode = new CurrencyNode(parentCurrencyNode, instrument);
            level.addNode(childCurrency, currencyNode);
        }
        return currencyNode;
    }

    private boolean canBeConnected(ICurrency parentCurrency, Instrument edgeCandidate) {
        return equals(parentCurrency, edgeCandidate.getPrimaryJFCurrency())
                || equals(parentCurrency, edgeCandidate.getSecondaryJFCurrency());
    }

    private ICurrency getOtherSide(Instrument instrument, ICurrency thisSide) {
        if (equals(thisSide, instrument.getPrimaryJFCurrency())) {
            return instrument.getSecondaryJFCurrency();
        }
        if (equals(thisSide, instrument.getSecondaryJFCurrency())) {
            return instrument.getPrimaryJFCurrency();
        }
        throw new RuntimeException("Instrument " + instrument + " does not have currency " + thisSide);
    }

    /**
     * Treats GBX and GBP, and USX and USD, as the same node. Pence scaling is applied in
     * calculateRate.
     */
    private boolean equals(ICurrency first, ICurrency second) {
        if (first.equals(second)) {
            return true;
        }
        if ((first.equals(GBX) || first.equals(GBP)) && (second.equals(GBX) || second.equals(GBP))) {
            return true;
        }
        if ((first.equals(USX) || first.equals(USD)) && (second.equals(USX) || second.equals(USD))) {
            return true;
        }
        return false;
    }

    private static Set<Instrument> getUnsubscribedInstruments(IContext context, List<Instrument> path) {
        Set<Instrument> unsubscribedInstruments = new HashSet<Instrument>();
        for (Instrument instrument : path) {
            if (!context.getSubscribedInstruments().contains(instrument)) {
                unsubscribedInstruments.add(instrument);
            }
        }
        return unsubscribedInstruments;
    }

    /**
     * Multiplies along the path and inverts each quote walked from its secondary side. For
     * example, GBX to USD through GBP/USD at 1.25 gives 0.01 * 1.25 = 0.0125.
     */
    private double calculateRate(List<Instrument> path) throws JFException {
        ICurrency currentCurrency = from;
        double resultRate = 1;
        //pennies must be treated with caution
        if (from.equals(GBX)) {
            resultRate = 0.01;
        } else if (from.equals(USX)) {
            resultRate = 0.01;
        }
        for (Instrument instrument : path) {
            // Quotes whose secondary currency is in pence are brought back to main units by
            // dividing by 100.
            double rate = getRate(instrument, offerSide);
            //pennies must be treated with caution
            if (instrument.getSecondaryJFCurrency().equals(GBX)) {
                rate /= rateGBPGBX;
            } else if (instrument.getSecondaryJFCurrency().equals(USX)) {
                rate /= rateUSDUSX;
            }
            if (equals(instrument.getSecondaryJFCurrency(), currentCurrency)) {
                rate = 1 / rate;
            }
            currentCurrency = getOtherSide(instrument, currentCurrency);
            resultRate *= rate;
        }
        //pennies must be treated with caution
        if (destinationCurrency.equals(GBX)) {
            resultRate *= rateGBPGBX;
        } else if (destinationCurrency.equals(USX)) {
            resultRate *= rateUSDUSX;
        }
        return resultRate;
    }

    private double getRate(Instrument instrument, OfferSide offerSide) throws JFException {
        ITick lastTick;
        // The server is only asked when forced subscription is on and the instrument is not
        // subscribed yet; otherwise the history's last tick is used.
        if (context.getSubscribedInstruments().contains(instrument) || !forceInstrumentSubscription) {
            lastTick = history.getLastTick(instrument);
        } else {
            lastTick = fetchTickFromServer(instrument);
        }
        if (offerSide == null) {
            // With no offer side, the mid price of ask and bid is used.
            return (lastTick.getAsk() + lastTick.getBid()) / 2.0;
        }
        double rate;
        if (offerSide.equals(OfferSide.ASK)) {
            rate = lastTick.getAsk();
        } else {
            rate = lastTick.getBid();
        }
        return rate;
    }

    private ITick fetchTickFromServer(Instrument instrument) throws JFException {
        try {
            ITick lastTick = curvesProtocolHandler.loadLastTick(instrument, new LoadingProgressAdapter() {
            });
            return lastTick;
        } catch (DataCacheException e) {
            throw new JFException("Can't load last tick for " + instrument, e);
        }
    }

}
