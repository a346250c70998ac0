/*
 * Boots the process: sets the system look and feel, logs in through a Connector, then opens a
 * loopback server socket on a free port and serves each accepted client on its own RequestHandler
 * thread. The chosen port, or a negative status code, is written as ASCII text to the file named
 * in the command-line arguments, so a launching process can read the outcome. The server starts
 * only after a successful login, and while serving, main never returns normally.
 */
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.swing.UIManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Starter
{
	/**
	 * Negative so a reader of the port file can tell them from a real port, which is never
	 * negative.
	 */
	private static final int LOGIN_CANCELLED_BY_USER = -2;
	private static final int UNHANDLED_ERROR = -3;
	
	private static final Logger _log = LoggerFactory.getLogger(Starter.class);
	private static ServerSocket _server;
	private static Connector _connector;
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	public static void main(String[] args)
	{
		initLookAndFill();
		
		CommandLineArgs cmd = null;
		try
		{
			cmd = new CommandLineArgs(args);
			// A null result means login was refused and the cancel code is already written, so
			// main skips the server and falls through to exit.
			_connector = startConnector(cmd);
			if (_connector != null)
			{
				startServer(cmd);
				// No exit condition; acceptClient logs its own failures, so the loop keeps going.
				while (true)
				{
					acceptClient();
				}
			}
		}
		catch (Exception ex)
		{
			_log.error(ex.toString());
			// cmd stays null only when argument parsing failed, and then no port file path is
			// known.
			if (cmd != null)
			{
				writePort2File(cmd.getPortFilePath(), UNHANDLED_ERROR);
			}
		}
		finally
		{
			stopServer();
		}
	}
	
	private static void startServer(CommandLineArgs args) throws Exception
	{
		// Port 0 lets the operating system pick any free port, 50 is the connection backlog, and
		// loopback binding limits clients to this machine.
		_server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		int port = _server.getLocalPort();
		writePort2File(args.getPortFilePath(), port);
		_log.debug(String.format("Server started on port %d.", port));
	}
	private static void stopServer()
	{
		if (_server == null)
		{
			return;
		}
		
		try
		{
			_server.close();
		}
		catch (Exception ex)
		{
		}
	}
	private static void acceptClient()
	{
		try
		{
			Socket client = _server.accept();
			// Every handler thread shares the single connector created at startup.
			new Thread(new RequestHandler(client, _connector)).start();
		}
		catch (Exception ex)
		{
			_log.debug("Accept client failed: " + ex.toString());
		}
	}
	
	private static Connector startConnector(CommandLineArgs args) throws Exception
	{
		Connector connector = new Connector();
		connector.init(args.getCachePath());
		if (!connector.connect(
				args.getUsername(),
				args.getPassword(),
				args.isDemoAccount(),
				args.shouldAutoLogin()))
		{
			writePort2File(args.getPortFilePath(), LOGIN_CANCELLED_BY_USER);
			return null;
		}
		return connector;
	}
	
	private static void initLookAndFill()
	{
		try
		{
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch (Exception ex)
		{
			_log.error("Set look and fill failed: " + ex.toString());
		}
	}
	private static void writePort2File(String fileName, int port)
	{
		FileOutputStream stream = null;
		try
		{
			stream = new FileOutputStream(fileName);
			// Written as bare decimal digits with no newline, e.g. port 51234 becomes "51234" and
			// the cancel code becomes "-2".
			stream.write(Integer.toString(port).getBytes("US-ASCII"));
			stream.flush();
			stream.close();
		}
		catch (Exception ex)
		{
			_log.error("Write port to file failed: " + ex.toString());
		}
	}
}
