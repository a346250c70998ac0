package com.dalralix.dds2.greed.remotelog;

public interface IRemoteDevLog {
	String LEVEL_PARAM = "LEVEL";
	String MESSAGE_TYPE = "MESSAGE_TYPE";

	/**
	 * Each constant carries the string sent to the remote log, which differs from the constant
	 * name for UI_FREEZES and PING_INTERRUPT.
	 */
	public static enum RemoteLogMessageType {
		STACK_TRACE("STACK_TRACE"),
		DEADLOCK("DEADLOCK"),
		STATISTICS("STATISTICS"),
		TICKS_STATISTICS("TICKS_STATISTICS"),
		UI_FREEZES("UI FREEZES"),
		UI_STATISTICS_FREEZE("UI_STATISTICS_FREEZE"),
		PING_INTERRUPT("PING_INTERRUPT_JFOREX-9102"),
		PLAIN_MESSAGE("PLAIN_MESSAGE");

		private final String remoteLogMessageType;

		RemoteLogMessageType(final String remoteLogMessageType) {
			this.remoteLogMessageType = remoteLogMessageType;
		}

		public String getRemoteLogMessageType() {
			return remoteLogMessageType;
		}
	}

	/**
	 * Defines level of message.
	 *
	 */
	public static enum RemoteLogMessageLevel {

		FATAL_MESSAGE("FATAL"),
		ERROR_MESSAGE("ERROR");

		private final String messageType;

		/**
		 * @param messageType
		 */
		RemoteLogMessageLevel(final String messageType) {
			this.messageType = messageType;
		}

		/**
		 * @return the messageType
		 */
		public String getMessageType() {
			return messageType;
		}
	}

	/**
	 * @param messageType message type title, e.g. UI FREEZES, STACK_TRACE(for plain logging)
	 * @param logLevel message level, e.g ERROR or FATAL
	 * @param message message body
	 * @param isSendAlsLogMessageImmediately send Als message at once
	 */
	void addMessage(RemoteLogMessageType messageType, RemoteLogMessageLevel logLevel, String message, boolean isSendAlsLogMessageImmediately);

	/**
	 * Adds a new message to the remote log.
	 *
	 * @param messageType type of message
	 * @param logLevel message level, e.g ERROR or FATAL
	 * @param message body of message
	 */
	void addMessage(RemoteLogMessageType messageType, RemoteLogMessageLevel logLevel, String message);

	/**
	 * Adds a new message to the remote log.
	 *
	 * @param messageType type of message
	 * @param logLevel message level, e.g ERROR or FATAL
	 * @param exceptionGroup JForex exception group
	 * @param message body of message
	 */
	void addMessage(RemoteLogMessageType messageType, RemoteLogMessageLevel logLevel, RemoteLogExceptionGroupBean exceptionGroup,
			String message, boolean isSendAlsLogMessageImmediately, String platformVersion);

	/**
	 * Gives the address that collected messages are sent to.
	 */
	void setServiceUrl(String serviceUrl);

	/**
	 * Starts the thread that sends the collected data to the server.
	 */
	void startSendingThread();

}
