/*
 * Tracks high/low changes per instrument during testing by listening to in-progress candles of the
 * target period on the tester feed provider. Each listener added here subscribes a candle callback
 * for the ASK side, the BID side or both. That callback keeps the current and previous candle per
 * side in a HighLowInfo shared per instrument, ignoring zero-volume candles. When a newer candle
 * raises the high or lowers the low, every listener the wrapped manager holds for that instrument
 * gets the updated info.
 */
package com.dalralix.dds2.greed.agent.strategy.tester.listener;

import com.dalralix.api.IBar;
import com.dalralix.api.IStrategy;
import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.impl.connect.JForexHighLowManager;
import com.dalralix.charts.data.datacache.CandleData;
import com.dalralix.charts.data.datacache.IFeedDataProvider;
import com.dalralix.charts.data.datacache.LiveFeedListener;
import com.dalralix.charts.data.datacache.TickData;
import com.dalralix.charts.data.datacache.hl.HighLowInfo;
import com.dalralix.charts.data.datacache.hl.ICommonHighLowListener;
import com.dalralix.charts.data.datacache.hl.IHighLowManager;
import com.dalralix.dds2.greed.agent.strategy.tester.IStrategyRunner;
import com.dalralix.dds2.greed.agent.strategy.tester.TesterFeedDataProvider;
import com.dalralix.dds2.greed.agent.strategy.tester.TesterHistory;
import com.dalralix.dds2.greed.util.INotificationUtils;
import com.dalralix.dds2.greed.util.ObjectUtils;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Manager for keeping high-low values for instruments and Period set.
 */
public class TesterHighLowManager extends JForexHighLowManager {

    private final IStrategyRunner strategyRunner;
    private final INotificationUtils notificationUtils;
    private final IStrategy strategy;
    private final TesterFeedDataProvider testerFeedDataProvider;

    /**
     * Filled lazily by the candle callbacks and read by fireHighLowUpdated. Both offer sides of an
     * instrument share one entry.
     */
    private final Map<Instrument, HighLowInfo> highLowInfos = new HashMap<Instrument, HighLowInfo>();

    public TesterHighLowManager(IHighLowManager highLowManager, TesterHistory testerHistory, IStrategyRunner strategyRunner,
                                INotificationUtils notificationUtils, IStrategy strategy, IFeedDataProvider fdp) {
        super(highLowManager);

        this.strategyRunner = strategyRunner;
        this.notificationUtils = notificationUtils;
        this.strategy = strategy;
        // The provider must actually be a TesterFeedDataProvider, otherwise construction fails
        // with a ClassCastException.
        this.testerFeedDataProvider = (TesterFeedDataProvider) fdp;

        // Runs once per manager, before any listener is added, so the tester history knows about
        // the target period whose in-progress candles the callbacks subscribe to.
        testerHistory.addInProgressCandlePeriod(getTargetPeriod());
    }

    @Override
    public void addHighLowListener(final Instrument instrument, ICommonHighLowListener listener) {
        // Registering with the superclass first matters because fireHighLowUpdated looks listeners
        // up through the wrapped manager.
        super.addHighLowListener(instrument, listener);

        // Every call creates and subscribes its own feed listener. Ticks are ignored, so only
        // candles drive updates.
        LiveFeedListener liveFeedListener = new LiveFeedListener() {

            @Override
            public void newTick(Instrument instrument, TickData tick) {
            }

            @Override
            public void newCandle(Instrument instrument, Period period, OfferSide side, long time, 
                                  double open, double close, double low, double high, double vol) {

                // One HighLowInfo is created per instrument from its first candle and reused for
                // every later candle of that instrument.
                HighLowInfo highLowInfo = highLowInfos.get(instrument);
                if (highLowInfo == null) {
                    // The HighLowInfo takes the period of the first candle seen for the
                    // instrument.
                    highLowInfo = new HighLowInfo(instrument, period);
                    highLowInfos.put(instrument, highLowInfo);
                }

                IBar bar = new CandleData(time, open, close, low, high, vol);

                // The volume check runs before any stored candle is touched, so an empty candle
                // neither replaces the current one nor fires an event.
                if (!isCandleValid(bar)) {
                    return;
                }

                // The old current candle must be read before setCurrentCandle overwrites it.
                CandleData previousCandle = highLowInfo.getCurrentCandle(side);
                CandleData currentCandle = new CandleData(bar.getTime(), bar.getOpen(), bar.getClose(), bar.getLow(), bar.getHigh(),
                    bar.getVolume());

                highLowInfo.setCurrentCandle(currentCandle, side);
                // The first valid candle on a side only seeds the state, because there is nothing
                // to compare it with yet.
                if (previousCandle == null) {
                    return;
                }
                highLowInfo.setPreviousCandle(previousCandle, side);

                // Example: previous high 1.2000 and low 1.1900 against current high 1.2005 fires
                // an event. A current candle of 1.1995/1.1900 does not.
                if (isHighLowChanged(highLowInfo, side)) {
                    fireHighLowUpdated(instrument);
                }
            }
        };

        // With no configured side, both ASK and BID candles are subscribed. Each side is then
        // tracked separately inside the same HighLowInfo.
        final OfferSide offerSide = getOfferSide();

        try {
            // The subscription runs inside doPrivileged. A checked exception from it arrives
            // wrapped in PrivilegedActionException and is rethrown unchecked.
            AccessController.doPrivileged(new PrivilegedExceptionAction<Void>() {
                @Override
                public Void run() throws Exception {
                    if (offerSide != null) {
                        testerFeedDataProvider.addInProgressCandleListener(instrument, getTargetPeriod(), offerSide, liveFeedListener);
                    } else {
                        testerFeedDataProvider.addInProgressCandleListener(instrument, getTargetPeriod(), OfferSide.ASK, liveFeedListener);
                        testerFeedDataProvider.addInProgressCandleListener(instrument, getTargetPeriod(), OfferSide.BID, liveFeedListener);
                    }
                    return null;
                }
            });
        } catch (PrivilegedActionException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void removeHighLowListener(ICommonHighLowListener listener) {
        super.removeHighLowListener(listener);

        unsubscribeFromBarsFeedForHistoricalTester();
    }

    @Override
    public void removeAllListeners() {
        super.removeAllListeners();

        unsubscribeFromBarsFeedForHistoricalTester();
    }

    /**
     * Listeners come from the wrapped manager for this instrument, and all of them receive the
     * instrument's highLowInfo.
     */
    private void fireHighLowUpdated(Instrument instrument) {
        List<ICommonHighLowListener> listeners = highLowManager.getHighLowListeners(instrument);
        for (ICommonHighLowListener listener : listeners) {
            // The map entry always exists here because this is only reached from the candle
            // callback after the entry was stored.
            listener.highLowInfoUpdated(highLowInfos.get(instrument));
        }
    }

    private boolean isHighLowChanged(HighLowInfo highLowInfo, OfferSide offerSide) {

        // Both candles are non-null here, since this runs only after setPreviousCandle for the
        // same side.
        double previousHigh = highLowInfo.getPreviousCandle(offerSide).high;
        double currentHigh = highLowInfo.getCurrentCandle(offerSide).high;

        double previousLow = highLowInfo.getPreviousCandle(offerSide).low;
        double currentLow = highLowInfo.getCurrentCandle(offerSide).low;

        return (currentHigh > previousHigh || currentLow < previousLow);
    }

    private boolean isCandleValid(IBar bar) {
        // Volume must be strictly positive, so zero-volume candles count as invalid.
        return bar.getVolume() > 0;
    }

    private void unsubscribeFromBarsFeedForHistoricalTester() {
        Map<Instrument, List<ICommonHighLowListener>> highLowListeners = getHighLowListeners();

        for (List<ICommonHighLowListener> listener : highLowListeners.values()) {
            if (!ObjectUtils.isNullOrEmpty(listener)) {
                return;
            }
        }

    }

    /**
     * Returns the same provider the constructor cast, exposed through the general interface.
     */
    public IFeedDataProvider getTesterFeedDataProvider() {
        return testerFeedDataProvider;
    }
}
