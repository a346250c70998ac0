/*
 * Builds a java command from the test JVM's own executable and class path, so the child runs the
 * same classes, and starts Starter with fixed login arguments, a port file and a cache folder. The
 * constructor blocks until the bridge writes its port. connect opens loopback sockets and
 * remembers them, and close shuts them all before ending the process.
 */
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the bridge as its user does, in a process of its own, and talks to its socket: a request
 * is one length byte and ASCII text, a reply a 4-byte little-endian length and ASCII text.
 */
final class BridgeProcess implements AutoCloseable
{
	private final Process _process;
	private final int _port;
	private final List<Socket> _sockets = new ArrayList<>();

	BridgeProcess(File folder, String... javaOptions) throws Exception
	{
		File portFile = new File(folder, "port");
		List<String> command = new ArrayList<>();
		command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		for (String option : javaOptions)
			command.add(option);
		command.add("Starter");
		command.add("user");
		command.add("secret");
		command.add("true");
		command.add("true");
		command.add(portFile.getPath());
		command.add(new File(folder, "cache").getPath());
		// Output and errors go together into bridge.log in the folder, which keeps the child from
		// blocking on a full pipe.
		_process = new ProcessBuilder(command).redirectErrorStream(true)
				.redirectOutput(new File(folder, "bridge.log")).start();
		_port = readPort(portFile);
	}

	private int readPort(File portFile) throws Exception
	{
		// Polls 300 times at 100 ms, about 30 seconds, and fails at once with the exit code if the
		// bridge has ended.
		for (int i = 0; i < 300; i++)
		{
			// A file that exists but is still empty is skipped until its digits are written.
			if (portFile.exists() && portFile.length() > 0)
				return Integer.parseInt(new String(Files.readAllBytes(portFile.toPath()), StandardCharsets.US_ASCII));
			if (!_process.isAlive())
				throw new IllegalStateException("Bridge ended with code " + _process.exitValue());
			Thread.sleep(100);
		}
		throw new IllegalStateException("Bridge wrote no port");
	}

	int getPort()
	{
		return _port;
	}

	Process getProcess()
	{
		return _process;
	}

	Socket connect() throws IOException
	{
		Socket socket = new Socket(InetAddress.getLoopbackAddress(), _port);
		// Reads wait at most 20 seconds, so a missing reply fails the test instead of hanging it.
		socket.setSoTimeout(20000);
		_sockets.add(socket);
		return socket;
	}

	static void send(Socket socket, String request) throws IOException
	{
		byte[] bytes = request.getBytes(StandardCharsets.US_ASCII);
		OutputStream out = socket.getOutputStream();
		// write(int) sends only the low 8 bits, so a request must be at most 255 ASCII bytes long.
		out.write(bytes.length);
		out.write(bytes);
		out.flush();
	}

	static String read(Socket socket) throws IOException
	{
		DataInputStream in = new DataInputStream(socket.getInputStream());
		byte[] header = new byte[4];
		in.readFully(header);
		// Little-endian: the bytes 0x2C 0x01 0 0 give 44 + 1·256 = 300.
		int length = (header[0] & 0xff) | (header[1] & 0xff) << 8 | (header[2] & 0xff) << 16 | (header[3] & 0xff) << 24;
		byte[] body = new byte[length];
		in.readFully(body);
		return new String(body, StandardCharsets.US_ASCII);
	}

	/**
	 * Reads replies until one starts with the prefix, skipping the others.
	 */
	static String readStartingWith(Socket socket, String prefix) throws IOException
	{
		while (true)
		{
			String reply = read(socket);
			if (reply.startsWith(prefix))
				return reply;
		}
	}

	String request(String request) throws IOException
	{
		// Reuses the first socket ever connected, so on a socket with subscriptions the next read
		// may be a notice instead of the reply.
		Socket socket = _sockets.isEmpty() ? connect() : _sockets.get(0);
		send(socket, request);
		return read(socket);
	}

	static boolean isClosed(Socket socket)
	{
		try
		{
			InputStream in = socket.getInputStream();
			// Consumes one byte if data is waiting; only end of stream or an error counts as
			// closed.
			return in.read() < 0;
		}
		catch (IOException ex)
		{
			return true;
		}
	}

	@Override
	public void close() throws Exception
	{
		for (Socket socket : _sockets)
			socket.close();
		_process.destroy();
		_process.waitFor();
	}
}
