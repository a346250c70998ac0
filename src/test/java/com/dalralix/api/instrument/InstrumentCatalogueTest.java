package com.dalralix.api.instrument;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalralix.api.Instrument;
import com.dalralix.api.system.ClientFactory;
import com.dalralix.api.system.IClient;

import java.time.Instant;

import org.junit.jupiter.api.Test;

/**
 * The catalogue the client builds from the login's authorization settings.
 */
class InstrumentCatalogueTest {

    @Test
    void loginBuildsTheCatalogueAndMarketHoursFromTheServedList() throws Exception {
        IClient client = ClientFactory.getDefaultInstance();
        client.connect("http://localhost/demo", "user", "secret");

        Instrument apple = Instrument.fromString("AAPL.US/USD");
        assertNotNull(apple);
        assertEquals(IFinancialInstrument.Type.CFD, apple.getType());
        assertTrue(AvailableInstrumentProvider.INSTANCE.getGroup("STK_CASH").isCfdStocks());
        assertTrue(AvailableInstrumentProvider.INSTANCE.getUsCfdInstruments().contains(apple));
        assertTrue(AvailableInstrumentProvider.INSTANCE.getExoticInstruments().contains(Instrument.fromString("USD/SEK")));
        assertEquals(0.01, apple.getPipValue());

        MarketInfo nasdaq = (MarketInfo) apple.getMarketInfo();
        for (int i = 0; i < 100 && nasdaq.getZoneId() == null; i++) {
            Thread.sleep(50);
        }
        // Wednesday 15:00 UTC is 10:00 or 11:00 in New York; Saturday is the weekend.
        assertTrue(nasdaq.isOpenAt(Instant.parse("2026-12-09T15:00:00Z")));
        assertFalse(nasdaq.isOpenAt(Instant.parse("2026-12-09T22:00:00Z")));
        Instant saturday = Instant.parse("2026-12-12T15:00:00Z");
        assertTrue(nasdaq.isWeekendAt(saturday));
        assertFalse(nasdaq.isOpenAt(saturday));
    }
}
