/*
 * Both tests connect a Connector in this JVM, accept one loopback connection on a free port, and
 * serve it with a RequestHandler on its own thread while the test writes requests to the client
 * end. One test drops the feed server's connections and collects the status and message notices.
 * The other closes the client and counts the listeners left in private fields, read by reflection.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dalralix.server.FeedServer;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.EventListenerList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The bridge's connector and a request handler in this process, so the test can drop the feed
 * server's connection.
 */
class ConnectionStatusTest
{
	@Test
	void droppedConnectionSendsReconnectingThenConnected(@TempDir Path folder) throws Exception
	{
		Connector connector = new Connector();
		connector.init(folder.resolve("cache").toString());
		connector.connect("user", "secret", true, true);
		// Port 0 picks a free port; the client connects before accept, which the backlog of one
		// admits.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
				Socket socket = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort()))
		{
			socket.setSoTimeout(20000);
			new Thread(new RequestHandler(server.accept(), connector)).start();
			BridgeProcess.send(socket, "SubscribeConnectionStatus");
			BridgeProcess.send(socket, "Subscribe;EUR/USD");
			BridgeProcess.send(socket, "SubscribeMessages");
			BridgeProcess.send(socket, "GetPipValue;EUR/USD");
			// This synchronous reply shows the handler is serving the socket before the connection
			// is dropped.
			assertEquals("0.00010", BridgeProcess.read(socket));

			FeedServer.dropConnections();
			List<String> status = new ArrayList<>();
			List<String> messages = new ArrayList<>();
			// Other replies, such as ticks, are skipped; each list must hold its two notices in
			// this order.
			while (status.size() < 2 || messages.size() < 2)
			{
				String reply = BridgeProcess.read(socket);
				if (reply.startsWith("ConnectionStatus;"))
					status.add(reply);
				else if (reply.startsWith("DatafeedMessage;"))
					messages.add(reply);
			}
			assertEquals(List.of("ConnectionStatus;Reconnecting", "ConnectionStatus;Connected"), status);
			assertEquals(List.of("DatafeedMessage;Disconnected", "DatafeedMessage;Connected"), messages);
		}
		finally
		{
			connector.disconnect();
		}
	}

	/**
	 * A client that subscribed to the connection status and the market depth, then closed, is
	 * no longer told of either.
	 */
	@Test
	void closedConnectionLeavesNoListenerBehind(@TempDir Path folder) throws Exception
	{
		Connector connector = new Connector();
		connector.init(folder.resolve("cache").toString());
		connector.connect("user", "secret", true, true);
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
				Socket socket = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort()))
		{
			Thread handler = new Thread(new RequestHandler(server.accept(), connector));
			handler.start();
			BridgeProcess.send(socket, "SubscribeConnectionStatus");
			BridgeProcess.send(socket, "SubscribeMarketDepth;EUR/USD");
			BridgeProcess.send(socket, "Close");
			// Waits up to 20 seconds for the handler to end after Close, so its listener removal
			// is done before the counting.
			handler.join(20000);
			assertEquals(0, listeners(connector).getListenerCount());
			Field strategy = Connector.class.getDeclaredField("_strategy");
			strategy.setAccessible(true);
			assertEquals(0, listeners(strategy.get(connector)).getListenerCount());
		}
		finally
		{
			connector.disconnect();
		}
	}

	private static EventListenerList listeners(Object owner) throws Exception
	{
		// getDeclaredField looks only at the owner's runtime class, not at its superclasses.
		Field field = owner.getClass().getDeclaredField("_eventListeners");
		field.setAccessible(true);
		return (EventListenerList) field.get(owner);
	}
}
