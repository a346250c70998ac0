import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tick bars and range bars through the bridge, on twelve ticks of 2 January 2024 (UTC) one minute
 * apart; the live feed is slowed down so that no live tick joins the replies.
 */
class PriceAggregationBridgeTest
{
	static final long T10 = 1704189600000L; // 2024-01-02 10:00 UTC
	static final long MINUTE = 60000L;
	static final double[] BIDS = {1.1000, 1.1004, 1.1012, 1.1025, 1.1018, 1.1003, 1.0990, 1.0985, 1.1001, 1.1030, 1.1022, 1.1009};

	@TempDir
	static Path _folder;
	static BridgeProcess _bridge;

	@BeforeAll
	static void start() throws Exception
	{
		StringBuilder ticks = new StringBuilder("time,ask,bid,askVolume,bidVolume\n");
		for (int i = 0; i < BIDS.length; i++)
			ticks.append(T10 + i * MINUTE).append(',').append(BIDS[i] + 0.0002).append(',').append(BIDS[i]).append(",1,2\n");
		Files.writeString(Files.createDirectories(_folder.resolve("cache").resolve("feed")).resolve("EURUSD.csv"), ticks);
		_bridge = new BridgeProcess(_folder.toFile(), "-Ddalralix.feed.interval=600000");
	}

	@AfterAll
	static void stop() throws Exception
	{
		_bridge.close();
	}

	@Test
	void tickBarsHoldThreeTicksEach() throws Exception
	{
		String bars = String.join("\n",
				T10 + ";1.1;1.1012;1.1;1.1012;6000000",
				(T10 + 3 * MINUTE) + ";1.1025;1.1025;1.1003;1.1003;6000000",
				(T10 + 6 * MINUTE) + ";1.099;1.1001;1.0985;1.1001;6000000",
				(T10 + 9 * MINUTE) + ";1.103;1.103;1.1009;1.1009;6000000");
		assertEquals(bars, _bridge.request("ByCount;EUR/USD;Tick;3;10;" + (T10 + 60 * MINUTE) + ";2;UTC"));
		assertEquals(bars, _bridge.request("ByDate;EUR/USD;Tick;3;" + T10 + ";" + (T10 + 60 * MINUTE) + ";2;UTC"));
	}

	@Test
	void rangeBarsEndWhereThePriceLeavesTenPips() throws Exception
	{
		// The last bar is still forming; the bridge adds it after the completed ones.
		String bars = String.join("\n",
				T10 + ";1.1;1.1004;1.1;1.1004;4000000",
				(T10 + 2 * MINUTE) + ";1.1012;1.1012;1.1012;1.1012;2000000",
				(T10 + 3 * MINUTE) + ";1.1025;1.1025;1.1018;1.1018;4000000",
				(T10 + 5 * MINUTE) + ";1.1003;1.1003;1.1003;1.1003;2000000",
				(T10 + 6 * MINUTE) + ";1.099;1.099;1.0985;1.0985;4000000",
				(T10 + 8 * MINUTE) + ";1.1001;1.1001;1.1001;1.1001;2000000",
				(T10 + 9 * MINUTE) + ";1.103;1.103;1.1022;1.1022;4000000",
				(T10 + 11 * MINUTE) + ";1.1009;1.1009;1.1009;1.1009;2000000");
		assertEquals(bars, _bridge.request("ByCount;EUR/USD;Range;10;10;" + (T10 + 60 * MINUTE) + ";2;UTC"));
		assertEquals(bars, _bridge.request("ByDate;EUR/USD;Range;10;" + T10 + ";" + (T10 + 60 * MINUTE) + ";2;UTC"));
	}
}
