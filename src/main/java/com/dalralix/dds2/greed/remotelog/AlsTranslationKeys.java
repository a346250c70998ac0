/*
 * Defines the remote-log message keys as three enums, Connection, Common and Trade, each
 * implementing IAlsTranslationKey with the same fields and accessors. Each constant fixes whether
 * the message goes to the client log, its translation key, and an untranslated text that may hold
 * numbered {0}-style placeholders. AlsMessageFactory passes these constants to create and
 * setMessage, giving format arguments in placeholder order.
 */
package com.dalralix.dds2.greed.remotelog;

public class AlsTranslationKeys {
	public final static String NOT_TRANSLATED = "NOT_TRANSLATED"; 
	
	/**
	 * Connection-state keys; every constant here has sendToClientLog set to true and carries
	 * non-empty plain text.
	 */
	public enum Connection implements IAlsTranslationKey { 
		CONNECTED_TO(true, "connected.0", "Connected to {0}"),
		DISCONNECTED(true, "disconnected.0", "Disconnected."),
		RECONNECTING(true, "reconnecting.0", "Reconnecting..."),
		NO_CONNECT_ONE_MINUTE_TIMEOUT(true, "no_connect_one_minute_timeout.0", "Unable to connect. One minute timeout."),
		RECONNECT_INIT_BY_USER(true, "reconnect_init_by_user.0", "Reconnect initialized by User."),
		PLATFORM_CLOSE_INITIALIZED_BY_USER(true, "platform_close_by_user.0", "Platform close initialized by user."),
		PLATFORM_LOGOUT_INITIALIZED_BY_USER(true, "platform_logout_by_user.0", "Logout initialized by user."),
		MODE_SWITCH_INITIALIZED_BY_USER(true, "mode_switch_by_user.0", "Mode switch initialized by user."),
		ASKING_FOR_NEW_TICKET(true, "ticket_expired_ask_new.0", "Session ticket has expired. Asking for new ticket..."),
		THROWING_OUT_OF_PLATFORM(true, "ticket_expired_throw_out.0", "Session ticket has expired. Throwing out of platform to repeat authentication process."),
		HARD_KICK_OUT_REQUEST_RECONNECTING(true, "hard_kick_reconnecting.0", "Disconnected: hard kick out request. Reconnecting..."),
		HARD_KICK_OUT_REQUEST_KICKING_OUT(true, "hard_kick_exit_platform.0", "Disconnected: hard kick out request. Kicking-out from platform..."),
		SOFT_KICK_OUT_REQUEST(true, "soft_kick_reconnecting.0", "Disconnected: soft kick out request. Reconnecting..."),
		SERVER_DISCONNECT_REQUEST(true, "server_disconnect_reconnecting.0", "Server disconnect request received. Reconnecting..."),
		;

		private String translationKey; 
		private String plainMessage; 
		private boolean sendToClientLog;

		/**
		 * Arguments run flag, key, plain text, the same order as in Common and Trade, and the
		 * getters return these values unchanged.
		 */
		private Connection(boolean sendToClientLog, String translationKey, String plainMessage) {
			this.sendToClientLog = sendToClientLog;
			this.translationKey = translationKey;
			this.plainMessage = plainMessage;
		}

		@Override
		public String getTranslationKey() {
			return translationKey;
		}

		@Override
		public String getPlainMessage() {
			return plainMessage;
		}

		@Override
		public boolean isSendToClientLog() {
			return sendToClientLog;
		}
	}

	/**
	 * General keys; only TIME_CHANGE has sendToClientLog set to true, and only SERVER_TIME_LOADED,
	 * STANDALONE_VERSION and INSTALLATION_TYPE carry non-empty plain text.
	 */
	public enum Common implements IAlsTranslationKey {
		WARNING_NO_RESPONSE(false, "warning_no_response.0", ""),
		SYSTEM_INFO(false, "system_info.0", ""),
		TRANSPORT_QUEUE(false, "transport_queue.0", ""),
		SLOW_PING(false, "slow_ping.0", ""),
		SLOW_PING_PRIMARY(false, "slow_ping_primary.0", ""),
		SLOW_PING_SECONDARY(false, "slow_ping_secondary.0", ""),
		TIME_CHANGE(true, "time_change.0", ""),
		/**
		 * Placeholders run server system time, latency-based time, local time, local GMT time, and
		 * createServerTimeLoadedAlsMessageBean passes its arguments in this order rather than its
		 * own parameter order, so values 10:00, 10:01, 12:00, 10:00 fill {0} to {3} in that
		 * sequence.
		 */
		SERVER_TIME_LOADED(false, "server_time_loaded.0", "Server system time: {0}, server latency based time: {1}, local time: {2}, local gmt time: {3}"),
		TRANSPORT_SESSION_STATISTICS(false, "transport_session_statistics.0", ""),
		IP_INFO(false, "ip_info.1", ""),
		STANDALONE_VERSION(false, "standalone_version.0", "Standalone version: {0}"),
		INSTALLATION_TYPE(false, "installation_type.0", "Platform launched from: {0}"),
		;

		private String translationKey; 
		private String plainMessage; 
		private boolean sendToClientLog;

		private Common(boolean sendToClientLog, String translationKey, String plainMessage) {
			this.sendToClientLog = sendToClientLog;
			this.translationKey = translationKey;
			this.plainMessage = plainMessage;
		}

		@Override
		public String getTranslationKey() {
			return translationKey;
		}

		@Override
		public String getPlainMessage() {
			return plainMessage;
		}

		@Override
		public boolean isSendToClientLog() {
			return sendToClientLog;
		}
	}

	/**
	 * Trade keys; the offline and plain execution-time keys go to the client log, while the manual
	 * and automatic execution-time keys do not.
	 */
	public enum Trade implements IAlsTranslationKey { 
		ORDER_IS_NOT_SENT_CLIENT_IS_OFFLINE(true, "order_is_not_sent_client_is_offline.0", "Order is not sent. Client is offline."),
		/**
		 * With the arguments "A1" and 250, the text would read "Market order A1 executed in 250
		 * ms".
		 */
		MARKET_ORDER_EXECUTION_TIME(true, "market_order_executed_in.0", "Market order {0} executed in {1} ms"),
		/**
		 * Three placeholders, order id, execution time and UI delay, matching the setMessage call
		 * in createMarketOrderManuallyExecutionTimeBean.
		 */
		MARKET_ORDER_MANUALLY_EXECUTION_TIME(false, "market_order_executed_manually_in.0", "Market order {0} sent manually and executed in {1} ms. UI delay {2} ms"),
		MARKET_ORDER_AUTOMATICALLY_EXECUTION_TIME(false, "market_order_executed_automatically_in.0", "Market order {0} sent automatically and executed in {1} ms")
		;

		private String translationKey; 
		private String plainMessage; 
		private boolean sendToClientLog; 
		
		private Trade(boolean sendToClientLog, String translationKey, String plainMessage) {
			this.sendToClientLog = sendToClientLog; 
			this.translationKey = translationKey;
			this.plainMessage = plainMessage;
		}

		@Override
		public String getTranslationKey() {
			return translationKey;
		}

		@Override
		public String getPlainMessage() {
			return plainMessage;
		}
		@Override
		public boolean isSendToClientLog() {
			return sendToClientLog;
		}
	}

	/**
	 * Loose string keys grouped apart from the enums; they do not implement IAlsTranslationKey.
	 */
	public final static class Others {
		public final static String KEY1 = "key1";
		public final static String KEY2 = "key2";
	}
}
