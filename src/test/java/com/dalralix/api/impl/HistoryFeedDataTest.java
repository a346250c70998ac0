package com.dalralix.api.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dalralix.api.IBar;
import com.dalralix.api.Instrument;
import com.dalralix.api.LineBreakLookback;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.PriceRange;
import com.dalralix.api.ReversalAmount;
import com.dalralix.api.feed.IFeedDescriptor;
import com.dalralix.api.feed.IKagi;
import com.dalralix.api.feed.ILineBreak;
import com.dalralix.api.feed.IPointAndFigure;
import com.dalralix.api.feed.IRenkoBar;
import com.dalralix.api.feed.RenkoType;
import com.dalralix.api.feed.util.KagiFeedDescriptor;
import com.dalralix.api.feed.util.LineBreakFeedDescriptor;
import com.dalralix.api.feed.util.PointAndFigureFeedDescriptor;
import com.dalralix.api.feed.util.RenkoFeedDescriptor;
import com.dalralix.charts.data.datacache.FeedDataProvider;
import com.dalralix.charts.data.datacache.priceaggregation.AbstractPriceAggregationData;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Kagi, Renko, point-and-figure and line-break bars through IHistory.getFeedData, built from
 * thirteen bid ticks of 2 January 2024 one minute apart: shift 0 is the bar still forming, 1 the
 * last completed one, 2 the one before.
 */
class HistoryFeedDataTest {
    static final long T10 = 1704189600000L; // 2024-01-02 10:00 UTC
    static final long MINUTE = 60000L;
    static final double[] BIDS = {1.1000, 1.1004, 1.1012, 1.1025, 1.1018, 1.1003, 1.0990, 1.0985, 1.1001, 1.1030, 1.1022, 1.1009, 1.1005};

    @TempDir
    static Path folder;
    static History history;

    @BeforeAll
    static void start() throws Exception {
        StringBuilder ticks = new StringBuilder();
        for (int i = 0; i < BIDS.length; i++) {
            ticks.append(T10 + i * MINUTE).append(',').append(BIDS[i] + 0.0002).append(',').append(BIDS[i]).append(",1,1\n");
        }
        Files.writeString(Files.createDirectories(folder.resolve("feed")).resolve("EURUSD.csv"), ticks);
        FeedDataProvider provider = new FeedDataProvider(folder.toFile());
        FeedDataProvider.setDefaultInstance(provider);
        history = new History(provider);
    }

    private static void assertBar(long time, double open, double close, IBar bar) {
        assertEquals(time, bar.getTime(), "time of " + bar);
        assertEquals(open, bar.getOpen(), 1e-9, "open of " + bar);
        assertEquals(close, bar.getClose(), 1e-9, "close of " + bar);
    }

    private static boolean isFinished(Object bar) {
        return ((AbstractPriceAggregationData) bar).isFinishedFromTheEnd();
    }

    @Test
    void kagiLinesTurnTenPipsFromTheirExtreme() throws Exception {
        KagiFeedDescriptor kagi = new KagiFeedDescriptor(Instrument.EURUSD, OfferSide.BID, PriceRange.valueOf(10), Period.TICK, null,
                IFeedDescriptor.DEFAULT_BASE_PERIOD);
        IKagi forming = history.getFeedData(kagi, 0);
        assertBar(T10 + 10 * MINUTE + 1, 1.1009, 1.1005, forming);
        assertEquals(Boolean.FALSE, forming.isRising());
        IKagi rising = history.getFeedData(kagi, 1);
        assertBar(T10 + 7 * MINUTE + 1, 1.1001, 1.1022, rising);
        assertEquals(Boolean.TRUE, rising.isRising());
        assertArrayEquals(new double[] {1.1025, 1.103}, rising.getYangSpan());
        IKagi falling = history.getFeedData(kagi, 2);
        assertBar(T10 + 4 * MINUTE + 1, 1.1003, 1.0985, falling);
        assertArrayEquals(new double[] {1.0985, 1.1}, falling.getYinSpan());
    }

    @Test
    void renkoBricksFormAtEachTenPipsAndReverseAtTwenty() throws Exception {
        RenkoFeedDescriptor renko = new RenkoFeedDescriptor(Instrument.EURUSD, PriceRange.valueOf(10), OfferSide.BID, Period.TICK, null,
                IFeedDescriptor.DEFAULT_BASE_PERIOD, RenkoType.REGULAR);
        IRenkoBar forming = history.getFeedData(renko, 0);
        assertBar(T10 + 11 * MINUTE + 1, 1.101, 1.1005, forming);
        assertFalse(isFinished(forming));
        // 1.1009 is twenty pips under the last top, 1.103: a falling brick.
        IRenkoBar down = history.getFeedData(renko, 1);
        assertBar(T10 + 9 * MINUTE + 3, 1.102, 1.101, down);
        assertEquals(Boolean.FALSE, down.isRising());
        assertEquals(1.103, down.getWickPrice(), 1e-9);
        // 1.1030 made three rising bricks at once, one millisecond apart.
        IRenkoBar up = history.getFeedData(renko, 2);
        assertBar(T10 + 9 * MINUTE + 2, 1.102, 1.103, up);
        assertEquals(Boolean.TRUE, up.isRising());
    }

    @Test
    void pointAndFigureColumnsReverseAfterThreeBoxes() throws Exception {
        PointAndFigureFeedDescriptor pnf = new PointAndFigureFeedDescriptor(Instrument.EURUSD, PriceRange.valueOf(5), ReversalAmount.THREE,
                OfferSide.BID, Period.TICK, null, IFeedDescriptor.DEFAULT_BASE_PERIOD);
        IPointAndFigure forming = history.getFeedData(pnf, 0);
        assertBar(T10 + 10 * MINUTE + 1, 1.1025, 1.1005, forming);
        assertEquals(Boolean.FALSE, forming.isRising());
        IPointAndFigure xColumn = history.getFeedData(pnf, 1);
        assertBar(T10 + 7 * MINUTE + 1, 1.099, 1.103, xColumn);
        assertEquals(Boolean.TRUE, xColumn.isRising());
        IPointAndFigure oColumn = history.getFeedData(pnf, 2);
        assertBar(T10 + 4 * MINUTE + 1, 1.102, 1.0985, oColumn);
        assertEquals(Boolean.FALSE, oColumn.isRising());
    }

    @Test
    void lineBreakReversesOnlyBeyondTheLastThreeLines() throws Exception {
        LineBreakFeedDescriptor lineBreak = new LineBreakFeedDescriptor(Instrument.EURUSD, OfferSide.BID, Period.TICK, null,
                LineBreakLookback.THREE_LINES, IFeedDescriptor.DEFAULT_BASE_PERIOD);
        // 1.1022, 1.1009 and 1.1005 stay above 1.0985, the lowest of the last three lines.
        ILineBreak forming = history.getFeedData(lineBreak, 0);
        assertFalse(isFinished(forming));
        assertNull(forming.isRising());
        // 1.1030 breaks 1.1025, the highest of the three lines before it.
        ILineBreak up = history.getFeedData(lineBreak, 1);
        assertBar(T10 + 7 * MINUTE + 1, 1.099, 1.103, up);
        assertEquals(Boolean.TRUE, up.isRising());
        ILineBreak down = history.getFeedData(lineBreak, 2);
        assertBar(T10 + 6 * MINUTE + 1, 1.099, 1.0985, down);
        assertEquals(Boolean.FALSE, down.isRising());
    }
}
