/*
 * Declares the calls that take order groups, single orders, plain or keyed messages, instrument
 * timestamps and ping results for an action log, together with the shared string constants used to
 * build its records. The overloaded add methods differ only in what they receive: a new order
 * group with a direction, optionally with an offline flag and action time, a new and an old order
 * group, or message and instrument data. The constants are record field names, record kind values,
 * condition prefixes and request parameter fragments.
 */
package com.dalralix.dds2.greed.remotelog;

import com.dalralix.api.impl.connect.PingResult;
import com.dalralix.dds3.transport.msg.ord.OrderGroupMessage;
import com.dalralix.dds3.transport.msg.ord.OrderMessage;
import com.dalralix.dds3.transport.msg.types.OrderDirection;

import java.util.List;

public interface IRemoteActLog {

	String KEY_PING = "ping";

	/**
	 * Key for the kind of record; the DT_ constants below hold its possible values.
	 */
	String DATUM_TP = "datumType";

	String DT_TLOG = "trade";

	String DT_CORD = "order_cancel";

	String DT_CHNG = "conditions_change";

	String DT_MSSG = "message";

	String KEY_INST = "instrument";

	String KEY_TYPE = "type";

	String KEY_SIDE = "side";

	String KEY_AMNT = "amount";

	String KEY_PRCE = "priceClient";

	String KEY_COND = "conditions";

	String KEY_CTRL = "buttonType";

	String KEY_ACTN = "actionTime";

	String KEY_EXTM = "requestTime";

	String KEY_STMP = "timestamp";

	String KEY_TIME = "clientTime";

	String KEY_ORID = "orderId";

	String KEY_OGID = "ogid";

	String KEY_COWS = "condWas";

	String KEY_COIS = "condIs";

	String KEY_MSSG = "message";

	String KEY_CLIK = "oneclickmode";

	String KEY_PSID = "positionId";

	String KEY_OPTS = "options";

	/*   Mnemonics  */

	String COND_TP = "tp: ";

	/**
	 * Like the tp prefix above, each COND_ prefix ends with a colon and a space so a value can be
	 * appended directly after it.
	 */
	String COND_SL = "sl: ";

	String COND_SLIPPAGE = "Slippage: ";

	String COND_PART = "Particulary close: ";

	String COND_OI = "Open if: ";

	String COND_AM = "Amount: ";

	/**
	 * PLATFORM_TYPE, VERSION and TMZN start with an ampersand and end with an equals sign, the
	 * form of a query parameter appended to an existing query string, followed by its value;
	 * PLATFORM_TYPE_KEY is a bare key without those marks.
	 */
	String PLATFORM_TYPE = "&platformType=";

	String PLATFORM_TYPE_KEY = "platform_type";

	String VERSION = "&version=";

	String TMZN = "&tzOffsetSeconds=";

	/**
	 * The space symbol.
	 */
	String SPACE = " ";

	/**
	 * New line symbol.
	 */
	String NEW_LINE = "\n";

	String NO_SERVER_TIME = "no_server_time";

	void addMessage(String message, List<String> pingMessages);

	void addPingMessage(String messageKey, List<PingResult> pingResults);

	void add(OrderGroupMessage newOrderGroup, OrderDirection direction);

	void add(OrderGroupMessage newOrderGroup, OrderDirection direction, boolean offlineMode, long actionTime);

	void add(OrderGroupMessage newOrderGroup, OrderGroupMessage oldOrderGroup);

	void add(String message);

	void add(String message, String messageKey, RemoteLogMessageType messageType, AlsMessageBean alsFields);

	void add(String instrumentStr, long timeStamp);

	void add(String instrument, long timeStamp, String message);

	void add(OrderMessage order);
}
