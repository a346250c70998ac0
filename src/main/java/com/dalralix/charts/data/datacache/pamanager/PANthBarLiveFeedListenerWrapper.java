package com.dalralix.charts.data.datacache.pamanager;

import com.dalralix.api.feed.IPriceAggregationBar;
import com.dalralix.charts.data.datacache.ILoadingProgressListener;
import com.dalralix.charts.data.datacache.LoadingProgressAdapter;
import com.dalralix.charts.data.datacache.priceaggregation.IPriceAggregationLiveFeedListener;

/**
 * Counts the bars read from a seed bar on, the seed included: to the left (bars read backwards,
 * not later than the seed) or to the right (bars read forwards, not earlier than the seed). The
 * bar at the requested count is the result; reading stops there. A bar of the same time as the
 * one before (the same bar kept in two cache days) counts once.
 */
public class PANthBarLiveFeedListenerWrapper<D extends IPriceAggregationBar> {

    private final NthBarListener listener;
    private final ILoadingProgressListener loadingProgressAdapter;

    public PANthBarLiveFeedListenerWrapper(int numOfBarsBefore, D seedBar, int numOfBarsAfter, boolean lookLeft,
            final ILoadingProgressListener loadingProgressListener) {
        // The count is the seed plus the bars on the chosen side, so 3 to the left means the seed
        // and two earlier bars.
        listener = new NthBarListener(lookLeft ? numOfBarsBefore : numOfBarsAfter, seedBar.getTime(), lookLeft);
        loadingProgressAdapter = new LoadingProgressAdapter() {
            @Override
            public boolean stopJob() {
                // True once the result is found, so the reading stops at that bar. The outer
                // listener may be null; if given, its stop request is passed on.
                return listener.getResult() != null || (loadingProgressListener != null && loadingProgressListener.stopJob());
            }
        };
    }

    public NthBarListener getListener() {
        return listener;
    }

    public ILoadingProgressListener getLoadingProgressAdapter() {
        return loadingProgressAdapter;
    }

    public class NthBarListener implements IPriceAggregationLiveFeedListener<D> {
        private final int numOfBars;
        private final long seedTime;
        private final boolean lookLeft;
        private int counter;
        private D lastReceivedBar;
        private D result;

        NthBarListener(int numOfBars, long seedTime, boolean lookLeft) {
            this.numOfBars = numOfBars;
            this.seedTime = seedTime;
            this.lookLeft = lookLeft;
        }

        @Override
        public void newPriceData(D bar) {
            // After the result, every further bar is ignored. Bars on the wrong side of the seed
            // are never counted.
            if (result != null || (lookLeft ? bar.getTime() > seedTime : bar.getTime() < seedTime)) {
                return;
            }
            // A bar must lie strictly further in the reading direction than the last counted one.
            // A bar with the same time, or one going back, is skipped and not counted.
            if (lastReceivedBar != null && (lookLeft ? bar.getTime() >= lastReceivedBar.getTime() : bar.getTime() <= lastReceivedBar.getTime())) {
                return;
            }
            lastReceivedBar = bar;
            counter++;
            // With a count of 0 or 1 the seed itself is the result. For example, a count of 3 read
            // forwards makes the third accepted bar the result.
            if (counter >= numOfBars) {
                result = bar;
            }
        }

        /**
         * The bar at the requested count, or null while it is not read.
         */
        public D getResult() {
            return result;
        }

        public int getCounter() {
            return counter;
        }

        public D getLastReceivedBar() {
            return lastReceivedBar;
        }
    }
}
