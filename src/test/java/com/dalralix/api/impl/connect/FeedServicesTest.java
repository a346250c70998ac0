package com.dalralix.api.impl.connect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalralix.api.Filter;
import com.dalralix.api.IBar;
import com.dalralix.api.Instrument;
import com.dalralix.api.JFCurrency;
import com.dalralix.api.OfferSide;
import com.dalralix.api.Period;
import com.dalralix.api.impl.History;
import com.dalralix.api.impl.connect.ClientImplTest.RecordingStrategy;
import com.dalralix.api.system.ClientFactory;
import com.dalralix.api.system.IClient;
import com.dalralix.charts.data.datacache.FeedDataProvider;
import com.dalralix.dds2.greed.holiday.ClientHolidayScheduleService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.threeten.extra.Interval;

/**
 * The services the client joins at login from the servers' data file feed.json (holiday
 * schedules, splits and swap rates), and the account's currency conversion.
 */
class FeedServicesTest {
    static final long DAY = 86400000L;
    static final long DEC_24_2024 = 1734998400000L;
    static final long AUG_28_2020 = 1598572800000L;

    @TempDir
    static Path folder;
    static IClient client;
    static long strategyId;
    static History history;
    static FeedDataProvider previousProvider;

    @BeforeAll
    static void start() throws Exception {
        Path feed = Files.createDirectories(folder.resolve("feed"));
        // a tick each noon of 24, 25 (Christmas) and 26 December 2024
        Files.writeString(feed.resolve("EURUSD.csv"), (DEC_24_2024 + DAY / 2) + ",1.1002,1.1000,1,1\n"
                + (DEC_24_2024 + DAY + DAY / 2) + ",1.1012,1.1010,1,1\n" + (DEC_24_2024 + 2 * DAY + DAY / 2) + ",1.1022,1.1020,1,1\n");
        Files.writeString(feed.resolve("EURGBP.csv"), (DEC_24_2024 + DAY / 2) + ",0.8302,0.8300,1,1\n");
        // Friday before the 4-for-1 split of 31 August 2020, and the Tuesday after it
        Files.writeString(feed.resolve("AAPL.USUSD.csv"), (AUG_28_2020 + DAY / 2) + ",500.04,500.00,1,1\n"
                + (AUG_28_2020 + 4 * DAY + DAY / 2) + ",130.04,130.00,1,1\n");
        previousProvider = FeedDataProvider.getDefaultInstance();
        FeedDataProvider.setDefaultInstance(new FeedDataProvider(folder.toFile()));
        client = ClientFactory.getDefaultInstance();
        client.connect("url", "user", "secret");
        RecordingStrategy strategy = new RecordingStrategy();
        strategyId = client.startStrategy(strategy);
        history = (History) strategy.injectedContext.getHistory();
    }

    @AfterAll
    static void stop() throws Exception {
        client.stopStrategy(strategyId);
        FeedDataProvider.setDefaultInstance(previousProvider);
    }

    @Test
    void filteredHistoryLeavesOutTheHoliday() throws Exception {
        List<IBar> all = history.getBars(Instrument.EURUSD, Period.DAILY, OfferSide.BID, Filter.NO_FILTER, DEC_24_2024, DEC_24_2024 + 2 * DAY);
        assertEquals(3, all.size());
        List<IBar> filtered = history.getBars(Instrument.EURUSD, Period.DAILY, OfferSide.BID, Filter.WEEKENDS, DEC_24_2024, DEC_24_2024 + 2 * DAY);
        assertEquals(List.of(DEC_24_2024, DEC_24_2024 + 2 * DAY), filtered.stream().map(IBar::getTime).toList());
    }

    @Test
    void holidayRulesRunIntoTheNextDayAndJoinAtTheWeekend() {
        ClientHolidayScheduleService holidays = FeedDataProvider.getDefaultInstance().getHolidayScheduleService();
        Instrument aapl = Instrument.fromString("AAPL.US/USD");
        long wednesday = 1704240000000L; // 2024-01-03 00:00 UTC, 19:00 in New York the day before
        long hour = DAY / 24;
        assertTrue(holidays.isHoliday(aapl, wednesday + 14 * hour)); // 09:00 New York
        assertFalse(holidays.isHoliday(aapl, wednesday + 15 * hour)); // 10:00
        assertTrue(holidays.isHoliday(aapl, wednesday + 21 * hour)); // 16:00
        // Friday's evening break and the weekend make one holiday, to Monday 09:30 New York
        Interval weekend = holidays.getHolidayInterval(aapl, wednesday + 3 * DAY + 12 * hour);
        assertEquals(Interval.of(Instant.ofEpochMilli(1704488400000L), Instant.ofEpochMilli(1704724200000L)), weekend);
    }

    @Test
    void candlesBeforeASplitAreDividedByItsRatio() throws Exception {
        Instrument aapl = Instrument.fromString("AAPL.US/USD");
        List<IBar> bars = history.getBars(aapl, Period.DAILY, OfferSide.BID, Filter.NO_FILTER, AUG_28_2020, AUG_28_2020 + 4 * DAY);
        IBar friday = bars.get(0);
        assertEquals(125.0, friday.getClose(), 1e-9);
        assertEquals(4.0, friday.getVolume(), 1e-9);
        assertEquals(130.0, bars.get(bars.size() - 1).getClose(), 1e-9);
    }

    @Test
    void swapRatesComeFromTheFeedServer() {
        assertEquals(-0.0052, FeedDataProvider.getDefaultInstance().getRolloverManager().getRollover(Instrument.EURUSD).getLongSwap().doubleValue(), 1e-12);
    }

    @Test
    void aCrossCurrencyAmountIsConvertedThroughAChainOfPrices() {
        // no GBP/USD price: GBP to EUR by EUR/GBP, then to USD by EUR/USD, at mid prices
        double rate = PlatformAccountImpl.getRate(FeedDataProvider.getDefaultInstance(), JFCurrency.getInstance("GBP"),
                JFCurrency.getInstance("USD"));
        assertEquals(1.1021 / 0.8301, rate, 1e-9);
    }

    @Test
    void anAmountConvertedToPenceIsAHundredTimesThePounds() {
        double rate = PlatformAccountImpl.getRate(FeedDataProvider.getDefaultInstance(), JFCurrency.getInstance("USD"),
                JFCurrency.getInstance("GBX"));
        assertEquals(100 * 0.8301 / 1.1021, rate, 1e-9);
    }
}
