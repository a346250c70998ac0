import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.Socket;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The bridge started with auto-login: its port file and the requests that need no market data.
 */
class StarterTest
{
	@TempDir
	static Path _folder;
	static BridgeProcess _bridge;

	@BeforeAll
	static void start() throws Exception
	{
		_bridge = new BridgeProcess(_folder.toFile());
	}

	@AfterAll
	static void stop() throws Exception
	{
		_bridge.close();
	}

	@Test
	void writesPortAndAnswersAfterHeartbeat() throws Exception
	{
		assertTrue(_bridge.getPort() > 0);
		Socket socket = _bridge.connect();
		BridgeProcess.send(socket, "Heartbeat");
		BridgeProcess.send(socket, "IsValidSymbol;EUR/USD");
		assertEquals("true", BridgeProcess.read(socket));
	}

	@Test
	void isValidSymbolKnowsOnlyTheClientsInstruments() throws Exception
	{
		assertEquals("true", _bridge.request("IsValidSymbol;USD/JPY"));
		// Only the login's list of allowed instruments adds USD/SEK.
		assertEquals("true", _bridge.request("IsValidSymbol;USD/SEK"));
		assertEquals("false", _bridge.request("IsValidSymbol;ABC/XYZ"));
	}

	@Test
	void getSupportedTimeFramesListsCompliantPeriods() throws Exception
	{
		String reply = _bridge.request("GetSupportedTimeFrames");
		assertTrue(reply.startsWith("SupportedTimeFrames;\n1;Second;\n"), reply);
		assertTrue(reply.contains("\n15;Minute;\n") && reply.contains("\n4;Hour;\n") && reply.contains("\n1;Day;\n"), reply);
	}

	@Test
	void closeEndsTheConnection() throws Exception
	{
		Socket socket = _bridge.connect();
		BridgeProcess.send(socket, "Close");
		assertTrue(BridgeProcess.isClosed(socket));
		assertEquals("true", _bridge.request("IsValidSymbol;EUR/USD"));
	}

	@Test
	void badRequestsAreAnsweredWithErrors() throws Exception
	{
		assertEquals("Error;Unknown request command: 'Bogus'", _bridge.request("Bogus"));
		assertEquals("Error;Invalid number of parameters for is valid symbol request.", _bridge.request("IsValidSymbol"));
		assertEquals("Error;Invalid number of parameters for supported time frames request.",
				_bridge.request("GetSupportedTimeFrames;1"));
	}

	@Test
	void stopEndsTheBridge(@TempDir Path folder) throws Exception
	{
		try (BridgeProcess bridge = new BridgeProcess(folder.toFile()))
		{
			BridgeProcess.send(bridge.connect(), "Stop");
			assertTrue(bridge.getProcess().waitFor(20, TimeUnit.SECONDS));
			assertEquals(0, bridge.getProcess().exitValue());
		}
	}
}
