import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dalralix.server.FeedServer;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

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
		// Port 0 picks a free port. A backlog of 1 is enough for the single client.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
				Socket socket = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort()))
		{
			socket.setSoTimeout(20000);
			// accept returns at once because the client socket is already connected. The handler
			// serves it on its own thread.
			new Thread(new RequestHandler(server.accept(), connector)).start();
			BridgeProcess.send(socket, "SubscribeConnectionStatus");
			BridgeProcess.send(socket, "Subscribe;EUR/USD");
			BridgeProcess.send(socket, "SubscribeMessages");
			BridgeProcess.send(socket, "GetPipValue;EUR/USD");
			// This reply arrives only after the three subscriptions were sent, so the drop comes
			// after them.
			assertEquals("0.00010", BridgeProcess.read(socket));

			FeedServer.dropConnections();
			List<String> status = new ArrayList<>();
			List<String> messages = new ArrayList<>();
			// Replies of other kinds are skipped. Only the order within each kind is checked.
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
			// Runs even when an assertion fails, so the connector is not left connected.
			connector.disconnect();
		}
	}
}
