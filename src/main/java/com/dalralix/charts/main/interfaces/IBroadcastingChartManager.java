/*
 * Lifecycle of chart broadcasting: opening a server socket, client connection, authorization,
 * timed broadcasting, sending images and disconnect notices.
 */
package com.dalralix.charts.main.interfaces;

import java.net.Socket;

public interface IBroadcastingChartManager {

	void startServerSocket();
	void startClientConnection(Socket socket);
	void authorizationPerformed();
	void startBroadcasting(int trialTime);
	void stopBroadcasting();
	void sendNextImage();
	void remoteServerDisconnected();
	void localWhiteboardDisconnected();

}
