/*
 * Writes 240 half-hourly EURUSD ticks into a temporary feed folder, builds a feed provider on it,
 * and runs the shifted-candle load action for the last three one-day EET candles up to 5 January
 * 21:00. The action hands each candle to the listener's newCandle, which collects them in the
 * order received. The expected open, close, low, high and volume of each day are then recomputed
 * straight from the tick prices. A plain UTC daily period must make the action's constructor throw
 * instead.
 */
package com.dalralix.charts.data.datacache.shift;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dalralix.api.Filter;
import com.dalralix.api.Instrument;
import com.dalralix.api.JFTimeZone;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.Unit;
import com.dalralix.charts.data.datacache.CandleData;
import com.dalralix.charts.data.datacache.CurvesDataLoader;
import com.dalralix.charts.data.datacache.DataCacheException;
import com.dalralix.charts.data.datacache.FeedDataProvider;
import com.dalralix.charts.data.datacache.ILoadingProgressListener;
import com.dalralix.charts.data.datacache.LiveFeedListener;
import com.dalralix.charts.data.datacache.TickData;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The last daily candles of Eastern European time (days from 22:00 UTC in winter), rebuilt from
 * the hourly candles of a bid tick every 30 minutes from 1 to 6 January 2024.
 */
class ShiftedCandlesTest {
    static final long JAN1 = 1704067200000L; // 2024-01-01 00:00 UTC
    static final long HALF_HOUR = 1800000L;
    static final long HOUR = 2 * HALF_HOUR;

    @TempDir
    Path folder;

    /**
     * Bid of tick i. Since 7 and 17 share no factor, i*7 % 17 takes every value from 0 to 16 once
     * in each run of 17 ticks, in a shuffled order. Prices therefore stay within 1.1000 to 1.1016,
     * and a day's low and high differ from its open and close; tick 3 gives 21 % 17 = 4, so
     * 1.1004.
     */
    static double bid(int i) {
        return 1.1 + (i * 7 % 17) * 0.0001;
    }

    static ILoadingProgressListener progress() {
        return new ILoadingProgressListener() {
            @Override
            public void dataLoaded(long start, long end, long currentPosition, String information) {
            }

            @Override
            public void loadingFinished(boolean allDataLoaded, long start, long end, long currentPosition, Throwable e) {
            }

            @Override
            public boolean stopJob() {
                // Never asking to stop lets the load run to its end.
                return false;
            }
        };
    }

    @Test
    void theLastThreeEasternEuropeanDaysComeFromTheHourlyCandles() throws Exception {
        StringBuilder ticks = new StringBuilder();
        // Ticks 0 to 239, one each half hour, cover five full days from 1 January 00:00 to 5
        // January 23:30. Each line holds the time, the bid plus 0.0002, the bid and two 1s.
        for (int i = 0; i < 240; i++) {
            ticks.append(JAN1 + i * HALF_HOUR).append(',').append(bid(i) + 0.0002).append(',').append(bid(i)).append(",1,1\n");
        }
        // The provider is given the temporary folder and reads the instrument's file from its feed
        // subfolder.
        Files.writeString(Files.createDirectories(folder.resolve("feed")).resolve("EURUSD.csv"), ticks);
        FeedDataProvider provider = new FeedDataProvider(folder.toFile());
        Period eetDay = Period.createCustomPeriod(Unit.Day, 1, JFTimeZone.EET);
        List<CandleData> candles = new ArrayList<>();
        LiveFeedListener listener = new LiveFeedListener() {
            @Override
            public void newTick(Instrument instrument, TickData tick) {
            }

            @Override
            public void newCandle(Instrument instrument, Period period, OfferSide side, long time, double open, double close,
                    double low, double high, double vol) {
                candles.add(new CandleData(time, open, close, low, high, vol));
            }
        };
        long to = JAN1 + 4 * 24 * HOUR + 21 * HOUR; // 5 January 21:00, in the day from 4 January 22:00
        // run() reports the candles before it returns, which the size check right after it relies
        // on.
        new LoadCandlesWithShiftNumberOfLastAvailableDataAction(provider, Instrument.EURUSD, eetDay, OfferSide.BID, 3, to,
                Filter.NO_FILTER, CurvesDataLoader.IntraperiodExistsPolicy.USE_INTRAPERIOD_WHEN_POSSIBLE, listener, progress(), null).run();

        assertEquals(3, candles.size());
        for (int day = 0; day < 3; day++) {
            // Newest first: the days from 4, 3 and 2 January 22:00 UTC, 48 ticks each.
            long start = JAN1 + (3 - day) * 24 * HOUR + 22 * HOUR;
            // Index of the day's first tick. For the newest day, 3*24 + 22 hours is 188 half
            // hours, so ticks 188 to 235 form it; ticks 236 to 239, after 5 January 22:00, belong
            // to a day the action does not report.
            int first = (int) ((start - JAN1) / HALF_HOUR);
            double low = Double.MAX_VALUE;
            double high = 0;
            for (int i = first; i < first + 48; i++) {
                low = Math.min(low, bid(i));
                high = Math.max(high, bid(i));
            }
            CandleData candle = candles.get(day);
            assertEquals(start, candle.time);
            assertEquals(bid(first), candle.open, 1e-9);
            assertEquals(bid(first + 47), candle.close, 1e-9);
            assertEquals(low, candle.low, 1e-9);
            assertEquals(high, candle.high, 1e-9);
            // Each tick adds 1 to its candle's volume, so 48 ticks give 48.
            assertEquals(48, candle.vol, 1e-9);
        }

        // Days in UTC are no shifted period.
        assertThrows(DataCacheException.class, () -> new LoadCandlesWithShiftNumberOfLastAvailableDataAction(provider,
                Instrument.EURUSD, Period.DAILY, OfferSide.BID, 3, to, Filter.NO_FILTER,
                CurvesDataLoader.IntraperiodExistsPolicy.USE_INTRAPERIOD_WHEN_POSSIBLE, listener, progress(), null));
    }
}
