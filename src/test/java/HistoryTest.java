import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * History requests through the bridge, on a feed file of 2 January 2024 (UTC); the live feed is
 * slowed down so that no live bar joins the replies.
 */
class HistoryTest
{
	private static final long T10 = 1704189600000L; // 2024-01-02 10:00 UTC
	private static final long MINUTE = 60000L;
	private static final long HOUR = 60 * MINUTE;

	@TempDir
	static Path _folder;
	static BridgeProcess _bridge;

	@BeforeAll
	static void start() throws Exception
	{
		Path feed = Files.createDirectories(_folder.resolve("cache").resolve("feed"));
		Files.writeString(feed.resolve("EURUSD.csv"), String.join("\n",
				"time,ask,bid,askVolume,bidVolume",
				(T10) + ",1.10020,1.10000,1,2",
				(T10 + 20000) + ",1.10050,1.10030,1,2",
				(T10 + 40000) + ",1.10010,1.09990,1,2",
				(T10 + MINUTE + 10000) + ",1.10030,1.10010,1.5,2.5",
				(T10 + MINUTE + 50000) + ",1.10060,1.10040,1.5,2.5",
				(T10 + 90 * MINUTE) + ",1.10100,1.10080,0.5,0.5",
				(T10 + 13 * HOUR + 30 * MINUTE) + ",1.10200,1.10180,0.5,0.5"));
		_bridge = new BridgeProcess(_folder.toFile(), "-Ddalralix.feed.interval=600000");
	}

	@AfterAll
	static void stop() throws Exception
	{
		_bridge.close();
	}

	@Test
	void byCountGivesTheBarsUpToTheDateAndTheNextOnes() throws Exception
	{
		// Two ask bars up to 10:01, then the bars after it (the bridge asks for up to 10 more).
		assertEquals(String.join("\n",
				T10 + ";1.1002;1.1005;1.1001;1.1001;3000000",
				(T10 + MINUTE) + ";1.1003;1.1006;1.1003;1.1006;3000000",
				(T10 + 90 * MINUTE) + ";1.101;1.101;1.101;1.101;500000",
				(T10 + 13 * HOUR + 30 * MINUTE) + ";1.102;1.102;1.102;1.102;500000"),
				_bridge.request("ByCount;EUR/USD;Minute;1;2;" + (T10 + MINUTE) + ";1;UTC"));
	}

	@Test
	void byDateGivesTheBarsOfTheRange() throws Exception
	{
		assertEquals(String.join("\n",
				T10 + ";1.1;1.1004;1.0999;1.1004;11000000",
				(T10 + HOUR) + ";1.1008;1.1008;1.1008;1.1008;500000"),
				_bridge.request("ByDate;EUR/USD;Hour;1;" + T10 + ";" + (T10 + HOUR + 5) + ";2;UTC"));
	}

	@Test
	void barsStartInTheRequestedTimeZone() throws Exception
	{
		// 23:30 UTC is already the next day in EET (UTC+2).
		long day = T10 - 10 * HOUR;
		assertEquals(day + ";1.1;1.1018;1.0999;1.1018;12000000",
				_bridge.request("ByDate;EUR/USD;Day;1;" + day + ";" + day + ";2;UTC"));
		assertEquals(String.join("\n",
				(day - 2 * HOUR) + ";1.1;1.1008;1.0999;1.1008;11500000",
				(day + 22 * HOUR) + ";1.1018;1.1018;1.1018;1.1018;500000"),
				_bridge.request("ByDate;EUR/USD;Day;1;" + (day - 2 * HOUR) + ";" + (day + 22 * HOUR) + ";2;EET"));
	}

	@Test
	void theBarStillFormingComesFromTheLiveQuotes(@TempDir Path folder) throws Exception
	{
		Path feed = Files.createDirectories(folder.resolve("cache").resolve("feed"));
		Files.writeString(feed.resolve("EURUSD.csv"), T10 + ",1.10020,1.10000,1,2\n");
		try (BridgeProcess bridge = new BridgeProcess(folder.toFile(), "-Ddalralix.feed.interval=50"))
		{
			Socket quotes = bridge.connect();
			BridgeProcess.send(quotes, "Subscribe;EUR/USD");
			long tickTime = Long.parseLong(BridgeProcess.readStartingWith(quotes, "Tick;").split(";")[1]);
			// Asked on a socket of its own: the first one carries the Tick lines.
			Socket history = bridge.connect();
			BridgeProcess.send(history, "ByCount;EUR/USD;Minute;1;1;" + System.currentTimeMillis() + ";1;UTC");
			String[] bars = BridgeProcess.read(history).split("\n");
			String[] forming = bars[bars.length - 1].split(";");
			assertTrue(Long.parseLong(forming[0]) >= tickTime - tickTime % MINUTE, bars[bars.length - 1]);
			assertEquals("1.1002", forming[4]);
		}
	}

	@Test
	void ticksGivesTheTicksOfTheRange() throws Exception
	{
		Socket socket = _bridge.connect();
		BridgeProcess.send(socket, "Ticks;EUR/USD;" + (T10 + 1) + ";" + (T10 + 40000));
		assertEquals((T10 + 20000) + ";1.1005;1000000;1.1003;2000000.0\n" + (T10 + 40000) + ";1.1001;1000000;1.0999;2000000.0\n",
				BridgeProcess.read(socket));
		assertEquals("{EOM}", BridgeProcess.read(socket));
	}

	@Test
	void historyRequestsCheckTheirArguments() throws Exception
	{
		assertEquals("Error;Invalid number of parameters for get history by count request.",
				_bridge.request("ByCount;EUR/USD;Minute;1;2;" + T10 + ";1"));
		assertEquals("Error;Load ticks by count is not supported.",
				_bridge.request("ByCount;EUR/USD;Volume;1;2;" + T10 + ";1;UTC"));
		assertEquals("Error;Invalid number of parameters for get history by date request.",
				_bridge.request("ByDate;EUR/USD;Minute;1;" + T10));
		assertEquals("Error;Invalid number of parameters for get ticks request", _bridge.request("Ticks;EUR/USD;" + T10));
		// A range without ticks gives no bars.
		assertEquals("", _bridge.request("ByDate;EUR/USD;Minute;1;" + (T10 - HOUR) + ";" + (T10 - MINUTE) + ";1;UTC"));
	}
}
