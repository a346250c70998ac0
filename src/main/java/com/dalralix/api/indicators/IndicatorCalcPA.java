/*
 * Loads price-aggregation bars (range, point-and-figure, tick, Renko, line break and Kagi) for an
 * indicator calculation and turns them into a plain list of IBar. The package-level loadBarsFromTo
 * picks a branch by data type and builds a feed-specific descriptor from the generic one. It
 * passes three BarsLoadable callbacks (main interval, look-back, look-forward) to a private
 * generic helper, which joins their results in time order. For some feeds it then compares the
 * last loaded bar with the bar History returns at shift 0 and sets the inherited cacheResult flag
 * to false when they match. getCandlesCountBetween reuses this loading path, and calculateSAR
 * yields null for these feeds.
 */
package com.dalralix.api.indicators;

import com.dalralix.api.DataType;
import com.dalralix.api.IBar;
import com.dalralix.api.IIndicators;
import com.dalralix.api.JFException;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.feed.IFeedDescriptor;
import com.dalralix.api.feed.IKagi;
import com.dalralix.api.feed.ILineBreak;
import com.dalralix.api.feed.IPointAndFigure;
import com.dalralix.api.feed.IRangeBar;
import com.dalralix.api.feed.IRenkoBar;
import com.dalralix.api.feed.ITickBar;
import com.dalralix.api.feed.util.KagiFeedDescriptor;
import com.dalralix.api.feed.util.LineBreakFeedDescriptor;
import com.dalralix.api.feed.util.PointAndFigureFeedDescriptor;
import com.dalralix.api.feed.util.RangeBarFeedDescriptor;
import com.dalralix.api.feed.util.RenkoFeedDescriptor;
import com.dalralix.api.feed.util.TickBarFeedDescriptor;
import com.dalralix.api.impl.History;
import com.dalralix.charts.data.datacache.DataCacheUtils;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.PercentLoadingProgressListenerImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract base for indicator calculations whose input is a price-aggregation feed rather than a
 * time-period candle feed; subclasses rely on the descriptor and filter captured in the
 * constructor.
 */
abstract class IndicatorCalcPA extends IndicatorCalc {

    /**
     * Instrument and period for the superclass are read from feedDescriptor while the super call's
     * arguments are evaluated, so a null descriptor fails with a NullPointerException before any
     * field is set.
     */
    IndicatorCalcPA(History history,
               IndicatorCache indicatorCache,
               Indicators indicators,
               String name,
               IFeedDescriptor feedDescriptor,
               OfferSide[] inputIndicatorOfferSides,
               Period inputIndicatorPeriod,
               IIndicators.AppliedPrice[] inputDataTypes,
               Object[] optInParams) {

        super(history, indicatorCache, indicators, name, feedDescriptor.getInstrument(), feedDescriptor.getPeriod(), inputIndicatorOfferSides,
                inputIndicatorPeriod, inputDataTypes, optInParams);
        // The full descriptor is kept because loadBarsFromTo needs the feed-specific settings
        // (price range, reversal amount, tick bar size and so on) that the superclass does not
        // receive.
        this.feedDescriptor = feedDescriptor;
        this.filter = feedDescriptor.getFilter();
    }

    /**
     * Get bar count between specified dates.
     * @param from from time
     * @param to to time
     * @return bar count
     * @throws JFException
     */
    @Override
    int getCandlesCountBetween(long from, long to) throws JFException {
        // Counts by actually loading the bars with lookBack and lookForward of 0, so neither extra
        // load runs and the count equals the size of the from-to list; as a side effect the call
        // can also set cacheResult to false.
        int candlesCount = loadBarsFromTo(feedDescriptor, from, to, 0, 0).size();
        return candlesCount;
    }

    /**
     * Not implemented for indicators that are calculated based on price aggregation.
     * @return null
     * @throws JFException
     */
    @Override
    Object[] calculateSAR() throws JFException {
        return null;
    }

    /**
     * The feedDescriptor parameter shadows the field of the same name. The result is ordered
     * look-back bars, then bars in [from, to], then look-forward bars, and an unsupported data
     * type raises JFException.
     */
    List<IBar> loadBarsFromTo(IFeedDescriptor feedDescriptor, long from, long to, int lookBack, int lookForward) throws JFException {
        DataType dataType = feedDescriptor.getDataType();
        // Stays null in the Renko and line break branches, which never fetch a shift-0 bar, so the
        // cache check at the end is skipped for those feeds.
        IBar nextToLastCachedBar = null;
        List<IBar> convertedResult;
        if (DataType.PRICE_RANGE_AGGREGATION.equals(dataType)) {
            // Only instrument, price range, offer side, period and interpolation descriptor are
            // carried over; other settings of the generic descriptor do not affect range bar
            // loading.
            final RangeBarFeedDescriptor barsFeedDescriptor = new RangeBarFeedDescriptor(feedDescriptor.getInstrument(),
                    feedDescriptor.getPriceRange(),
                    feedDescriptor.getOfferSide(),
                    feedDescriptor.getPeriod(),
                    feedDescriptor.getDataInterpolationDescriptor());

            // Single bar at shift 0, fetched before the range load and kept only for the time
            // comparison after all branches.
            nextToLastCachedBar = history.getRangeBar(barsFeedDescriptor, 0, new PercentLoadingProgressListenerImpl());


            // The callbacks ignore their load argument and instead capture barsFeedDescriptor,
            // from, to, lookBack and lookForward, which is why these values must stay effectively
            // final.
            List<IRangeBar> result = loadBarsFromTo(new BarsLoadable<IRangeBar>() {
                @Override
                public List<IRangeBar> load(IFeedDescriptor feedDescriptor) throws JFException {
                    return history.getRangeBars(barsFeedDescriptor, from, to, new PercentLoadingProgressListenerImpl());
                }
            },
            new BarsLoadable<IRangeBar>() {
                @Override
                public List<IRangeBar> load(IFeedDescriptor feedDescriptor) throws JFException {
                    // Look-back is anchored at the aggregation bar start before from and asks for
                    // lookBack bars before that point and none after it.
                    long fromPeriodStartTime = DataCacheUtils.getPreviousPriceAggregationBarStart(from);
                    return history.getRangeBars(barsFeedDescriptor, lookBack, fromPeriodStartTime, 0, new PercentLoadingProgressListenerImpl());
                }
            },
            new BarsLoadable<IRangeBar>() {
                @Override
                public List<IRangeBar> load(IFeedDescriptor feedDescriptor) throws JFException {
                    // Look-forward mirrors the look-back: anchored at the next aggregation bar
                    // start after to, with no bars before and lookForward bars after.
                    long toPeriodEndTime = DataCacheUtils.getNextPriceAggregationBarStart(to);
                    return history.getRangeBars(barsFeedDescriptor, 0, toPeriodEndTime, lookForward, new PercentLoadingProgressListenerImpl());
                }
            },
            lookBack,
            lookForward);

            // Copied into a new list because a List<IRangeBar> cannot be assigned to a List<IBar>
            // in Java generics, even though each element is an IBar.
            convertedResult = new ArrayList<IBar>(result);

        } else if (DataType.POINT_AND_FIGURE.equals(dataType)) {
            // Point-and-figure needs the reversal amount, time session and calculation method in
            // addition to price range and offer side.
            final PointAndFigureFeedDescriptor barsFeedDescriptor = new PointAndFigureFeedDescriptor(feedDescriptor.getInstrument(),
                    feedDescriptor.getPriceRange(),
                    feedDescriptor.getReversalAmount(),
                    feedDescriptor.getOfferSide(),
                    feedDescriptor.getTimeSession(),
                    feedDescriptor.getCalculationMethod(),
                    feedDescriptor.getPeriod());

            // Same shift-0 fetch as the range branch, used for the cache check below.
            nextToLastCachedBar = history.getPointAndFigure(barsFeedDescriptor, 0, new PercentLoadingProgressListenerImpl());

            List<IPointAndFigure> result = loadBarsFromTo(new BarsLoadable<IPointAndFigure>() {
                @Override
                public List<IPointAndFigure> load(IFeedDescriptor feedDescriptor) throws JFException {
                    return history.getPointAndFigures(barsFeedDescriptor, from, to, new PercentLoadingProgressListenerImpl());
                }
            }, new BarsLoadable<IPointAndFigure>() {
                @Override
                public List<IPointAndFigure> load(IFeedDescriptor feedDescriptor) throws JFException {
                    long fromPeriodStartTime = DataCacheUtils.getPreviousPriceAggregationBarStart(from);
                    return history.getPointAndFigures(barsFeedDescriptor, lookBack, fromPeriodStartTime, 0, new PercentLoadingProgressListenerImpl());
                }
            },
            new BarsLoadable<IPointAndFigure>() {
                @Override
                public List<IPointAndFigure> load(IFeedDescriptor feedDescriptor) throws JFException {
                    long toPeriodEndTime = DataCacheUtils.getNextPriceAggregationBarStart(to);
                    return history.getPointAndFigures(barsFeedDescriptor, 0, toPeriodEndTime, lookForward, new PercentLoadingProgressListenerImpl());
                }
            },
            lookBack,
            lookForward);

            convertedResult = new ArrayList<IBar>(result);
        } else if (DataType.TICK_BAR.equals(dataType)) {
            // Tick bars are keyed by tick bar size instead of a price range.
            final TickBarFeedDescriptor barsFeedDescriptor = new TickBarFeedDescriptor(feedDescriptor.getInstrument(),
                    feedDescriptor.getTickBarSize(),
                    feedDescriptor.getOfferSide(),
                    feedDescriptor.getPeriod());

            // Shift-0 tick bar for the cache check below.
            nextToLastCachedBar = history.getTickBar(barsFeedDescriptor, 0, new PercentLoadingProgressListenerImpl());

            List<ITickBar> result = loadBarsFromTo(new BarsLoadable<ITickBar>() {
                @Override
                public List<ITickBar> load(IFeedDescriptor feedDescriptor) throws JFException {
                    return history.getTickBars(barsFeedDescriptor, from, to, new PercentLoadingProgressListenerImpl());
                }
            }, new BarsLoadable<ITickBar>() {
                @Override
                public List<ITickBar> load(IFeedDescriptor feedDescriptor) throws JFException {
                    long fromPeriodStartTime = DataCacheUtils.getPreviousPriceAggregationBarStart(from);
                    return history.getTickBars(barsFeedDescriptor, lookBack, fromPeriodStartTime, 0, new PercentLoadingProgressListenerImpl());
                }
            },
            new BarsLoadable<ITickBar>() {
                @Override
                public List<ITickBar> load(IFeedDescriptor feedDescriptor) throws JFException {
                    long toPeriodEndTime = DataCacheUtils.getNextPriceAggregationBarStart(to);
                    return history.getTickBars(barsFeedDescriptor, 0, toPeriodEndTime, lookForward, new PercentLoadingProgressListenerImpl());
                }
            },
            lookBack,
            lookForward);

            convertedResult = new ArrayList<IBar>(result);

        } else if (DataType.RENKO.equals(dataType)) {
            // Renko carries creation point and Renko type; unlike most branches it fetches no
            // shift-0 bar, so a Renko result never clears cacheResult here.
            final RenkoFeedDescriptor barsFeedDescriptor = new RenkoFeedDescriptor(feedDescriptor.getInstrument(),
                    feedDescriptor.getPriceRange(),
                    feedDescriptor.getOfferSide(),
                    feedDescriptor.getTimeSession(),
                    feedDescriptor.getCreationPoint(),
                    feedDescriptor.getPeriod(),
                    feedDescriptor.getRenkoType());

            List<IRenkoBar> result = loadBarsFromTo(new BarsLoadable<IRenkoBar>() {
                @Override
                public List<IRenkoBar> load(IFeedDescriptor feedDescriptor) throws JFException {
                    return history.getRenkoBars(barsFeedDescriptor, from, to, new PercentLoadingProgressListenerImpl());
                }
            }, new BarsLoadable<IRenkoBar>() {
                @Override
                public List<IRenkoBar> load(IFeedDescriptor feedDescriptor) throws JFException {
                    long fromPeriodStartTime = DataCacheUtils.getPreviousPriceAggregationBarStart(from);
                    return history.getRenkoBars(barsFeedDescriptor, lookBack, fromPeriodStartTime, 0, new PercentLoadingProgressListenerImpl());
                }
            },
            new BarsLoadable<IRenkoBar>() {
                @Override
                public List<IRenkoBar> load(IFeedDescriptor feedDescriptor) throws JFException {
                    long toPeriodEndTime = DataCacheUtils.getNextPriceAggregationBarStart(to);
                    return history.getRenkoBars(barsFeedDescriptor, 0, toPeriodEndTime, lookForward, new PercentLoadingProgressListenerImpl());
                }
            },
            lookBack,
            lookForward);

            convertedResult = new ArrayList<IBar>(result);
        } else if(DataType.LINE_BREAK.equals(dataType)){
            // Line break uses its own lookback setting and no price range, and like Renko skips
            // the shift-0 fetch.
            final LineBreakFeedDescriptor barsFeedDescriptor = new LineBreakFeedDescriptor(feedDescriptor.getInstrument(),
                feedDescriptor.getOfferSide(),
                feedDescriptor.getTimeSession(),
                feedDescriptor.getCreationPoint(),
                feedDescriptor.getLineBreakLookback(),
                feedDescriptor.getPeriod());

            List<ILineBreak> result = loadBarsFromTo(new BarsLoadable<ILineBreak>() {
                @Override
                public List<ILineBreak> load(IFeedDescriptor feedDescriptor) throws JFException {
                    return history.getNLineBreak(barsFeedDescriptor, from, to, new PercentLoadingProgressListenerImpl());
                }
            }, new BarsLoadable<ILineBreak>() {
                @Override
                public List<ILineBreak> load(IFeedDescriptor feedDescriptor) throws JFException {
                    long fromPeriodStartTime = DataCacheUtils.getPreviousPriceAggregationBarStart(from);
                    return history.getNLineBreak(barsFeedDescriptor, lookBack, fromPeriodStartTime, 0, new PercentLoadingProgressListenerImpl());
                }
            },
            new BarsLoadable<ILineBreak>() {
                @Override
                public List<ILineBreak> load(IFeedDescriptor feedDescriptor) throws JFException {
                    long toPeriodEndTime = DataCacheUtils.getNextPriceAggregationBarStart(to);
                    return history.getNLineBreak(barsFeedDescriptor, 0, toPeriodEndTime, lookForward, new PercentLoadingProgressListenerImpl());
                }
            },
            lookBack,
            lookForward);

            convertedResult = new ArrayList<IBar>(result);
        } else if (DataType.KAGI.equals(dataType)) {
            // Kagi combines price range with time session and creation point; getKagi is
            // overloaded for a single bar, a time interval and a count-based window.
            final KagiFeedDescriptor barsFeedDescriptor = new KagiFeedDescriptor(feedDescriptor.getInstrument(),
                feedDescriptor.getOfferSide(),
                feedDescriptor.getPriceRange(),
                feedDescriptor.getTimeSession(),
                feedDescriptor.getCreationPoint(),
                feedDescriptor.getPeriod());

            // Shift-0 Kagi bar for the cache check below.
            nextToLastCachedBar = history.getKagi(barsFeedDescriptor, 0, new PercentLoadingProgressListenerImpl());

            List<IKagi> result = loadBarsFromTo(new BarsLoadable<IKagi>() {
                @Override
                public List<IKagi> load(IFeedDescriptor feedDescriptor) throws JFException {
                    return history.getKagi(barsFeedDescriptor, from, to, new PercentLoadingProgressListenerImpl());
                }
            }, new BarsLoadable<IKagi>() {
                @Override
                public List<IKagi> load(IFeedDescriptor feedDescriptor) throws JFException {
                    long fromPeriodStartTime = DataCacheUtils.getPreviousPriceAggregationBarStart(from);
                    return history.getKagi(barsFeedDescriptor, lookBack, fromPeriodStartTime, 0, new PercentLoadingProgressListenerImpl());
                }
            },
            new BarsLoadable<IKagi>() {
                @Override
                public List<IKagi> load(IFeedDescriptor feedDescriptor) throws JFException {
                    long toPeriodEndTime = DataCacheUtils.getNextPriceAggregationBarStart(to);
                    return history.getKagi(barsFeedDescriptor, 0, toPeriodEndTime, lookForward, new PercentLoadingProgressListenerImpl());
                }
            },
            lookBack,
            lookForward);

            convertedResult = new ArrayList<IBar>(result);
        } else {

            // Any other value, including a null data type (equals on a constant with null is
            // false), ends here, so convertedResult is assigned on every path that reaches the
            // check below.
            throw new JFException("Unsupported data type [" + dataType + "]");
        }

        // Example: if the list's last bar has time 1000 and the shift-0 bar also has time 1000,
        // the result reaches that bar and cacheResult becomes false. An empty list skips the
        // check, which also keeps get(size - 1) from running on it.
        if(nextToLastCachedBar != null && !convertedResult.isEmpty()) {
            IBar lastExistingBar = convertedResult.get(convertedResult.size() - 1);
            if(lastExistingBar.getTime() == nextToLastCachedBar.getTime()){
                cacheResult = false; // result ends with the latest bar, so it is not cached
            }
        }

        return convertedResult;
    }

    /**
     * Generic over the bar type so each branch shares one joining routine; each callback is
     * invoked at most once.
     */
    private <T extends IBar> List<T> loadBarsFromTo(BarsLoadable<T> fromToLoadable, BarsLoadable<T> lookBackLoadable, BarsLoadable<T> lookForwardLoadable, int lookBack, int lookForward) throws JFException {

        // The main interval is always loaded, even when look-back or look-forward is requested;
        // null is passed because the callbacks ignore their argument.
        List<T> rangeBars = fromToLoadable.load(null);
        List<T> lookBackBars = null;
        List<T> lookForwardBars = null;


        // Zero or negative counts skip the extra load entirely. Example: lookBack 3 and
        // lookForward 0 load the main interval plus the look-back list and leave lookForwardBars
        // null.
        if (lookBack > 0) {
            lookBackBars = lookBackLoadable.load(null);
        }

        if (lookForward > 0) {
            lookForwardBars = lookForwardLoadable.load(null);
        }

        // A fresh list is built so that the lists returned by History are never modified here.
        List<T> result = new ArrayList<T>();

        // Look-back bars go first so the joined list stays in ascending time order, with the main
        // interval after them.
        if (lookBackBars != null) {
            result.addAll(lookBackBars);
        }

        result.addAll(rangeBars);

        // Look-forward bars are appended last, after the main interval, for the same ordering
        // reason.
        if (lookForwardBars != null) {
            result.addAll(lookForwardBars);
        }

        return result;
    }
}
