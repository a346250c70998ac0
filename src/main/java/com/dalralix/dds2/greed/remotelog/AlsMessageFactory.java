/*
 * Builds AlsMessageBean instances for remote logging, each pairing a RemoteLogMessageType with a
 * translation key and attaching named values through chained setMessage and addParameter calls on
 * the returned bean. The two create overloads are the base, and every other public method ends up
 * in the IAlsTranslationKey overload before adding its own fields. Some methods also read the
 * client country or IP from PlatformServiceProvider, either through its session bean or directly.
 * Callers get the finished bean back, and createSystemInfoAlsMessageBean may mark it doNotSend.
 */
package com.dalralix.dds2.greed.remotelog;

import com.dalralix.dds2.greed.service.ISessionBean;
import com.dalralix.dds2.greed.service.PlatformServiceProvider;
import com.dalralix.dds2.greed.util.SystemInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlsMessageFactory {
	private final static Logger LOGGER = LoggerFactory.getLogger(AlsMessageFactory.class); 
	
	/**
	 * Stores only the type and the raw key string; unlike the overload below, it sets no message
	 * text.
	 */
	public static AlsMessageBean create(RemoteLogMessageType remoteLogMessageType, String translationKey) {
		AlsMessageBean alsMessageBean = new AlsMessageBean(remoteLogMessageType, translationKey);
		return alsMessageBean;
	}

	public static AlsMessageBean create(RemoteLogMessageType remoteLogMessageType,
			IAlsTranslationKey translationKey) {
		AlsMessageBean alsMessageBean = new AlsMessageBean(remoteLogMessageType, translationKey);
		// Sets the key's plain text as the bean's message right away, and several methods below
		// call setMessage again afterwards with the key and format arguments; a null key throws
		// NullPointerException here.
		alsMessageBean.setMessage(translationKey.getPlainMessage());
		return alsMessageBean;
	}

	/**
	 * Delegates with an empty general-info value, so the GENERAL_INFO parameter is still added.
	 */
	public static AlsMessageBean createTransportQueueALsMessage(long pause) {
		return createTransportQueueALsMessage(pause, "");
	}

	public static AlsMessageBean createTransportQueueALsMessage(long pause, String generalInfo) {
		// The pause is sent as decimal text, so 1500 becomes "1500".
		String timeInMsAsString = String.valueOf(pause);
		AlsMessageBean alsMessageBean = AlsMessageFactory.create(RemoteLogMessageType.TRANSPORT_QUEUE, AlsTranslationKeys.Common.TRANSPORT_QUEUE)
				.addParameter(AlsMessageParameterNames.MILLISECONDS, timeInMsAsString)
				.addParameter(AlsMessageParameterNames.GENERAL_INFO, generalInfo);
		return alsMessageBean; 
	}


	/**
	 * Reports CPU loads and core count under the WARNING_NO_RESPONSE type with the SYSTEM_INFO
	 * key, and adds client IP and country when the session can be read.
	 */
	public static AlsMessageBean createSystemInfoAlsMessageBean() {
		String systemCpuLoadAsString = SystemInfo.getSystemCpuLoadAsString();
		String processCpuLoadAsString = SystemInfo.getProcessCpuLoadAsString();
		AlsMessageBean alsMessageBean = AlsMessageFactory.create(RemoteLogMessageType.WARNING_NO_RESPONSE, AlsTranslationKeys.Common.SYSTEM_INFO)
				.setMessage(AlsTranslationKeys.Common.SYSTEM_INFO)
				.addParameter(AlsMessageParameterNames.SYSTEM_CPU_LOAD, systemCpuLoadAsString)
				.addParameter(AlsMessageParameterNames.PROCESS_CPU_LOAD, processCpuLoadAsString)
				.addParameter(AlsMessageParameterNames.CORES_QUANTITY, SystemInfo.getAvailableProcessors());
		// Any exception from the session lookup is logged and swallowed, so the bean is still
		// returned, possibly without CLIENT_IP_ADDRESS and CLIENT_COUNTRY.
		try {
			PlatformServiceProvider platformServiceProvider = PlatformServiceProvider.getInstance();
			ISessionBean sessionBean = platformServiceProvider.getSessionBean();
			String clientCountry = sessionBean.getClientCountry();
			String clientIpAddress = sessionBean.getClientIpAddress();
			alsMessageBean.addParameter(AlsMessageParameterNames.CLIENT_IP_ADDRESS, clientIpAddress);
			alsMessageBean.addParameter(AlsMessageParameterNames.CLIENT_COUNTRY, clientCountry);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		// Suppresses sending only when both loads are missing, where each counts as missing if it
		// is null, the literal text "null" or empty; a present system load with a process load of
		// "null" is still sent, while both "null" sets doNotSend.
		if ((systemCpuLoadAsString == null || systemCpuLoadAsString.equals("null") || systemCpuLoadAsString.isEmpty()) && 
				(processCpuLoadAsString == null || processCpuLoadAsString.equals("null") || processCpuLoadAsString.isEmpty())) {
			alsMessageBean.setDoNotSend(true);
		}
		
		return alsMessageBean; 
	}
	
	/**
	 * Full variant that also records the API server address and ping time; the two-argument
	 * overload below leaves both out.
	 */
	public static AlsMessageBean createIPInfoAlsMessageBean(String clientCountry, String clientIpAddress, String apiIpAddress, long pingTime) {
		AlsMessageBean alsMessageBean = AlsMessageFactory.create(RemoteLogMessageType.IP_INFO, AlsTranslationKeys.Common.IP_INFO)
				.setMessage(AlsTranslationKeys.Common.IP_INFO)
				.addParameter(AlsMessageParameterNames.CLIENT_COUNTRY, clientCountry)
				.addParameter(AlsMessageParameterNames.CLIENT_IP_ADDRESS, clientIpAddress)
				.addParameter(AlsMessageParameterNames.API_IP_ADDRESS, apiIpAddress)
				.addParameter(AlsMessageParameterNames.PING_TIME, pingTime);
		return alsMessageBean; 
	}
	public static AlsMessageBean createIPInfoAlsMessageBean(String clientCountry, String clientIpAddress) {
		AlsMessageBean alsMessageBean = AlsMessageFactory.create(RemoteLogMessageType.IP_INFO, AlsTranslationKeys.Common.IP_INFO)
				.setMessage(AlsTranslationKeys.Common.IP_INFO)
				.addParameter(AlsMessageParameterNames.CLIENT_COUNTRY, clientCountry)
				.addParameter(AlsMessageParameterNames.CLIENT_IP_ADDRESS, clientIpAddress);
		return alsMessageBean; 
	}
	
	/**
	 * Trade-log entry for a market order's execution time; the order id and time go to setMessage
	 * in the order of the key's {0} and {1} placeholders and are also kept as separate parameters.
	 */
	public static AlsMessageBean createMarketOrderExecutionTimeMessageBean(String orderId, long executionTime) {
		// The country comes from getClientCountry, which has no exception handling, unlike the
		// session lookup in createSystemInfoAlsMessageBean.
		String clientCountry = getClientCountry();
		AlsMessageBean alsMessageBean = AlsMessageFactory.create(RemoteLogMessageType.TRADE_LOG, AlsTranslationKeys.Trade.MARKET_ORDER_EXECUTION_TIME)
				.setMessage(AlsTranslationKeys.Trade.MARKET_ORDER_EXECUTION_TIME, orderId, executionTime)
				.addParameter(AlsMessageParameterNames.EXEC_TIME_ORDER_ID, orderId)
				.addParameter(AlsMessageParameterNames.EXECUTION_TIME, executionTime)
				.addParameter(AlsMessageParameterNames.CLIENT_COUNTRY, clientCountry);
		return alsMessageBean; 
	}

	public static AlsMessageBean createMarketOrderAutomaticallyExecutionTimeBean(String orderId, long executionTime) {
		String clientCountry = getClientCountry();
		AlsMessageBean alsMessageBean = AlsMessageFactory.create(RemoteLogMessageType.TRADE_LOG, AlsTranslationKeys.Trade.MARKET_ORDER_AUTOMATICALLY_EXECUTION_TIME)
				.setMessage(AlsTranslationKeys.Trade.MARKET_ORDER_AUTOMATICALLY_EXECUTION_TIME, orderId, executionTime)
				.addParameter(AlsMessageParameterNames.EXEC_TIME_ORDER_ID, orderId)
				.addParameter(AlsMessageParameterNames.EXECUTION_TIME, executionTime)
				.addParameter(AlsMessageParameterNames.CLIENT_COUNTRY, clientCountry);
		return alsMessageBean; 
	}

	/**
	 * Unlike the other two execution-time builders, this one is typed STATS_LOG and adds the UI
	 * delay as a third format argument and as a parameter.
	 */
	public static AlsMessageBean createMarketOrderManuallyExecutionTimeBean(String orderId, long executionTime, long uiDelay) {
		String clientCountry = getClientCountry();
		AlsMessageBean alsMessageBean = AlsMessageFactory.create(RemoteLogMessageType.STATS_LOG, AlsTranslationKeys.Trade.MARKET_ORDER_MANUALLY_EXECUTION_TIME)
				.setMessage(AlsTranslationKeys.Trade.MARKET_ORDER_MANUALLY_EXECUTION_TIME, orderId, executionTime, uiDelay)
				.addParameter(AlsMessageParameterNames.EXEC_TIME_ORDER_ID, orderId)
				.addParameter(AlsMessageParameterNames.EXECUTION_TIME, executionTime)
				.addParameter(AlsMessageParameterNames.UI_DELAY, uiDelay)
				.addParameter(AlsMessageParameterNames.CLIENT_COUNTRY, clientCountry);
		return alsMessageBean; 
	}

	public static AlsMessageBean createTimeChangedAlsMessageBean(String timeWas, String timeNow) {
		AlsMessageBean alsMessageBean = AlsMessageFactory.create(RemoteLogMessageType.TIME_CHANGE_LOG, AlsTranslationKeys.Common.TIME_CHANGE)
				.setMessage(AlsTranslationKeys.Common.TIME_CHANGE)
				.addParameter(AlsMessageParameterNames.WAS_TIME, timeWas)
				.addParameter(AlsMessageParameterNames.NOW_TIME, timeNow);
		return alsMessageBean; 
	}

	/**
	 * The message order differs from this method's parameter order: setMessage receives server
	 * system time, server latency time, local time and local GMT time to match placeholders {0} to
	 * {3}, so reordering these arguments would mislabel the text.
	 */
	public static AlsMessageBean createServerTimeLoadedAlsMessageBean(String localTime, String localGmtTime, String serverSystemTime, String serverLatencyBasedTime) {
		AlsMessageBean alsMessageBean = AlsMessageFactory.create(RemoteLogMessageType.STATS_LOG, AlsTranslationKeys.Common.SERVER_TIME_LOADED)
				.setMessage(AlsTranslationKeys.Common.SERVER_TIME_LOADED, serverSystemTime, serverLatencyBasedTime, localTime, localGmtTime)
				.addParameter(AlsMessageParameterNames.SERVER_SYSTEM_TIME, serverSystemTime)
				.addParameter(AlsMessageParameterNames.SERVER_LATENCY_BASED_TIME, serverLatencyBasedTime)
				.addParameter(AlsMessageParameterNames.LOCAL_GMT_TIME, localGmtTime)
				.addParameter(AlsMessageParameterNames.LOCAL_TIME, localTime);
		return alsMessageBean; 
	}

	public static AlsMessageBean createTransportSessionStatisticsAlsMessageBean(String statistics) {
		AlsMessageBean alsMessageBean = AlsMessageFactory.create(RemoteLogMessageType.TRANSPORT_SESSION_STATISTICS_LOG, AlsTranslationKeys.Common.TRANSPORT_SESSION_STATISTICS)
				.setMessage(AlsTranslationKeys.Common.TRANSPORT_SESSION_STATISTICS)
				.addParameter(AlsMessageParameterNames.TRANSPORT_SESSION_STATISTICS, statistics);
		return alsMessageBean; 
	}

	public static AlsMessageBean createOrderIsNotSentIsOfflineAlsMessageBean() {
		AlsMessageBean alsMessageBean = AlsMessageFactory.create(RemoteLogMessageType.TRADE_LOG, AlsTranslationKeys.Trade.ORDER_IS_NOT_SENT_CLIENT_IS_OFFLINE)
				.setMessage(AlsTranslationKeys.Trade.ORDER_IS_NOT_SENT_CLIENT_IS_OFFLINE);
		return alsMessageBean; 
	}
	
	/**
	 * The installation type appears both as the {0} argument and as the INSTALLATION_TYPE
	 * parameter, and the standalone-version builder below follows the same pattern.
	 */
	public static AlsMessageBean createPlatformInstallationTypeAlsMessageBean(String platformInstallationType) {
		AlsMessageBean alsMessageBean = AlsMessageFactory.create(RemoteLogMessageType.PLATFORM_INFO_LOG, AlsTranslationKeys.Common.INSTALLATION_TYPE)
				.setMessage(AlsTranslationKeys.Common.INSTALLATION_TYPE, platformInstallationType)
				.addParameter(AlsMessageParameterNames.INSTALLATION_TYPE, platformInstallationType);
		return alsMessageBean; 
	}

	public static AlsMessageBean createStandalonePlatformVersionAlsMessageBean(String standalonePlatformVersion) {
		AlsMessageBean alsMessageBean = AlsMessageFactory.create(RemoteLogMessageType.PLATFORM_INFO_LOG, AlsTranslationKeys.Common.STANDALONE_VERSION)
				.setMessage(AlsTranslationKeys.Common.STANDALONE_VERSION, standalonePlatformVersion)
				.addParameter(AlsMessageParameterNames.STANDALONE_VERSION, standalonePlatformVersion);
		return alsMessageBean; 
	}

	/**
	 * Puts the max ping times for both channels into one message under the plain SLOW_PING key.
	 */
	public static AlsMessageBean createSlowPingAlsMessageBean(String apiName, long primaryMaxPingTime, long secondaryMaxPingTime) {
		AlsMessageBean alsMessageBean = AlsMessageFactory.create(RemoteLogMessageType.PING_API, AlsTranslationKeys.Common.SLOW_PING)
				.setMessage(AlsTranslationKeys.Common.SLOW_PING)
				.addParameter(AlsMessageParameterNames.API_NAME, apiName)
				.addParameter(AlsMessageParameterNames.PRIMARY_CHANNEL, primaryMaxPingTime)
				.addParameter(AlsMessageParameterNames.SECONDARY_CHANNEL, secondaryMaxPingTime);
		return alsMessageBean; 
	}

	/**
	 * Per-channel variant: primaryChannel selects SLOW_PING_PRIMARY when true and
	 * SLOW_PING_SECONDARY otherwise, and the detail text goes in as a parameter.
	 */
	public static AlsMessageBean createSlowPingAlsMessageBean(String apiName, String pingDetail, boolean primaryChannel) {
		AlsTranslationKeys.Common alsTranslationKeys = null; 
		if (primaryChannel) {
			alsTranslationKeys = AlsTranslationKeys.Common.SLOW_PING_PRIMARY;
		} else {
			alsTranslationKeys = AlsTranslationKeys.Common.SLOW_PING_SECONDARY;
		}
		AlsMessageBean alsMessageBean = AlsMessageFactory.create(RemoteLogMessageType.PING_API, alsTranslationKeys)
				.setMessage(alsTranslationKeys)
				.addParameter(AlsMessageParameterNames.API_NAME, apiName)
				.addParameter(AlsMessageParameterNames.PING_DETAIL, pingDetail);
		
		return alsMessageBean; 
	}

	
	/**
	 * Reads the country straight from the PlatformServiceProvider singleton rather than from its
	 * session bean, and any exception propagates to the calling factory method.
	 */
	private static String getClientCountry() {
		PlatformServiceProvider platformServiceProvider = PlatformServiceProvider.getInstance();
		String clientCountry = platformServiceProvider.getClientCountry();
		return clientCountry;
	}
}
