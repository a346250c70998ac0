/*
 * Starts one bridge on feed files written just before it, shared by most of the tests, with each
 * test on its own socket. Helpers send a request and skip replies until one has the wanted prefix,
 * or, through awaitOrder, until an OrderChange for a given label and state arrives. The tests
 * check quote and depth subscriptions, market and pending orders with the positions and account
 * they leave, and the replies to refused or malformed requests. Order labels differ per test
 * because labels stay in use on the shared bridge.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.NumberFormat;
import java.util.Locale;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Quotes, market depth, orders, positions and the account through the bridge's socket, on feed
 * files the test writes: asks step 0.0002 up over four ticks, each bid 0.0003 below its ask.
 */
class OrdersTest
{
	@TempDir
	static Path _folder;
	static BridgeProcess _bridge;

	@BeforeAll
	static void start() throws Exception
	{
		File feed = new File(_folder.toFile(), "cache/feed");
		feed.mkdirs();
		writeFeed(new File(feed, "EURUSD.csv"), 1.1000);
		writeFeed(new File(feed, "GBPUSD.csv"), 1.2500);
		_bridge = new BridgeProcess(_folder.toFile(), "-Ddalralix.feed.interval=100");
	}

	private static void writeFeed(File file, double firstAsk) throws IOException
	{
		// The ticks lie a minute in the past, one second apart. For EUR/USD the asks are 1.1000,
		// 1.1002, 1.1004 and 1.1006, and the bids are 1.0997, 1.0999, 1.1001 and 1.1003; GBP/USD
		// runs the same way from 1.2500.
		long time = System.currentTimeMillis() - 60000;
		StringBuilder sb = new StringBuilder("time,ask,bid,askVolume,bidVolume\n");
		for (int i = 0; i < 4; i++)
		{
			double ask = firstAsk + i * 0.0002;
			// Locale.US keeps the decimal point whatever the default locale is.
			sb.append(String.format(Locale.US, "%d,%.4f,%.4f,1.5,2.5%n", time + i * 1000, ask, ask - 0.0003));
		}
		Files.writeString(file.toPath(), sb);
	}

	@AfterAll
	static void stop() throws Exception
	{
		_bridge.close();
	}

	/**
	 * Reads replies until the order change of the label in the state; returns its fields.
	 */
	private static String[] awaitOrder(Socket socket, String label, String state) throws IOException
	{
		while (true)
		{
			// The limit -1 keeps trailing empty fields, so high indexes such as 12 exist even when
			// the last fields are empty.
			String[] fields = BridgeProcess.readStartingWith(socket, "OrderChange;").split(";", -1);
			if (fields[2].equals(label) && fields[8].equals(state))
				return fields;
		}
	}

	private static String request(Socket socket, String request, String replyPrefix) throws IOException
	{
		BridgeProcess.send(socket, request);
		// An empty prefix takes whatever reply comes next.
		return BridgeProcess.readStartingWith(socket, replyPrefix);
	}

	private static double number(String text) throws Exception
	{
		// Reads grouped numbers, so 100,000.00000 becomes 100000.0.
		return NumberFormat.getNumberInstance(Locale.US).parse(text).doubleValue();
	}

	@Test
	void quotesAndMarketDepthFollowTheSubscriptions() throws Exception
	{
		try (Socket socket = _bridge.connect())
		{
			assertEquals("0.01000", request(socket, "GetPipValue;USD/JPY", "0"));
			BridgeProcess.send(socket, "Subscribe;EUR/USD");
			// Volumes of 1.5 and 2.5 come back as 1500000 and 2500000.
			assertTrue(BridgeProcess.readStartingWith(socket, "Tick;").matches("Tick;\\d+;EUR/USD;1\\.10\\d+;1500000;1\\.\\d+;2500000;"));
			BridgeProcess.send(socket, "SubscribeMarketDepth;EUR/USD");
			assertTrue(BridgeProcess.readStartingWith(socket, "MarketDepth;").matches("MarketDepth;EUR/USD;1\\.\\d+;(1500000;1|2500000;0);0"));

			BridgeProcess.send(socket, "UnsubscribeMarketDepth;EUR/USD");
			// After the pause, the pip reply marks the point past which no MarketDepth line may
			// come, only ticks.
			Thread.sleep(300);
			request(socket, "GetPipValue;EUR/USD", "0.00010");
			for (int i = 0; i < 3; i++)
				assertTrue(BridgeProcess.read(socket).startsWith("Tick;"));

			BridgeProcess.send(socket, "Unsubscribe;EUR/USD");
			Thread.sleep(300);
			request(socket, "GetPipValue;EUR/USD", "0.00010");
			Thread.sleep(500);
			// With the empty prefix, the very next reply must be the pip value, so no Tick came
			// after the unsubscribe.
			assertEquals("0.00010", request(socket, "GetPipValue;EUR/USD", ""));
		}
	}

	@Test
	void marketBuyShowsThePositionAndTheChangedEquity() throws Exception
	{
		try (Socket socket = _bridge.connect())
		{
			BridgeProcess.send(socket, "SubscribeOrders");
			BridgeProcess.send(socket, "SubmitOrder;m1;Market;0;0;EUR/USD;100000;Buy;0");
			awaitOrder(socket, "m1", "OPENED");
			String[] fill = awaitOrder(socket, "m1", "FILLED");
			assertEquals("BUY;100000;100000", fill[4] + ";" + fill[5] + ";" + fill[6]);
			// The position line reuses the fill's price (field 7) and its field 9.
			String position = "EUR/USD;100000;" + fill[7] + ";" + fill[9] + ";1";
			assertEquals("PositionChange;EURUSD;" + position + ";0.00000", BridgeProcess.readStartingWith(socket, "PositionChange;"));
			assertEquals("Positions;" + position.replace(';', '|'), request(socket, "GetPositions", "Positions;"));

			String[] account = request(socket, "GetAccount", "Account;").split(";");
			// account[4] holds 100,000 before any realised profit, printed with grouping.
			assertEquals("Account;user;user;USD;100,000.00000", String.join(";", account[0], account[1], account[2], account[3], account[4]));
			// The equity values the position at the bid, which is never the ask it was bought at.
			assertNotEquals(100000.0, number(account[5]));
			BridgeProcess.send(socket, "SubscribeAccountUpdates");
			String[] update = BridgeProcess.readStartingWith(socket, "AccountUpdate;").split(";");
			double margin = number(update[4]);
			// 100000 EUR at asks of 1.1000 to 1.1006 with 1:100 leverage gives 1100 to 1100.6; the
			// bounds leave room on either side.
			assertTrue(margin > 1090 && margin < 1110, "used margin at 1:100 " + margin);

			BridgeProcess.send(socket, "SubmitOrder;m2;Market;0;0;EUR/USD;100000;Sell;0");
			String[] sale = awaitOrder(socket, "m2", "FILLED");
			assertEquals("Positions;", request(socket, "GetPositions", "Positions;"));
			account = request(socket, "GetAccount", "Account;").split(";");
			// The order server's account message after the fill holds the profit realised in USD.
			assertEquals(100000 + (number(sale[7]) - number(fill[7])) * 100000, number(account[4]), 0.01);
			// With no position left, both account fields must read the same.
			assertEquals(account[4], account[5]);
		}
	}

	@Test
	void pendingOrdersWaitForThePrice() throws Exception
	{
		try (Socket socket = _bridge.connect())
		{
			BridgeProcess.send(socket, "SubscribeOrders");
			// A buy limit at 1.0 is below every ask, so it stays pending.
			BridgeProcess.send(socket, "SubmitOrder;p1;Limit;1.0;0;GBP/USD;1000;Buy;0");
			awaitOrder(socket, "p1", "OPENED");
			assertTrue(request(socket, "GetOrders", "Orders;").contains("|p1|GBP/USD|"));
			BridgeProcess.send(socket, "CancelOrder;p1");
			awaitOrder(socket, "p1", "CANCELED");
			// A second cancel of the cancelled order is refused, naming its state.
			assertEquals("OrderCancelRejected;p1;Order p1 is CANCELED and can not be closed",
					request(socket, "CancelOrder;p1", "OrderCancelRejected;"));

			// Each fills at the quote that crosses its price: the lowest ask, the ask when the bid
			// is highest, the lowest bid; the fills make one position.
			BridgeProcess.send(socket, "SubmitOrder;p2;Limit;1.2501;0;GBP/USD;1000;Buy;0");
			// The first ask, 1.2500, is the lowest and is at or below 1.2501.
			assertEquals("1.25000", awaitOrder(socket, "p2", "FILLED")[7]);
			BridgeProcess.send(socket, "SubmitOrder;p3;StopLimit;1.2502;0;GBP/USD;1000;Buy;0");
			String[] stopLimit = awaitOrder(socket, "p3", "FILLED");
			// The highest bid, 1.2503, is at or above 1.2502, and the ask that comes with it is
			// 1.2506. The position of 2000 then averages (1.2500 + 1.2506) / 2 = 1.2503.
			assertEquals("BUYSTOP_BYBID;1.25060", stopLimit[4] + ";" + stopLimit[7]);
			assertTrue(BridgeProcess.readStartingWith(socket, "PositionChange;").startsWith("PositionChange;GBPUSD;GBP/USD;2000;1.25030;"));
			BridgeProcess.send(socket, "SubmitOrder;p4;Stop;0;1.2498;GBP/USD;1000;Sell;0");
			String[] stop = awaitOrder(socket, "p4", "FILLED");
			// The lowest bid, 1.2497, is at or below 1.2498; selling 1000 leaves 1000 at the same
			// average.
			assertEquals("SELLSTOP;1.24970", stop[4] + ";" + stop[7]);
			assertTrue(BridgeProcess.readStartingWith(socket, "PositionChange;").startsWith("PositionChange;GBPUSD;GBP/USD;1000;1.25030;"));
			// Cancelling by the position's id GBPUSD closes what is left, which the empty
			// Positions reply further down confirms.
			BridgeProcess.send(socket, "CancelOrder;GBPUSD");

			// A good-till 500 ms ahead is echoed in field 10 on opening, and the order is
			// cancelled once that time passes.
			String goodTill = Long.toString(System.currentTimeMillis() + 500);
			BridgeProcess.send(socket, "SubmitOrder;p5;Limit;1.0;0;GBP/USD;1000;Buy;" + goodTill);
			assertEquals(goodTill, awaitOrder(socket, "p5", "OPENED")[10]);
			awaitOrder(socket, "p5", "CANCELED");
			assertEquals("Positions;", request(socket, "GetPositions", "Positions;"));
		}
	}

	@Test
	void positionsStartWithTheirFirstRecord(@TempDir Path folder) throws Exception
	{
		File feed = new File(folder.toFile(), "cache/feed");
		feed.mkdirs();
		writeFeed(new File(feed, "EURUSD.csv"), 1.1000);
		// A bridge of its own, so no earlier position or order from the shared bridge is listed.
		try (BridgeProcess bridge = new BridgeProcess(folder.toFile(), "-Ddalralix.feed.interval=100"))
		{
			Socket socket = bridge.connect();
			BridgeProcess.send(socket, "SubscribeOrders");
			// The engine lists the pending order before the position.
			BridgeProcess.send(socket, "SubmitOrder;n1;Limit;1.0;0;EUR/USD;1000;Buy;0");
			awaitOrder(socket, "n1", "OPENED");
			BridgeProcess.send(socket, "SubmitOrder;n2;Market;0;0;EUR/USD;1000;Buy;0");
			awaitOrder(socket, "n2", "FILLED");
			assertTrue(request(socket, "GetPositions", "Positions;").startsWith("Positions;EUR/USD|1000|"));
		}
	}

	@Test
	void refusedOrdersAreRejectedWithTheirReason() throws Exception
	{
		try (Socket socket = _bridge.connect())
		{
			BridgeProcess.send(socket, "SubscribeOrders");
			BridgeProcess.send(socket, "SubscribeMessages");
			// An unknown instrument and a zero amount are refused at submit, with the label and
			// the reason.
			assertEquals("OrderSubmitRejected;r1;Instrument not found.",
					request(socket, "SubmitOrder;r1;Market;0;0;ABC/XYZ;1000;Buy;0", "OrderSubmitRejected;"));
			assertEquals("OrderSubmitRejected;r2;Amount must be above zero: 0.0",
					request(socket, "SubmitOrder;r2;Market;0;0;EUR/USD;0;Buy;0", "OrderSubmitRejected;"));

			// The order server refuses a good-till time that has passed.
			BridgeProcess.send(socket, "SubmitOrder;r3;Limit;1.0;0;EUR/USD;1000;Buy;1");
			// A good-till of 1 ms past the epoch; the refusal comes as a CANCELED change with its
			// reason in field 12, then as a broker message.
			assertEquals("good-till time has passed", awaitOrder(socket, "r3", "CANCELED")[12]);
			assertEquals("BrokerMessage;Order r3 rejected, REASON: good-till time has passed",
					BridgeProcess.readStartingWith(socket, "BrokerMessage;"));
			// The label of the cancelled r3 is still in use, so a new order under it is refused.
			assertEquals("OrderSubmitRejected;r3;Label is already in use: r3",
					request(socket, "SubmitOrder;r3;Market;0;0;EUR/USD;1000;Buy;0", "OrderSubmitRejected;"));
		}
	}

	@Test
	void badOrderRequestsAreAnsweredWithErrors() throws Exception
	{
		// The amount and good-till failures carry the JDK's integer parse message, and the price
		// failure carries NumberFormat's parse message, which shows how each field is parsed.
		String[][] cases = {
			{ "SubmitOrder;x;Market;0;0;EUR/USD;1000;Buy", "Invalid number of parameters for submit order request." },
			{ "SubmitOrder;x;Trailing;0;0;EUR/USD;1000;Buy;0", "Unknown order type: Trailing" },
			{ "SubmitOrder;x;Market;0;0;EUR/USD;1000;Hold;0", "Unknown order side: Hold" },
			{ "SubmitOrder;x;Market;0;0;EUR/USD;many;Buy;0", "For input string: \"many\"" },
			{ "SubmitOrder;x;Limit;cheap;0;EUR/USD;1000;Buy;0", "Unparseable number: \"cheap\"" },
			{ "SubmitOrder;x;Stop;0;1.1;EUR/USD;1000;Buy;soon", "For input string: \"soon\"" },
			{ "CancelOrder", "Invalid number of parameters for cancel order request." },
			{ "GetAccount;x", "Invalid number of parameters for get account request." },
			{ "GetPositions;x", "Invalid number of parameters for get positions request." },
			{ "GetPipValue", "Invalid number of parameters for get pip value request." },
			{ "GetPipValue;ABC/XYZ", "Unknown symbol ABC/XYZ" },
			{ "Subscribe", "Invalid number of parameters for subscribe request." },
			{ "Unsubscribe;EUR/USD;x", "Invalid number of parameters for unsubscibe request." },
			{ "SubscribeMarketDepth", "Invalid number of parameters for market depth subscribe request." },
			{ "UnsubscribeMarketDepth", "Invalid number of parameters for market depth unsubscribe request." },
		};
		try (Socket socket = _bridge.connect())
		{
			// The empty prefix makes each error the very next reply; the request text is used as
			// the failure message.
			for (String[] c : cases)
				assertEquals("Error;" + c[1], request(socket, c[0], ""), c[0]);
		}
	}
}
