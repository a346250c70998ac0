package com.dalralix.charts.data.datacache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalralix.api.Instrument;
import com.dalralix.api.OfferSide;
import com.dalralix.api.PriceRange;
import com.dalralix.api.TickBarSize;
import com.dalralix.api.feed.IPriceAggregationBar;
import com.dalralix.api.feed.IRangeBar;
import com.dalralix.api.feed.ITickBar;
import com.dalralix.api.feed.util.RangeBarFeedDescriptor;
import com.dalralix.api.feed.util.TickBarFeedDescriptor;
import com.dalralix.charts.data.datacache.kagi.KagiData;
import com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter.PercentLoadingProgressListenerImpl;
import com.dalralix.charts.data.datacache.priceaggregation.AbstractPriceAggregationData;
import com.dalralix.charts.data.datacache.rangebar.FlowPriceRangeCreator;
import com.dalralix.charts.data.datacache.tickbar.FlowTickBarCreator;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules the price-aggregation bars rest on.
 */
class PriceAggregationRulesTest {
    /**
     * Two pips are added on top of the price given, so `bid(time, price)` keeps `price` as the
     * bid; all bars below are built on the BID side.
     */
    static final long T10 = 1704189600000L; // Tuesday 2024-01-02 10:00 UTC
    static final long MINUTE = 60000L;

    private static TickData bid(long time, double price) {
        return new TickData(time, price + 0.0002, price, 1, 1);
    }

    @Test
    void aRangeBarClosesWhenThePriceLeavesItsRange() {
        // The range is 10 pips, so a bar holds prices up to 0.0010 apart.
        FlowPriceRangeCreator creator = new FlowPriceRangeCreator(new RangeBarFeedDescriptor(Instrument.EURUSD, PriceRange.valueOf(10), OfferSide.BID));
        List<IRangeBar> completed = new ArrayList<>();
        creator.addListener(completed::add);
        double[] prices = {1.1000, 1.1010, 1.0999};
        for (int i = 0; i < prices.length; i++) {
            creator.analyse(bid(T10 + i * MINUTE, prices[i]));
            // Firing after every tick reports a bar in the same step that closes it.
            creator.fireNewlyCreatedBars();
        }
        // 1.1010 spans exactly ten pips and stays; 1.0999, eleven pips below 1.1010, leaves.
        assertEquals(1, completed.size());
        IRangeBar bar = completed.get(0);
        assertEquals(1.1, bar.getLow(), 1e-9);
        assertEquals(1.101, bar.getHigh(), 1e-9);
        // Only the two ticks that stayed in range, 1.1000 and 1.1010, formed the bar.
        assertEquals(2, bar.getFormedElementsCount());
        // The bar closed because a later tick left its range.
        assertTrue(((AbstractPriceAggregationData) bar).isFinishedFromTheEnd());
        // The tick that left starts the next bar.
        assertEquals(T10 + 2 * MINUTE, creator.getLastData().getTime());
        assertEquals(1.0999, creator.getLastData().getOpen(), 1e-9);
    }

    @Test
    void aTickBarClosesAfterItsNumberOfTicks() {
        FlowTickBarCreator creator = new FlowTickBarCreator(new TickBarFeedDescriptor(Instrument.EURUSD, TickBarSize.valueOf(3), OfferSide.BID));
        List<ITickBar> completed = new ArrayList<>();
        creator.addListener(completed::add);
        double[] prices = {1.1000, 1.1020, 1.0990, 1.1005};
        for (int i = 0; i < prices.length; i++) {
            creator.analyse(bid(T10 + i * MINUTE, prices[i]));
            creator.fireNewlyCreatedBars();
            // The bar is complete on its third tick (i = 2), without waiting for a fourth.
            assertEquals(i < 2 ? 0 : 1, completed.size());
        }
        ITickBar bar = completed.get(0);
        assertEquals(T10, bar.getTime());
        // The bar ends at the time of its third tick, minute 2.
        assertEquals(T10 + 2 * MINUTE, bar.getEndTime());
        assertEquals(1.099, bar.getClose(), 1e-9);
        assertEquals(1.102, bar.getHigh(), 1e-9);
        // The fourth tick, 1.1005, opens the next bar.
        assertEquals(1.1005, creator.getLastData().getOpen(), 1e-9);
    }

    @Test
    void aTickBarFormingAtTheEndOfTheWeekClosesThere() {
        FlowTickBarCreator creator = new FlowTickBarCreator(new TickBarFeedDescriptor(Instrument.EURUSD, TickBarSize.valueOf(3), OfferSide.BID));
        List<ITickBar> completed = new ArrayList<>();
        creator.addListener(completed::add);
        // Five days after Tuesday 10:00 is Sunday 2024-01-07 10:00 UTC. The next tick, a day
        // later, falls on Monday, in the next week.
        long sunday = T10 + 5 * 24 * 60 * MINUTE;
        creator.analyse(bid(sunday, 1.1000));
        creator.analyse(bid(sunday + 24 * 60 * MINUTE, 1.1010));
        // One fire after both ticks still reports the bar closed by the week's end.
        creator.fireNewlyCreatedBars();
        assertEquals(1, completed.size());
        AbstractPriceAggregationData bar = (AbstractPriceAggregationData) completed.get(0);
        assertTrue(bar.isLastBarInTheBasePeriod());
        // The bar closes with one tick of its three, because the week ends.
        assertEquals(1, bar.getFormedElementsCount());
        assertEquals(1704672000000L - 1, bar.getEndTime()); // the last millisecond before Monday 2024-01-08
        // The Monday tick starts the next bar.
        assertEquals(1.101, creator.getLastData().getOpen(), 1e-9);
    }

    @Test
    void aCachedDayIsReadBackNotBuiltAgain(@TempDir Path folder) throws Exception {
        // The provider reads ticks from `feed/<instrument>.csv` under the folder it is given.
        Path feed = Files.createDirectories(folder.resolve("feed")).resolve("EURUSD.csv");
        Files.writeString(feed, ticks(1.1000, 1.1010, 1.1020, 1.1030));
        TickBarFeedDescriptor descriptor = new TickBarFeedDescriptor(Instrument.EURUSD, TickBarSize.valueOf(2), OfferSide.BID);
        List<IPriceAggregationBar> first = loadDay(new FeedDataProvider(folder.toFile()), descriptor);
        // Four ticks in bars of two make two bars; the second closes on 1.1030.
        assertEquals(2, first.size());
        assertEquals(1.103, first.get(1).getClose(), 1e-9);

        // Other prices in the history do not reach the bars of the cached day.
        Files.writeString(feed, ticks(1.2000, 1.2010, 1.2020, 1.2030));
        // A fresh provider over the same folder still returns the first bars, so the cached day is
        // kept in the folder, not in the provider object.
        List<IPriceAggregationBar> again = loadDay(new FeedDataProvider(folder.toFile()), descriptor);
        assertEquals(first, again);
    }

    @Test
    void barsBeforeATimeAreFoundInEarlierWeeksNotCachedYet(@TempDir Path folder) throws Exception {
        // Eight days after Tuesday is Wednesday 2024-01-10 10:00 UTC, a week later.
        long nextWednesday = T10 + 8 * 24 * 60 * MINUTE;
        Files.writeString(Files.createDirectories(folder.resolve("feed")).resolve("EURUSD.csv"),
                ticks(1.1000, 1.1010) + nextWednesday + ",1.2002,1.2,1,1\n" + (nextWednesday + MINUTE) + ",1.2012,1.201,1,1\n");
        TickBarFeedDescriptor descriptor = new TickBarFeedDescriptor(Instrument.EURUSD, TickBarSize.valueOf(2), OfferSide.BID);
        List<IPriceAggregationBar> bars = new ArrayList<>();
        // This asks for up to five bars up to `nextWednesday` and none after. The history holds
        // only two, one in each week, so both come back, oldest first.
        new FeedDataProvider(folder.toFile()).getPriceAggregationDataProvider().loadPriceAggregationData(descriptor, 5, nextWednesday, 0,
                bars::add, new PercentLoadingProgressListenerImpl());
        assertEquals(2, bars.size());
        assertEquals(T10, bars.get(0).getTime());
        assertEquals(nextWednesday, bars.get(1).getTime());
    }

    private static String ticks(double... bids) {
        StringBuilder ticks = new StringBuilder();
        for (int i = 0; i < bids.length; i++) {
            // Each line is time, bid + 0.0002, bid, 1, 1, with one tick a minute from T10.
            ticks.append(T10 + i * MINUTE).append(',').append(bids[i] + 0.0002).append(',').append(bids[i]).append(",1,1\n");
        }
        return ticks.toString();
    }

    private static List<IPriceAggregationBar> loadDay(FeedDataProvider provider, TickBarFeedDescriptor descriptor) throws Exception {
        List<IPriceAggregationBar> bars = new ArrayList<>();
        // The hour from T10 covers all the ticks written by `ticks`, at minutes 0 to 3.
        provider.getPriceAggregationDataProvider().loadPriceAggregationData(descriptor, T10, T10 + 60 * MINUTE, bars::add,
                new PercentLoadingProgressListenerImpl());
        return bars;
    }

    @Test
    void kagiDataMainPrintsTheSameLineAfterTheByteRoundTrip() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        // The standard output is captured with autoflush so that what `main` prints lands in the
        // buffer.
        System.setOut(new PrintStream(out, true));
        try {
            KagiData.main(new String[0]);
        } finally {
            // Restoring in `finally` keeps later tests from writing into the buffer when `main`
            // throws.
            System.setOut(console);
        }
        String[] lines = out.toString().split("\\R");
        assertEquals(2, lines.length);
        // On failure, the message argument shows the whole line.
        assertTrue(lines[0].contains("rising=false, fec=19, yang[1.11131;1.11144]"), lines[0]);
        // The second line, printed after the byte round trip, must match the first exactly.
        assertEquals(lines[0], lines[1]);
    }
}
