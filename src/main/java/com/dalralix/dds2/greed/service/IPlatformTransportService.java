package com.dalralix.dds2.greed.service;

import com.dalralix.dds2.greed.ISendMessageResponse;
import com.dalralix.dds4.common.ServerAddress;
import com.dalralix.dds4.transport.msg.system.ProtocolMessage;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Executor;

/**
 * Transport to the server; the async control requests return or report the server's reply.
 */
public interface IPlatformTransportService {

	ListenableFuture<ProtocolMessage> controlRequestAsync(ProtocolMessage request);

	<V> void controlRequestAsync(ProtocolMessage request, FutureCallback<V> callback);

	<V> void controlRequestAsync(ProtocolMessage request, FutureCallback<V> callback, Executor executor);

	/**
	 * Sends a message to the server.
	 *
	 * @param message is the message to send.
	 */
	ISendMessageResponse sendMessageNaive(ProtocolMessage message);

	/**
	 * Checks whether the client is online or not.
	 */
	boolean isOnline();

	/**
	 * Sets whether the client skips the ticks.
	 */
	void setSkipTicks(boolean skipTicksPermanently);

	/**
	 * Sets the {@link ServerAddress}.
	 */
	void setAddress(ServerAddress jnlpAddress);

	/**
	 * Disconnects the client from the server.
	 */
	void disconnect();
}
