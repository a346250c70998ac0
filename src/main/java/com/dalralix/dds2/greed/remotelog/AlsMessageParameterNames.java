/*
 * Holds the string names under which AlsMessageFactory attaches parameters to remote log messages.
 * Each constant's value, not its field name, is what is stored with the bean, so changing a value
 * changes what the receiving side sees.
 */
package com.dalralix.dds2.greed.remotelog;

public class AlsMessageParameterNames {
	/**
	 * The stored value is the shortened "S_NAME", not the field name.
	 */
	public final static String SERVER_NAME = "S_NAME";
	public final static String SYSTEM_CPU_LOAD = "SYSTEM_CPU_LOAD";
	public final static String PROCESS_CPU_LOAD = "PROCESS_CPU_LOAD";
	public final static String CORES_QUANTITY = "CORES_QUANTITY";
	public final static String MILLISECONDS = "MILLISECONDS";
	public final static String GENERAL_INFO = "GENERAL_INFO";
	public final static String API_NAME = "API_NAME";
	public final static String PRIMARY_CHANNEL = "PRIMARY_CHANNEL";
	public final static String SECONDARY_CHANNEL = "SECONDARY_CHANNEL";
	public final static String PING_DETAIL = "PING_DETAIL";
	public final static String CLIENT_IP_ADDRESS = "CLIENT_IP_ADDRESS";
	public final static String API_IP_ADDRESS = "API_IP_ADDRESS";
	public final static String PING_TIME = "PING_TIME";
	public final static String CLIENT_COUNTRY = "CLIENT_COUNTRY";
	public final static String WAS_TIME = "WAS_TIME";
	public final static String NOW_TIME = "NOW_TIME";

	public final static String SERVER_LATENCY_BASED_TIME = "SERVER_LATENCY_BASED_TIME";
	public final static String SERVER_SYSTEM_TIME = "SERVER_SYSTEM_TIME";
	public final static String LOCAL_GMT_TIME = "LOCAL_GMT_TIME";
	public final static String LOCAL_TIME = "LOCAL_TIME";

	public final static String TRANSPORT_SESSION_STATISTICS = "TRANSPORT_SESSION_STATISTICS";
	/**
	 * The value differs from the field name: parameters added with this constant carry
	 * "PLATFORM_INSTALL_TYPE".
	 */
	public final static String INSTALLATION_TYPE = "PLATFORM_INSTALL_TYPE";
	public final static String EXECUTION_TIME = "EXECUTION_TIME";
	/**
	 * Paired with EXECUTION_TIME in all three market-order builders of AlsMessageFactory.
	 */
	public final static String EXEC_TIME_ORDER_ID = "EXEC_TIME_ORDER_ID";
	public final static String UI_DELAY = "UI_DELAY";
	
	public final static String STANDALONE_VERSION = "STANDALONE_VERSION";
	

}
