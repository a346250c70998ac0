package com.dalralix.charts.data.datacache;

import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The listeners of the formed and in-progress candles of a feed data provider, by instrument,
 * period and side, and the candles its live ticks form: at each tick the candle in progress goes to
 * the in-progress listeners; when a tick starts a new candle, the one before goes to the listeners
 * of formed candles first.
 */
public abstract class LiveCandles {
    private final IFeedDataProvider feedDataProvider;
    /**
     * One Feed per instrument, period and side, and each Feed is its own live-feed subscription.
     */
    private final Map<List<Object>, Feed> feeds = new ConcurrentHashMap<>();

    protected LiveCandles(IFeedDataProvider feedDataProvider) {
        this.feedDataProvider = feedDataProvider;
    }

    public void addFormedListener(Instrument instrument, Period period, OfferSide side, LiveFeedListener listener) {
        // Locking feeds keeps adding a listener and dropping an empty feed apart. Without the
        // lock, a listener could land on a feed already unsubscribed.
        synchronized (feeds) {
            getFeed(instrument, period, side).formedListeners.add(listener);
        }
    }

    public void addInProgressListener(Instrument instrument, Period period, OfferSide side, LiveFeedListener listener) {
        synchronized (feeds) {
            getFeed(instrument, period, side).inProgressListeners.add(listener);
        }
    }

    public void removeListener(Instrument instrument, Period period, OfferSide side, LiveFeedListener listener) {
        List<Object> key = List.of(instrument, period, side);
        synchronized (feeds) {
            Feed feed = feeds.get(key);
            if (feed != null) {
                feed.formedListeners.remove(listener);
                feed.inProgressListeners.remove(listener);
                if (feed.formedListeners.isEmpty() && feed.inProgressListeners.isEmpty()) {
                    // The key is removed before the unsubscribe, so the next add builds a new Feed
                    // and subscribes again.
                    feeds.remove(key);
                    feedDataProvider.unsubscribeFromLiveFeed(instrument, feed);
                }
            }
        }
    }

    private Feed getFeed(Instrument instrument, Period period, OfferSide side) {
        // computeIfAbsent subscribes once per key, inside the map's compute call.
        return feeds.computeIfAbsent(List.of(instrument, period, side), key -> {
            Feed feed = new Feed(instrument, period, side);
            feedDataProvider.subscribeToLiveFeed(instrument, feed);
            return feed;
        });
    }

    /**
     * The candle in progress after the tick; last is the one before it, or null. Null when there
     * is none.
     */
    protected abstract CandleData nextCandle(Instrument instrument, Period period, OfferSide side, CandleData last,
            TickData tick);

    /**
     * The formed candle whose last state in progress was the one given.
     */
    protected CandleData formedCandle(Instrument instrument, Period period, OfferSide side, CandleData last) {
        // By default the last in-progress state is reported as the formed candle.
        return last;
    }

    private class Feed implements LiveFeedListener {
        private final Instrument instrument;
        private final Period period;
        private final OfferSide side;
        /**
         * Copy-on-write lists let listeners be added or removed while a tick is sending to them.
         */
        private final List<LiveFeedListener> formedListeners = new CopyOnWriteArrayList<>();
        private final List<LiveFeedListener> inProgressListeners = new CopyOnWriteArrayList<>();
        private CandleData lastCandle;

        private Feed(Instrument instrument, Period period, OfferSide side) {
            this.instrument = instrument;
            this.period = period;
            this.side = side;
        }

        @Override
        public synchronized void newTick(Instrument tickInstrument, TickData tick) {
            // newTick is synchronized, so lastCandle and the order of sends hold per feed even
            // when ticks come from several threads.
            CandleData candle = nextCandle(instrument, period, side, lastCandle, tick);
            // A null result ignores the tick and leaves lastCandle unchanged.
            if (candle == null) {
                return;
            }
            // Only a later start counts as a new candle. An equal or earlier time replaces the
            // candle in progress without a formed send.
            if (lastCandle != null && candle.time > lastCandle.time) {
                // The formed candle goes out before the new candle in progress.
                send(formedListeners, formedCandle(instrument, period, side, lastCandle));
            }
            lastCandle = candle;
            send(inProgressListeners, candle);
        }

        private void send(List<LiveFeedListener> listeners, CandleData candle) {
            for (LiveFeedListener listener : listeners) {
                listener.newCandle(instrument, period, side, candle.time, candle.open, candle.close, candle.low,
                        candle.high, candle.vol);
            }
        }

        /**
         * Candles from the provider are ignored; a Feed builds its own from ticks.
         */
        @Override
        public void newCandle(Instrument candleInstrument, Period candlePeriod, OfferSide candleSide, long time,
                double open, double close, double low, double high, double vol) {
        }
    }
}
