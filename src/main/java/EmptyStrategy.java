/*
 * Bridges a trading engine's strategy callbacks to listener interfaces and turns caller requests
 * into engine tasks. onStart stores the context and account that later calls read, so it must run
 * before subscribing, submitting or cancelling. onStop cancels the retry timer and clears the
 * context. onMessage splits engine messages into position events (orders whose id equals their
 * label, ignoring case) and order events, and forwards text content. Ticks update per-instrument
 * ask and bid depth lists. submitOrder either hands an order to the context's task executor or
 * queues it, and a one-second timer re-submits queued orders one at a time.
 */
import com.dalralix.api.IAccount;
import com.dalralix.api.IBar;
import com.dalralix.api.IContext;
import com.dalralix.api.IEngine;
import com.dalralix.api.IMessage;
import com.dalralix.api.IOrder;
import com.dalralix.api.IStrategy;
import com.dalralix.api.ITick;
import com.dalralix.api.Instrument;
import com.dalralix.api.JFException;
import com.dalralix.api.Period;

import java.time.Duration;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.swing.event.EventListenerList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class EmptyStrategy implements IStrategy {

	private final static Logger _log = LoggerFactory.getLogger(EmptyStrategy.class);

	/**
	 * Passed whole to setSubscribedInstruments on every change; guarded by this.
	 */
	private final Set<Instrument> _subscribedInstruments = new HashSet<Instrument>();
	/**
	 * Present only between subscribeMarketDepth and unsubscribeMarketDepth; onTick uses the ask
	 * entry's presence as its gate.
	 */
	private final ConcurrentMap<Instrument, List<MarketDepthItem>> _askMarketDepth = new ConcurrentHashMap<Instrument, List<MarketDepthItem>>();
	private final ConcurrentMap<Instrument, List<MarketDepthItem>> _bidMarketDepth = new ConcurrentHashMap<Instrument, List<MarketDepthItem>>();
	private final EventListenerList _eventListeners = new EventListenerList();
	/**
	 * Last cumulative commission seen per instrument, so updateCommission can report only the
	 * change.
	 */
	private final Map<Instrument, Double> _positionCommissions = new HashMap<Instrument, Double>();
	/**
	 * Labels whose next ORDER_CHANGED_OK is swallowed; added on a partial-fill notification,
	 * removed when that change message arrives.
	 */
	private final Set<String> _orderIdToIgnoreOrderChange = new HashSet<String>();
	/**
	 * FIFO of orders refused by canSubmitOrder, guarded by its own monitor and drained by the
	 * retry timer.
	 */
	private final ArrayList<Order> _pendingSubmitOrders = new ArrayList<Order>();

	private IContext _context = null;
	private IAccount _account = null;
	private final ZoneId _utcZoneId = TimeZone.getTimeZone("UTC").toZoneId();
	/**
	 * Set at construction, so a closing market order within the first second afterwards is queued
	 * rather than sent.
	 */
	private ZonedDateTime _lastClosePositionTime = ZonedDateTime.now(_utcZoneId);
	/**
	 * Non-null only while queued orders remain; created and cleared under this.
	 */
	private Timer _pendingActionsTimer;

	EmptyStrategy() {
	}

	public void addTickListener(ITickListener listener) {
		_eventListeners.add(ITickListener.class, listener);
	}

	public void removeTickListener(ITickListener listener) {
		_eventListeners.remove(ITickListener.class, listener);
	}

	private void fireTick(Instrument instrument, ITick tick) {
		final ITickListener[] listeners = _eventListeners.getListeners(ITickListener.class);
		if (listeners != null) {
			for (ITickListener listener : listeners) {
				listener.onTick(instrument, tick);
			}
		}
	}

	public void addMarketDepthListener(IMarketDepthListener listener) {
		_eventListeners.add(IMarketDepthListener.class, listener);
	}

	public void removeMarketDepthListener(IMarketDepthListener listener) {
		_eventListeners.remove(IMarketDepthListener.class, listener);
	}

	private void fireMarketDepth(Instrument instrument, boolean isAsk, MarketDepthItem item) {
		final IMarketDepthListener[] listeners = _eventListeners.getListeners(IMarketDepthListener.class);
		if (listeners != null) {
			for (IMarketDepthListener listener : listeners) {
				listener.onMarketDepth(instrument, isAsk, item);
			}
		}
	}

	public void addOrderListener(IOrderListener listener) {
		_eventListeners.add(IOrderListener.class, listener);
	}

	public void removeOrderListener(IOrderListener listener) {
		_eventListeners.remove(IOrderListener.class, listener);
	}

	private void fireOrderSubmitRejected(String orderId, String rejectReason) {
		final IOrderListener[] listeners = _eventListeners.getListeners(IOrderListener.class);
		if (listeners != null) {
			for (IOrderListener listener : listeners) {
				listener.onOrderSubmitRejected(orderId, rejectReason);
			}
		}
	}

	private void fireOrderCancelRejected(String orderId, String rejectReason) {
		final IOrderListener[] listeners = _eventListeners.getListeners(IOrderListener.class);
		if (listeners != null) {
			for (IOrderListener listener : listeners) {
				listener.onOrderCancelRejected(orderId, rejectReason);
			}
		}
	}

	private void fireOrderChanged(IOrder order, double commission, String orderMessage) {
		IOrderListener[] listeners = _eventListeners.getListeners(IOrderListener.class);
		if (listeners != null) {
			for (IOrderListener listener : listeners) {
				listener.onOrderChanged(order, commission, orderMessage);
			}
		}
	}

	private void firePositionChanged(IOrder order, double commissionChange) {
		final IOrderListener[] listeners = _eventListeners.getListeners(IOrderListener.class);
		if (listeners != null) {
			for (IOrderListener listener : listeners) {
				listener.onPositionChanged(order, commissionChange);
			}
		}
	}

	public void addMessageListener(IMessageListener listener) {
		_eventListeners.add(IMessageListener.class, listener);
	}

	public void removeMessageListener(IMessageListener listener) {
		_eventListeners.remove(IMessageListener.class, listener);
	}

	private void fireMessage(boolean isDatafeedMessage, String message, IMessage.Type messageType) {
		final IMessageListener[] listeners = _eventListeners.getListeners(IMessageListener.class);
		if (listeners != null) {
			for (IMessageListener listener : listeners) {
				if (isDatafeedMessage) {
					listener.onDatafeedMessage(message, messageType);
				} else {
					listener.onBrokerMessage(message, messageType);
				}
			}
		}
	}

	/**
	 * Null before onStart and after onStop.
	 */
	public IContext getContext() {
		synchronized (this) {
			return _context;
		}
	}

	public void onStart(IContext context) throws JFException {
		synchronized (this) {
			_context = context;
			_account = _context.getAccount();
		}
	}

	/**
	 * Queued orders stay in the list after the timer is cancelled.
	 */
	public void onStop() throws JFException {
		stopPendingActionsTimer();
		synchronized (this) {
			_context = null;
		}
	}

	/**
	 * Tick listeners hear every tick; depth is synced only when an ask list exists, which
	 * subscribeMarketDepth creates together with the bid list.
	 */
	public void onTick(Instrument instrument, ITick tick) throws JFException {
		fireTick(instrument, tick);

		List<MarketDepthItem> askMarketDepthItems = _askMarketDepth.get(instrument);
		if (askMarketDepthItems != null) {
			List<MarketDepthItem> bidMarketDepthItems = _bidMarketDepth.get(instrument);
			synchronized (this) {
				synchronizeMarketDepth(instrument, tick.getAsks(), tick.getAskVolumes(), askMarketDepthItems, true);
				synchronizeMarketDepth(instrument, tick.getBids(), tick.getBidVolumes(), bidMarketDepthItems, false);
			}
		}
	}

	public void onBar(Instrument instrument, Period period, IBar askBar, IBar bidBar) {
	}

	/**
	 * Two passes over one message: the first handles order lifecycle types, the second forwards
	 * non-empty text. Any exception is logged at debug level and swallowed, so a failing listener
	 * never reaches the engine.
	 */
	public void onMessage(IMessage message) throws JFException {
		try {
			_log.debug(message.toString());
			final String content = message.getContent();
			final IMessage.Type messageType = message.getType();

			switch (messageType) {
			case ORDER_FILL_OK:
			case ORDER_FILL_REJECTED:
			case ORDER_SUBMIT_OK:
			case ORDER_SUBMIT_REJECTED:
			case ORDER_CLOSE_OK:
			case ORDER_CLOSE_REJECTED:
			case ORDER_CHANGED_OK:
			case ORDER_CHANGED_REJECTED: {
				IOrder order = message.getOrder();
				if (order != null) {
					String id = order.getId();
					// Same position test as getPositions; position events carry a commission delta
					// only for the OK types.
					if (id != null && id.equalsIgnoreCase(order.getLabel())) {
						double commission = 0.0;
						if (messageType == IMessage.Type.ORDER_FILL_OK || messageType == IMessage.Type.ORDER_CLOSE_OK
								|| messageType == IMessage.Type.ORDER_CHANGED_OK) {
							commission = updateCommission(order);
						}
						firePositionChanged(order, commission);
					} else {
						// Swallows one ORDER_CHANGED_OK per label recorded from a partial-fill
						// notification.
						if (messageType == IMessage.Type.ORDER_CHANGED_OK
								&& _orderIdToIgnoreOrderChange.remove(order.getLabel())) {
							// ignore this message
						} else {
							double commission = 0.0;
							String orderMessage = "";
							switch (messageType) {
							case ORDER_FILL_REJECTED:
							case ORDER_SUBMIT_REJECTED:
							case ORDER_CLOSE_REJECTED:
							case ORDER_CHANGED_REJECTED:
								orderMessage = message.getContent();
								if (orderMessage != null) {
									String reasonPrefix = "REASON: ";
									// Keeps only the trimmed text after the prefix, e.g. "Rejected
									// REASON: no margin " becomes "no margin"; without the prefix
									// the whole content is kept.
									int reasonIndex = orderMessage.indexOf(reasonPrefix);
									if (reasonIndex >= 0) {
										orderMessage = orderMessage.substring(reasonIndex + reasonPrefix.length()).trim();
									}
								} else {
									orderMessage = "";
								}
								break;
							case ORDER_FILL_OK:
							case ORDER_CLOSE_OK:
								commission = updateCommission(order);
								break;
							case ORDER_CHANGED_OK:
							default:
								break;
							}
							fireOrderChanged(order, commission, orderMessage);
						}
					}
				} else {
					_log.debug("Order is null.");
				}
			}
				break;
			default:
				break;
			}

			// Connection, mail and withdrawal text goes out as datafeed messages, rejections as
			// broker messages; other types are not forwarded.
			if (content != null && content.length() > 0) {
				switch (messageType) {
				case CONNECTION_STATUS:
				case MAIL:
				case WITHDRAWAL:
					fireMessage(true, content, messageType);
					break;
				case ORDER_FILL_REJECTED:
				case ORDER_SUBMIT_REJECTED:
				case ORDER_CLOSE_REJECTED:
				case ORDER_CHANGED_REJECTED:
				case ORDERS_MERGE_REJECTED:
					fireMessage(false, content, messageType);
					break;
				// ORDER_FILLED_PARTIALLY is tested first because it also starts with ORDER_FILLED;
				// it is recorded and still forwarded. Filled, cancelled and accepted notices are
				// dropped, and position-limit notices with an order become a submit rejection for
				// its label instead of a message.
				case NOTIFICATION: {
					IOrder order = message.getOrder();
					if (content.startsWith("ORDER_FILLED_PARTIALLY")) {
						if (order != null) {
							_orderIdToIgnoreOrderChange.add(order.getLabel());
						}
					} else if (content.startsWith("ORDER_FILLED") || content.startsWith("ORDER_CANCELED")
							|| content.contains("Order ACCEPTED:")) {
						// ignore this message
						break;
					} else if (content.startsWith("POSITION_LIMIT-") && order != null) {
						fireOrderSubmitRejected(order.getLabel(), content);
						break;
					}
					fireMessage(false, content, messageType);
					break;
				}
				default:
					break;
				}
			}
		} catch (Exception ex) {
			_log.debug("Unhandled exception in onMessage: " + ex.toString());
		}
	}

	public void onAccount(IAccount account) throws JFException {
	}

	/**
	 * Returns the change since the last call for the same instrument, rounded to seven decimals:
	 * stored 1.25 and order commission 1.75 give 0.5, and 1.75 is stored. The first call for an
	 * instrument returns the full commission. Keyed by instrument, not by order.
	 */
	private double updateCommission(IOrder order) {
		Double value = _positionCommissions.get(order.getInstrument());
		double oldCommission = value != null ? value : 0.0;
		double newCommission = order.getCommission();
		double commission = Math.round((newCommission - oldCommission) * 10000000.0) / 10000000.0;
		_positionCommissions.put(order.getInstrument(), newCommission);
		return commission;
	}

	/**
	 * Calls the context only when the set actually changed; requires onStart first.
	 */
	public void subscribeToInstrument(Instrument instrument) {
		synchronized (this) {
			if (_subscribedInstruments.add(instrument)) {
				_context.setSubscribedInstruments(_subscribedInstruments);
			}
		}
	}

	public void unsubscribeFromInstrument(Instrument instrument) {
		synchronized (this) {
			if (_subscribedInstruments.remove(instrument)) {
				_context.setSubscribedInstruments(_subscribedInstruments);
			}
		}
	}

	/**
	 * canSubmitOrder runs under this because it updates _lastClosePositionTime. True means the
	 * order was scheduled, not that the engine accepted it; false means it was queued and the
	 * retry timer started. Retries call back in here, so a refused order goes to the queue's tail
	 * again.
	 */
	public boolean submitOrder(final Order order) throws Exception {
		boolean shouldSubmit;
		synchronized (this) {
			shouldSubmit = canSubmitOrder(order);
		}
		if (shouldSubmit) {
			_context.executeTask(new Callable<Object>() {

				public Object call() throws Exception {
					processSubmitOrder(order);
					return null;
				}
			});
			return true;
		} else {
			synchronized (_pendingSubmitOrders) {
				_pendingSubmitOrders.add(order);
			}
			startPendingActionsTimer();
			return false;
		}
	}

	/**
	 * Market orders pass when the symbol is unknown, there is no position, they add to the
	 * position, or their amount is below it. Quantity is divided by 1,000,000 to compare with the
	 * position amount: against a long 0.5, SELL 400000 (0.4) passes, while SELL 500000 (0.5)
	 * closes it and falls through to the rate limit.
	 */
	private boolean canSubmitOrder(Order order) throws Exception {
		if (order == null) {
			return true;
		}
		if (order.getType() != OrderType.MARKET) {
			return true;
		}
		Instrument instrument = Instrument.fromString(order.getSymbol());
		if (instrument == null) {
			return true;
		}
		IOrder position = getPosition(instrument);
		if (position == null) {
			return true;
		}
		if (order.getSide() == OrderSide.BUY && position.isLong()) {
			return true;
		}
		if (order.getSide() == OrderSide.SELL && !position.isLong()) {
			return true;
		}
		if (order.getQuantity() / 1000000.0 < position.getAmount()) {
			return true;
		}
		// A market order that would close or reverse the position is allowed at most once per second
		ZonedDateTime time = ZonedDateTime.now(_utcZoneId);
		Duration duration = Duration.between(_lastClosePositionTime, time);
		if (duration.getSeconds() >= 1) {
			_lastClosePositionTime = time;
			return true;
		}
		
		return false;
	}
	
	/**
	 * Runs as a context task. Without an engine it returns silently; an unknown instrument or an
	 * engine exception is reported as a submit rejection under the order id. The instrument is
	 * subscribed before submitting.
	 */
	private void processSubmitOrder(Order order) {
		IEngine engine = _context.getEngine();
		if (engine == null) {
			return;
		}
		try {
			Instrument instrument = Instrument.fromString(order.getSymbol());
			if (instrument == null) {
				fireOrderSubmitRejected(order.getId(), "Instrument not found.");
				return;
			}

			subscribeToInstrument(instrument);

			_log.debug("Submitting order: " + order.toString());

			IEngine.OrderCommand command = order.getOrderCommand();
			// 250000 becomes 0.25.
			double amount = (double) (order.getQuantity()) / 1000000.0;

			// Market orders pass price 0, LIMIT and STOPLIMIT pass getPrice, STOP passes
			// getStopPrice; any other type submits nothing.
			switch (order.getType()) {
			case MARKET:
				engine.submitOrder(order.getId(), instrument, command, amount, 0, Double.NaN, 0, 0,
						order.getGoodTillTime());
				break;
			case LIMIT:
				engine.submitOrder(order.getId(), instrument, command, amount, order.getPrice(), Double.NaN, 0, 0,
						order.getGoodTillTime());
				break;
			case STOP:
				engine.submitOrder(order.getId(), instrument, command, amount, order.getStopPrice(), Double.NaN, 0, 0,
						order.getGoodTillTime());
				break;
			case STOPLIMIT:
				engine.submitOrder(order.getId(), instrument, command, amount, order.getPrice(), Double.NaN, 0, 0,
						order.getGoodTillTime());
				break;
			default:
				break;
			}
		} catch (Exception e) {
			_log.error(e.toString());
			fireOrderSubmitRejected(order.getId(), e.getMessage());
		}
	}

	/**
	 * Asynchronous; the label is the engine lookup key, and failures arrive as cancel rejections.
	 */
	public void cancelOrder(final String label) throws Exception {
		_context.executeTask(new Callable<Object>() {

			public Object call() throws Exception {
				processCancelOrder(label);
				return null;
			}
		});
	}

	/**
	 * An unknown label does nothing and reports no rejection.
	 */
	private void processCancelOrder(String label) {
		IEngine engine = _context.getEngine();
		if (engine == null) {
			return;
		}
		try {
			IOrder order = engine.getOrder(label);
			if (order != null) {
				_log.debug("Cancelling order: " + order.toString());
				order.close(0);
			}
		} catch (Exception e) {
			_log.error(e.toString());
			fireOrderCancelRejected(label, e.getMessage());
		}
	}

	/**
	 * Null when no engine is available; getPositions treats that as empty.
	 */
	public List<IOrder> getOrders() throws JFException {
		IEngine engine = _context.getEngine();
		if (engine == null) {
			return null;
		}

		return engine.getOrders();
	}

	public List<IOrder> getPositions() throws JFException {
		List<IOrder> orders = getOrders();
		List<IOrder> positions = new ArrayList<IOrder>();
		if (orders != null) {
			for (IOrder order : orders) {
				String id = order.getId();
				String label = order.getLabel();
				if (id != null && id.equalsIgnoreCase(label)) {
					positions.add(order);
				}
			}
		}
		return positions;
	}

	/**
	 * First position matching the instrument, or null.
	 */
	private IOrder getPosition(Instrument instrument) throws JFException {
		List<IOrder> positions = getPositions();
		for (IOrder position : positions) {
			if (position.getInstrument().equals(instrument)) {
				return position;
			}
		}
		return null;
	}

	public IAccount getAccount() {
		return _account;
	}

	public double getPipValue(String symbol) throws Exception {
		Instrument instrument = Instrument.fromString(symbol);
		if (null == instrument) {
			throw new Exception("Unknown symbol " + symbol);
		}
		return instrument.getPipValue();
	}

	/**
	 * Creates empty lists once; existing lists and their levels are kept. synchronizeMarketDepth
	 * grows them.
	 */
	public void subscribeMarketDepth(String symbol) throws Exception {
		Instrument instrument = Instrument.fromString(symbol);
		if (null == instrument) {
			throw new Exception("Unknown symbol " + symbol);
		}
		synchronized (this) {
			if (!_askMarketDepth.containsKey(instrument)) {
				_askMarketDepth.put(instrument, new ArrayList<MarketDepthItem>(10));
			}

			if (!_bidMarketDepth.containsKey(instrument)) {
				_bidMarketDepth.put(instrument, new ArrayList<MarketDepthItem>(10));
			}
		}
	}

	/**
	 * Removing the ask list stops depth updates in onTick.
	 */
	public void unsubscribeMarketDepth(String symbol) throws Exception {
		Instrument instrument = Instrument.fromString(symbol);
		if (null == instrument) {
			throw new Exception("Unknown symbol " + symbol);
		}
		synchronized (this) {
			_askMarketDepth.remove(instrument);
			_bidMarketDepth.remove(instrument);
		}
	}

	/**
	 * Level i of the tick is compared with stored item i; a change over 1e-10 in price or size
	 * overwrites the item in place and notifies, and new levels are appended with index i and
	 * notify. Stored levels beyond the tick's length are kept unchanged and not reported: three
	 * stored levels and a two-level tick leave the third as it was. volumes must be at least as
	 * long as prices.
	 */
	private void synchronizeMarketDepth(Instrument instrument, double[] prices, double[] volumes,
			List<MarketDepthItem> marketDepth, boolean isAsk) {
		final double epsilon = 1.e-10;

		int len = prices.length;
		int marketDepthSize = marketDepth.size();
		for (int i = 0; i < len; i++) {
			boolean shouldNotify = false;

			MarketDepthItem item;
			if (i < marketDepthSize) {
				item = marketDepth.get(i);
				if (Math.abs(item.getPrice() - prices[i]) > epsilon || Math.abs(item.getSize() - volumes[i]) > epsilon) {
					item.setPrice(prices[i]);
					item.setSize(volumes[i]);
					shouldNotify = true;
				}
			} else {
				item = new MarketDepthItem(i, prices[i], volumes[i]);
				marketDepth.add(item);
				shouldNotify = true;
			}

			if (shouldNotify) {
				fireMarketDepth(instrument, isAsk, item);
			}
		}
	}

	/**
	 * Creates at most one timer; the first run is after one second, then every second. Exceptions
	 * in a run are swallowed.
	 */
	private void startPendingActionsTimer() {
		synchronized (this) {
			if (_pendingActionsTimer == null) {
				TimerTask processPendingActionsTask = new TimerTask() {

					@Override
					public void run() {
						try {
							// Stops once the queue was empty after taking an order and that
							// order was not queued again by submitOrder.
							if (processPendingActions()) {
								stopPendingActionsTimer();
							}
						} catch (Exception ex) {
						}
					}
				};
				_pendingActionsTimer = new Timer();
				_pendingActionsTimer.schedule(processPendingActionsTask, 1000, 1000);
			}
		}
	}

	/**
	 * Clearing the field under this lets startPendingActionsTimer create a fresh timer later.
	 */
	private void stopPendingActionsTimer() {
		try {
			synchronized (this) {
				if (_pendingActionsTimer != null) {
					_pendingActionsTimer.cancel();
					_pendingActionsTimer = null;
				}
			}
		} catch (Exception e) {
			_log.debug(e.toString());
		}
	}

	/**
	 * Takes the head of the queue and re-submits it. With [A, B], A is taken and the result is
	 * false because B remains; with [A], the result is true unless A is refused and re-queued. On
	 * an exception the value computed so far is returned.
	 */
	private boolean processPendingActions() {
		boolean isCompleted = true;
		try {
			Order order = null;
			synchronized (_pendingSubmitOrders) {
				if (_pendingSubmitOrders.size() > 0) {
					order = _pendingSubmitOrders.remove(0);
				}
				isCompleted = _pendingSubmitOrders.size() == 0;
			}
			if (order != null && !submitOrder(order)) {
				isCompleted = false;
			}
		} catch (Exception ex) {
			_log.error(ex.toString());
		}
		return isCompleted;
	}
}
