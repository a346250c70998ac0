/*
 * Holds the JSS server error codes as int constants on an interface with no methods, so they are
 * read by qualified name or inherited by implementing it. Every code is at least 400, so none
 * equals the 0 that JssEventsManager reports for errors it builds from JssErrorResponseMessage.
 */
package com.dalralix.jss.nofication;

/**
 * Class contains error codes of JSS server
 *
 */
public interface JssErrorCodes {

    public static final int BAD_REQUEST = 400;
    public static final int REQUEST_TIMEOUT = 408;
    public static final int REQUEST_PROCESSING_ERROR = 432;
    public static final int JFOREX_STRATEGY_PROCESS_STARTING_ERROR = 433;
    public static final int VISUAL_FOREX_PROCESS_STARTING_ERROR = 434;
    public static final int JSTORE_STRATEGY_PROCESS_STARTING_ERROR = 435;
    public static final int JSTORE_ACCESS_DENIED = 436;
    public static final int JSTORE_STRATEGY_SESSION_COUNT_EXCEEDED = 437;
    public static final int COMPILATION_ERROR = 438;
    public static final int ACCOUNT_QUOTA_REACHED = 439;
    public static final int NO_SLOTS_ON_SERVER = 440;
    public static final int CANNOT_DOWNLOAD_VF_STRATEGY = 441;
    public static final int TOO_LONG_STRATEGY_STRING_PARAMETER = 442;
    public static final int JSS_SERVER_OFFLINE = 666;

}
