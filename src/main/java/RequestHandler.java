/*
 * Serves one client socket: it reads length-prefixed ASCII requests, splits each on semicolons,
 * runs the named command against the shared strategy or connector, and writes framed ASCII replies
 * back on the same socket. Replies come from two kinds of thread: the request loop in run, and
 * callbacks from the strategy, connector, history loaders and the account timer, which push ticks,
 * order and position changes, market depth, messages and connection status. All output goes
 * through writeToSocket, which holds the stream lock while it writes one frame. Listeners and the
 * timer are attached on demand by subscribe commands, and disconnect detaches them when the loop
 * ends.
 */
import com.dalralix.api.IAccount;
import com.dalralix.api.IMessage;
import com.dalralix.api.IOrder;
import com.dalralix.api.ITick;
import com.dalralix.api.Instrument;
import com.dalralix.api.Period;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One instance per accepted socket. run holds the read loop, and the listener methods are
 * callbacks whose output shares the same socket stream.
 */
final class RequestHandler implements Runnable, ITickListener, IOrderListener, IMarketDepthListener, IMessageListener, IConnectionStatusListener { 
   /**
    * Read timeout in milliseconds, so a client must send something, such as a Heartbeat, at least
    * every 60 seconds or the connection is dropped.
    */
   private static final int SocketTimeout = 60 * 1000;
   /**
    * Tick lines per frame in sendTicksResult; for example, 450 ticks go out as frames of 200, 200
    * and 50, followed by the end marker.
    */
   private static final int MessagesPerPacket = 200;
   /**
    * Sent as its own frame after the last tick frame, and also alone when no ticks came back, so
    * the client knows the tick reply is complete.
    */
   private static final String EndOfMessage = "{EOM}";
   /**
    * Used as both the first delay and the repeat period, in milliseconds, of the account update
    * timer.
    */
   private static final long UpdateAccountInterval = 4000;
   private static final Logger _log = LoggerFactory.getLogger(RequestHandler.class); 
   /**
    * Shared by all handlers, so each connection gets a distinct number starting at 1, which
    * prefixes its log lines.
    */
   private static final AtomicInteger _lastConnectionNumber = new AtomicInteger(0); 
   private final Socket _client;
   private final Connector _connector;
   private final EmptyStrategy _strategy;
   private final int _connectionNumber;
   /**
    * Fetched from the socket on the first write and reused after that; it is also the lock that
    * keeps frames from different threads from interleaving.
    */
   private OutputStream _outputStream;
   /**
    * Created only by a SubscribeAccountUpdates request and cancelled in disconnect.
    */
   private Timer _accountUpdatesTimer;
   /**
    * Each subscription flag makes sure its listener is added only once. The tick and order flags
    * also control whether datafeed and broker messages are forwarded.
    */
   private boolean _isSubscribedToTicks; 
   private boolean _isSubscribedToOrders;
   private boolean _isSubscribedToMarketDepth;
   private boolean _isSubscribedToMessages;
   private boolean _isSubscribedToConnectionStatus;
   
   /**
    * Takes the strategy from the connector once at construction, so every request on this
    * connection works against that same strategy.
    */
   public RequestHandler(Socket client, Connector connector) {
      _client = client;
      _connector = connector;
      _strategy = _connector.getStrategy();
      _connectionNumber = _lastConnectionNumber.incrementAndGet();
   }
   
   /**
    * Runs the request loop until the client closes, sends Close, breaks the framing, times out or
    * hits an error, and then always calls disconnect.
    */
   @Override
   public void run() {
      
      try  {   
         // Makes each blocking read fail with SocketTimeoutException after SocketTimeout
         // milliseconds without data.
         _client.setSoTimeout(SocketTimeout);
         InputStream inStream = _client.getInputStream();
         
         // Socket.isConnected stays true once the socket has connected, so in practice the loop
         // ends through one of the breaks or an exception.
         while (_client.isConnected())  {
            // each request is prefixed by a single length byte
            int inReqLen = inStream.read(); 
            // read returns -1 at end of stream, which ends the loop, and so does a zero length
            // byte. Because the prefix is a single unsigned byte, a request can be at most 255
            // bytes.
            if (inReqLen <= 0)  {
               break;
            }
            byte[] requestBytes = new byte[inReqLen];
            
            int pos = 0, bytesRead = 0;
            // A single read may return fewer bytes than asked for, so this keeps reading until the
            // whole request has arrived or the stream ends.
            while (pos < inReqLen)  {
               bytesRead = inStream.read(requestBytes, pos, inReqLen - pos);
               if (bytesRead <= 0)  {
                  break;
               }
               pos += bytesRead;
            }
            
            // Less than the full request arrived because the stream ended, so the connection is
            // dropped instead of acting on a partial command.
            if (pos != inReqLen)  {
               break;
            }
            
            // Bytes are decoded as US-ASCII, matching the encoding writeToSocket uses for replies.
            String request = new String(requestBytes, "US-ASCII");
            
            // A bare Heartbeat only keeps the read timeout from expiring. It is skipped before
            // logging so the debug log is not flooded with them.
            if (isHeartbeatRequest(request)) {
               continue;
            }
            
            logDebug("Processing request: " + request);
            
            // A failing request is logged and reported to the client as an Error frame, and the
            // loop then goes on. If that error write itself throws, the exception falls through to
            // the outer catch and the connection is closed.
            try {
               if (isCloseRequest(request)) {
                  break;
               }
   
               processRequest(request);
            } catch (Exception e)  {
               logException("Failed to process request: '" + request + "'.", e);
               sendExceptionToSocket(e);
            }
         }
      } catch (SocketException e) {
         logException("Socket error in request handler", e);
      } catch (SocketTimeoutException e) {
         // SocketTimeoutException is not a subclass of SocketException, so this branch is reached
         // when no byte arrives within SocketTimeout.
         logException("Socket timed out in request handler.", e);
      } catch (Exception e) {
         logException("Unexpected exception in request handler.", e);
         sendExceptionToSocketSafe(e);
      } finally { 
         // Runs on every exit path, so listeners are removed and the socket is closed even when
         // the loop ends with an exception.
         disconnect();
      }
   }

   /**
    * Can be called more than once, from the finally block in run and from sendResult when a write
    * fails. It removes every listener whether or not it was added, then stops the account timer
    * and closes the socket, and ignores errors from those two steps.
    */
   private void disconnect() {
      logDebug("Disconnected.");
      _strategy.removeTickListener(this);
      _strategy.removeOrderListener(this);
      _strategy.removeMessageListener(this);
      _strategy.removeMarketDepthListener(this);
      _connector.removeConnectionStatusListener(this);
      
      try {
         if (_accountUpdatesTimer != null) {
            _accountUpdatesTimer.cancel();
         }
      } catch (Exception e) {
      }
      // Closing the socket also unblocks a read in run that is waiting on another thread, which
      // then ends through an exception and reaches its own finally.
      if (_client.isConnected()) {
         try {
            _client.close();
         } catch (Exception e) {
         }
      }
   }

   private void logDebug(String message) {
      String s = String.format("Connection %d - %s", _connectionNumber, message);
      _log.debug(s);
   }
   
   /**
    * Log lines look like "Connection 3 - message Error: exception message", then CRLF and the full
    * stack trace, so errors from concurrent connections can be told apart.
    */
   private void logException(String message, Throwable exception) {
      String s = String.format("Connection %d - %s Error: %s\r\n%s", _connectionNumber, message, exception.getMessage(), getStackTraceString(exception));
      _log.error(s);
   }
   
   /**
    * Returns an empty string for a null exception. Otherwise it prints the stack trace into an
    * in-memory writer and returns the text.
    */
   private static String getStackTraceString(Throwable exception) {
      if (exception == null) {
         return "";
      }
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      try {
         exception.printStackTrace(pw);
         return sw.getBuffer().toString();
      } finally {
         try {
            sw.close();
            pw.close();
         } catch (IOException e) {
         }
      }
   }
   
   /**
    * Sends "Error;" followed by the exception message. Write failures are passed on to the caller.
    */
   private void sendExceptionToSocket(Throwable ex) throws Exception {
      writeToSocket("Error;" + ex.getMessage());
   }
   
   /**
    * Used from callbacks and from the outer catch, where a failed error report must not throw
    * again. Any exception is dropped.
    */
   private void sendExceptionToSocketSafe(Throwable ex) {
      try { 
         if (_client.isConnected()) {
            sendExceptionToSocket(ex);
         }
      } catch (Exception e) {
      }
   }
   
   private boolean isCloseRequest(String request)  {
      return request.equalsIgnoreCase("Close");
   }
   
   private boolean isHeartbeatRequest(String request) {
      return request.equalsIgnoreCase("Heartbeat");
   }
   
   /**
    * The first field chooses the handler and the whole field array is passed on, so each handler
    * checks its own field count. Matching ignores case, so "subscribe;X" works as well.
    */
   private void processRequest(String request) throws Exception
   {
      // String.split drops trailing empty fields, so "Subscribe;EURUSD;" gives two parts. A
      // request made only of semicolons, such as ";;", gives zero parts, which the next check
      // rejects.
      String[] requestParts = request.split(";");
      if (requestParts.length <= 0)  {
         throw new Exception("Empty request.");
      }
      
      String command = requestParts[0];
      // A Heartbeat that carries extra fields, such as "Heartbeat;1", reaches this point and is
      // accepted without a reply.
      if (command.equalsIgnoreCase("Heartbeat")) {
      } else if (command.equalsIgnoreCase("Subscribe")) {
         processSubscribeRequest(requestParts);
      } else if (command.equalsIgnoreCase("Unsubscribe")) {
         processUnsubscribeRequest(requestParts);
      } else if (command.equalsIgnoreCase("Ticks")) {
         processGetTicksRequest(requestParts);
      } else if (command.equalsIgnoreCase("IsValidSymbol")) {
         processIsValidSymbol(requestParts);
      } else if (command.equalsIgnoreCase("ByCount")) {
         processGetHistoryByCountRequest(requestParts);
      } else if (command.equalsIgnoreCase("ByDate")) {
         processGetHistoryByDateRequest(requestParts);
      } else if (command.equalsIgnoreCase("SubmitOrder")) {
         processSubmitOrderRequest(requestParts);
      } else if (command.equalsIgnoreCase("GetAccount")) {
         processGetAccountRequest(requestParts);
      } else if (command.equalsIgnoreCase("GetOrders")) {
         processGetOrdersRequest(requestParts);
      } else if (command.equalsIgnoreCase("CancelOrder")) {
         processCancelOrder(requestParts);
      } else if (command.equalsIgnoreCase("SubscribeOrders")) {
         processSubscribeOrdersRequest(requestParts);
      } else if (command.equalsIgnoreCase("SubscribeMessages")) {
         processSubscribeMessagesRequest(requestParts);
      } else if (command.equalsIgnoreCase("SubscribeMarketDepth")) {
         processSubscribeMarketDepthRequest(requestParts);
      } else if (command.equalsIgnoreCase("UnsubscribeMarketDepth")) {
         processUnsubscribeMarketDepthRequest(requestParts);
      } else if (command.equalsIgnoreCase("GetPipValue")) {
         processGetPipValueRequest(requestParts);
      } else if (command.equalsIgnoreCase("GetPositions")) {
         processGetPositionsRequest(requestParts);
      } else if (command.equalsIgnoreCase("SubscribeConnectionStatus")) {
         processSubscribeConnectionStatus(requestParts);
      } else if (command.equalsIgnoreCase("SubscribeAccountUpdates")) {
         processSubscribeAccountUpdatesRequest(requestParts);
      } else if (command.equalsIgnoreCase("GetSupportedTimeFrames")) {
         processGetSupportedTimeFrames(requestParts);
      } else if (command.equalsIgnoreCase("Close")) {
         assert false; /* never happen */;
      } else if (command.equalsIgnoreCase("Stop")) {
         // Exits the whole JVM with status 0, which ends every connection and not just this one.
         System.exit(0);
      } else {
         throw new Exception("Unknown request command: '" + command + "'");
      }
   }

   /**
    * Expects "Subscribe;instrument". On the first call it registers this handler for ticks, and
    * each call then adds the instrument to the strategy's subscriptions.
    */
   private void processSubscribeRequest(String[] requestParts) throws Exception
   {
      if (requestParts.length != 2)  {
         throw new Exception("Invalid number of parameters for subscribe request.");
      }
      
      if (!_isSubscribedToTicks) {
         _isSubscribedToTicks = true;
         _strategy.addTickListener(this);
      }
      _strategy.subscribeToInstrument(Convert.toInstrument(requestParts[1]));
   }


   /**
    * Removes only the instrument subscription. The tick listener stays registered until
    * disconnect.
    */
   private void processUnsubscribeRequest(String[] requestParts) throws Exception
   {
      if (requestParts.length != 2)  {
         throw new Exception("Invalid number of parameters for unsubscibe request.");
      }
      
      _strategy.unsubscribeFromInstrument(Convert.toInstrument(requestParts[1]));
   }

   /**
    * Same pattern as tick subscribe: the listener is added once and the raw symbol string is
    * passed to the strategy without conversion.
    */
   private void processSubscribeMarketDepthRequest(String[] requestParts) throws Exception
   {
      if (requestParts.length != 2)  {
         throw new Exception("Invalid number of parameters for market depth subscribe request.");
      }
      
      if (!_isSubscribedToMarketDepth) {
         _isSubscribedToMarketDepth = true;
         _strategy.addMarketDepthListener(this);
      }
      
      _strategy.subscribeMarketDepth(requestParts[1]);
   }
   
   private void processUnsubscribeMarketDepthRequest(String[] requestParts) throws Exception
   {
      if (requestParts.length != 2)  {
         throw new Exception("Invalid number of parameters for market depth unsubscribe request.");
      }
      
      _strategy.unsubscribeMarketDepth(requestParts[1]);
   }
   
   /**
    * Each call creates a new timer thread that sends an AccountUpdate frame first after 4 seconds
    * and then every 4 seconds. Errors in one run are only logged, so later runs still happen. The
    * field keeps the newest timer.
    */
   private void processSubscribeAccountUpdatesRequest(String[] requestParts) throws Exception
   {
      TimerTask task = new TimerTask() {
         
         @Override
         public void run() {
            try {
               processAccountUpdate();
            } catch (Exception e) {
               logException("An exception has occurred in processAccountUpdate.", e);
            }
         }
      };
      // The timer writes from its own thread, so its frames depend on the lock in writeToSocket to
      // stay whole among tick and order frames.
      this._accountUpdatesTimer  = new Timer();
      this._accountUpdatesTimer.schedule(task, UpdateAccountInterval, UpdateAccountInterval);
   }
   
   /**
    * Expects "Ticks;instrument;from;to", with both times parsed as longs. The reply is sent later
    * from the loader callback as tick frames and then the end marker, not from this thread.
    */
   private void processGetTicksRequest(String[] requestParts) throws Exception
   {
      if (requestParts.length != 4)  {
         throw new Exception("Invalid number of parameters for get ticks request");
      }

      Instrument instrument = Convert.toInstrument(requestParts[1]);
      long fromDate = Long.parseLong(requestParts[2]);
      long toDate = Long.parseLong(requestParts[3]);
      
      HistoryLoader historyLoader = _connector.createHistoryLoader();
      
      // Subscribes the instrument before requesting its history. It does not register the tick
      // listener, so no live Tick frames follow unless Subscribe was also sent.
      _strategy.subscribeToInstrument(instrument); 

      // On success the ticks are streamed by sendTicksResult. Failures in loading or sending are
      // logged and reported to the client as an Error frame.
      historyLoader.requestTicks(instrument, fromDate, toDate, new ITicksListener() {
         
         @Override
         public void onTicks(List<Tick> ticks) {
            try {
               sendTicksResult(ticks);
            } catch (Throwable ex) {
               logException("Send ticks failed", ex);
               sendExceptionToSocketSafe(ex);
            }
         }
         
         @Override
         public void onError(Exception exception) {
            RequestHandler.this.logException(String.format("Request %s ticks failed.", instrument), exception);
            sendExceptionToSocketSafe(exception);
         }
      });

   }
   
   /**
    * Replies "true" when Instrument.fromString recognises the symbol and "false" when it returns
    * null. Nothing is subscribed.
    */
   private void processIsValidSymbol(String[] requestParts) throws Exception
   {
      if (requestParts.length != 2)  {
         throw new Exception("Invalid number of parameters for is valid symbol request.");
      }
      
      String symbol = requestParts[1];
      Instrument instrument = Instrument.fromString(symbol);
      
      if (instrument == null) {
         writeToSocket("false");
      } else {
         writeToSocket("true");
      }
   }
   
   /**
    * Takes no parameters. The reply is "SupportedTimeFrames;" and a newline, then one
    * "units;UNIT;" line per period; for example, a period of 5 units of unit U adds "5;U;" and a
    * newline.
    */
   private void processGetSupportedTimeFrames(String[] requestParts) throws Exception
   {
      if (requestParts.length != 1) {
          throw new Exception("Invalid number of parameters for supported time frames request.");
      }
      
      StringBuilder sb = new StringBuilder("SupportedTimeFrames;\n");
      List<Period> supportedPeriods = Period.generateAllCompliantPeriods();
      for (Period period : supportedPeriods) {
          sb.append(period.getNumOfUnits());
          sb.append(';');
          sb.append(period.getUnit().name());
          sb.append(";\n");
      } 
      writeToSocket(sb.toString());
  }

   /**
    * Expects 8 fields: instrument, periodicity, two time-frame fields at index 3 and 7, bar count,
    * date, and a numeric quotes method at index 6. The bars arrive later through sendBars on the
    * loader's callback.
    */
   private void processGetHistoryByCountRequest(String[] requestParts) throws Exception
   {
      if (requestParts.length != 8)  {
         throw new Exception("Invalid number of parameters for get history by count request.");
      }
      
      String periodicity = requestParts[2];
      
      // Requests with volume periodicity are rejected before any conversion or subscription is
      // done.
      if (periodicity.equalsIgnoreCase("volume")) {
         throw new Exception("Load ticks by count is not supported.");
      }
      
      Instrument instrument = Convert.toInstrument(requestParts[1]);
      final TimeFrame timeFrame = Convert.toTimeFrame(periodicity, requestParts[3], requestParts[7]);
      int barsCount = Integer.parseInt(requestParts[4]);
      long date =  Long.parseLong(requestParts[5]) ;
      final GetQuotesMethod getQuotesMethod = Convert.toGetQuotesMethod(Integer.parseInt(requestParts[6]));
      
      HistoryLoader historyLoader = _connector.createHistoryLoader();
      
      _strategy.subscribeToInstrument(instrument);

      final Instrument finalInstrument = instrument;
      // The final copies let the anonymous listener use the instrument, time frame and quotes
      // method in its error message and in sendBars.
      historyLoader.requestHistory(instrument, timeFrame, getQuotesMethod, barsCount, date, new IBarsCollectorListener() {
         
         @Override
         public void onCompleted(BarsCollector barsCollector) {
            RequestHandler.this.sendBars(barsCollector, getQuotesMethod);
         }
         
         @Override
         public void onError(Exception exception) {
            RequestHandler.this.logException(String.format("Request %s %s failed.", finalInstrument.toString(), timeFrame.toString()), exception);
            sendExceptionToSocketSafe(exception);
         }
      });
   }
   
   /**
    * Same layout as the by-count request except that fields 4 and 5 are the from and to times, and
    * volume periodicity is not rejected here.
    */
   private void processGetHistoryByDateRequest(String[] requestParts) throws Exception
   {
      if (requestParts.length != 8)  {
         throw new Exception("Invalid number of parameters for get history by date request.");
      }
      
      Instrument instrument = Convert.toInstrument(requestParts[1]);
      String periodicity = requestParts[2];
      final TimeFrame timeFrame = Convert.toTimeFrame(periodicity, requestParts[3], requestParts[7]);
      long fromDate =  Long.parseLong(requestParts[4]);
      long toDate =  Long.parseLong(requestParts[5]);

      final GetQuotesMethod getQuotesMethod = Convert.toGetQuotesMethod(Integer.parseInt(requestParts[6]));
      
      HistoryLoader historyLoader = _connector.createHistoryLoader();
      
      _strategy.subscribeToInstrument(instrument);
      
      final Instrument finalInstrument = instrument;
      historyLoader.requestHistory(instrument, timeFrame, getQuotesMethod, fromDate, toDate, new IBarsCollectorListener() {
         
         @Override
         public void onCompleted(BarsCollector barsCollector) {
            RequestHandler.this.sendBars(barsCollector, getQuotesMethod);
         }
         
         @Override
         public void onError(Exception exception) {
            RequestHandler.this.logException(String.format("Request %s %s failed.", finalInstrument.toString(), timeFrame.toString()), exception);
            sendExceptionToSocketSafe(exception);
         }
      });
   }
   
   /**
    * Adds the order listener once. Any extra fields are ignored. It also enables broker message
    * forwarding in onBrokerMessage.
    */
   private void processSubscribeOrdersRequest(String[] requestParts)
   {
      if (!_isSubscribedToOrders) {
         _strategy.addOrderListener(this);
         _isSubscribedToOrders = true;
      }
   }
   
   /**
    * Registers for datafeed and broker messages, but each is forwarded only while the tick or
    * order flag is also set.
    */
   private void processSubscribeMessagesRequest(String[] requestParts)
   {
      if (!_isSubscribedToMessages) {
         _strategy.addMessageListener(this);
         _isSubscribedToMessages = true;
      }
   }
   
   /**
    * Expects 9 fields: id, type, price, stop price, symbol, quantity, side and good-till time. The
    * strategy gets the order, and the outcome reaches the client only through the order listener
    * callbacks.
    */
   private void processSubmitOrderRequest(String[] requestParts) throws Exception
   {
      // Because split drops trailing empty fields, a market order must still send a non-empty
      // good-till field at the end or it fails this count check.
      if (requestParts.length != 9)  {
         throw new Exception("Invalid number of parameters for submit order request.");
      }
      
      Order order = new Order();
      OrderType orderType = convertToOrderType(requestParts[2]);
      
      order.setId(requestParts[1]);
      order.setType(orderType);
      order.setSide(convertToOrderSide(requestParts[7]));
      order.setSymbol(requestParts[5]);
      order.setQuantity(Integer.parseInt(requestParts[6]));
      
      double price = 0;
      // Price is read only for LIMIT and STOPLIMIT orders, and the stop price only for STOP and
      // STOPLIMIT. The unused fields are set to 0, so they may hold any text.
      if (order.getType() == OrderType.LIMIT || orderType == OrderType.STOPLIMIT) {
         price = Convert.toDouble(requestParts[3]);
      }
      order.setPrice(price);
      
      double stopPrice = 0;
      if (orderType == OrderType.STOP || orderType == OrderType.STOPLIMIT) {
         stopPrice = Convert.toDouble(requestParts[4]);
      }
      order.setStopPrice(stopPrice);
      
      long goodTillTime = 0;
      // Every type other than MARKET must carry a parseable good-till time in field 8.
      if (orderType != OrderType.MARKET) {
         goodTillTime = Long.parseLong(requestParts[8]);
      }
      order.setGoodTillTime(goodTillTime);
      
      _strategy.submitOrder(order);
   }
   
   /**
    * Checks no field count. Each order is logged, then the reply is "Orders;" followed by the rows
    * built in addOrdersToResult.
    */
   private void processGetOrdersRequest(String[] requestParts) throws Exception
   {
      List<IOrder> orders = _strategy.getOrders();
      logDebug("Begin GetOrders");
      
      for(IOrder order : orders) {
         logDebug(order.toString() + " (id: " + order.getId() + ", label: " + order.getLabel() + ")");
      }
      
      StringBuilder sb = new StringBuilder("Orders;");
      
      addOrdersToResult(orders, sb);
      logDebug(sb.toString());
      logDebug("End GetOrders");
      writeToSocket(sb.toString());        
   }
   
   /**
    * Replies with one Account frame built from the strategy's current account, which may be null.
    */
   private void processGetAccountRequest(String[] requestParts) throws Exception
   {
      if (requestParts.length != 1)  {
         throw new Exception("Invalid number of parameters for get account request.");
      }
      
      IAccount account = _strategy.getAccount();
      String res = serializeAccount(account);
      
      writeToSocket(res);
   }

   /**
    * Called from the timer thread, not the request loop. An exception here is logged by the timer
    * task and the next run is still attempted.
    */
   private void processAccountUpdate() throws Exception
   {
      IAccount account = this._strategy.getAccount();
      String res = serializeAccountUpdate(account);
      
      writeToSocket(res);
   }
   
   /**
    * Registers the order listener if needed before cancelling, so an OrderCancelRejected or
    * OrderChange for the cancel can reach this client.
    */
   private void processCancelOrder(String[] requestParts) throws Exception
   {
      if (requestParts.length != 2)  {
         throw new Exception("Invalid number of parameters for cancel order request.");
      }
      
      if (!_isSubscribedToOrders) {
         _isSubscribedToOrders = true;
         _strategy.addOrderListener(this);
      }
      
      _strategy.cancelOrder(requestParts[1]);
   }
   
   /**
    * Replies with the strategy's pip value for the symbol in field 1, as a bare number frame with
    * no prefix.
    */
   private void processGetPipValueRequest(String[] requestParts) throws Exception
   {
      if (requestParts.length != 2)  {
         throw new Exception("Invalid number of parameters for get pip value request.");
      }
      
      double pipValue = _strategy.getPipValue(requestParts[1]);
      writeToSocket(Convert.toString(pipValue));
   }
   
   /**
    * Uses the same order list as GetOrders but keeps only entries whose id equals their label,
    * which addPositionsToResult writes after "Positions;".
    */
   private void processGetPositionsRequest(String[] requestParts) throws Exception
   {
      if (requestParts.length != 1)  {
         throw new Exception("Invalid number of parameters for get positions request.");
      }
      List<IOrder> orders = _strategy.getOrders();
      logDebug("Begin GetPositions");
      for(IOrder order : orders) {
         logDebug(order.toString() + " (id: " + order.getId() + ", label: " + order.getLabel() + ")");
      }
      String resHeading = "Positions;";
      StringBuilder sb = new StringBuilder(resHeading);
      
      addPositionsToResult(orders, sb);
      logDebug(sb.toString());
      writeToSocket(sb.toString());
   }
   
   /**
    * Adds this handler to the connector once. The flag also guards onReconnecting and onConnected,
    * because disconnect removes the listener without checking.
    */
   private void processSubscribeConnectionStatus(String[] requestParts) throws Exception
   {
      if (!_isSubscribedToConnectionStatus) {
         _isSubscribedToConnectionStatus = true;
         _connector.addConnectionStatusListener(this);
      }
   }

   /**
    * Matches the four type names, ignoring case. Any other name throws, and processRequest turns
    * that into an Error reply.
    */
   private OrderType convertToOrderType(String orderType) throws Exception
   {
      if (orderType.equalsIgnoreCase("Market")) {
         return OrderType.MARKET;
      } else if (orderType.equalsIgnoreCase("Limit")) {
         return OrderType.LIMIT;
      } else if (orderType.equalsIgnoreCase("Stop")) {
         return OrderType.STOP;
      } else if (orderType.equalsIgnoreCase("StopLimit")) {
         return OrderType.STOPLIMIT;
      } else {
         throw new Exception("Unknown order type: " + orderType);
      }
   }
   
   private OrderSide convertToOrderSide(String orderSide) throws Exception
   {
      if (orderSide.equalsIgnoreCase("Buy")) {
         return OrderSide.BUY;
      } else if (orderSide.equalsIgnoreCase("Sell")) {
         return OrderSide.SELL;
      } else {
         throw new Exception("Unknown order side: " + orderSide);
      }
   }
   
   /**
    * Builds "Tick;time;instrument;ask;askVolume;bid;bidVolume;" with a trailing separator. Both
    * volumes go through Convert.toVolume and are then narrowed to int.
    */
   private String serializeTick(Instrument instrument, ITick tick)
   {
      StringBuilder sb = new StringBuilder();
      sb.append("Tick;");
      sb.append(tick.getTime());
      sb.append(";");
      sb.append(instrument.toString());
      sb.append(";");
      sb.append(Convert.toString(tick.getAsk()));
      sb.append(";");
      sb.append((int)Convert.toVolume(tick.getAskVolume()));
      sb.append(";");
      sb.append(Convert.toString(tick.getBid()));
      sb.append(";");
      sb.append((int)Convert.toVolume(tick.getBidVolume()));
      sb.append(";");
      return sb.toString();
   }
   
   /**
    * Writes id, user name, currency, balance and equity. A null account gives "Account;;;;".
    */
   private String serializeAccount(IAccount account)
   {
      StringBuilder sb = new StringBuilder("Account;");
      if (account != null) {
         sb.append(account.getAccountId());
         sb.append(";");
         sb.append(account.getUserName());
         sb.append(";");
         sb.append(account.getAccountCurrency().toString());
         sb.append(";");
         sb.append(Convert.toString(account.getBalance()));
         sb.append(";");
         sb.append(Convert.toString(account.getEquity()));
      } else {
         // Stands in for the empty fields when there is no account.
         sb.append(";;;");
      }
      return sb.toString();
   }
   
   /**
    * Writes id, balance, equity, used margin and equity minus used margin. For example, equity
    * 1000 and used margin 250 give 750 in the last field. A null account gives "AccountUpdate;;;".
    */
   private String serializeAccountUpdate(IAccount account) {
      StringBuilder sb = new StringBuilder("AccountUpdate;");
      if (account != null) {
         sb.append(account.getAccountId());
         sb.append(";");
         sb.append(Convert.toString(account.getBalance()));
         sb.append(";");
         sb.append(Convert.toString(account.getEquity()));
         sb.append(";");
         sb.append(Convert.toString(account.getUsedMargin()));
         sb.append(";");
         sb.append(Convert.toString(account.getEquity() - account.getUsedMargin()));
      } else {
         sb.append(";;");
      }
      return sb.toString();
   }
   
   /**
    * Each OrderChange frame carries id, label, instrument, command, requested and filled volumes,
    * open price, state, state time, good-till time, commission and message.
    */
   private String serializeOrderChange(IOrder order, double commission, String orderMessage) throws Exception
   {
      IOrder.State state = order.getState();
      // Filled amount is the order amount only once the order is FILLED or CLOSED; in every other
      // state it is reported as 0.
      double filledAmount = state == IOrder.State.FILLED || state == IOrder.State.CLOSED ? order.getAmount() : 0;
      StringBuilder sb = new StringBuilder("OrderChange;");
      sb.append(order.getId());
      sb.append(";");
      sb.append(order.getLabel());
      sb.append(";");
      sb.append(order.getInstrument());
      sb.append(";");
      sb.append(order.getOrderCommand().toString());
      sb.append(";");
      sb.append((int)Convert.toVolume(order.getRequestedAmount()));
      sb.append(";");
      sb.append((int)Convert.toVolume(filledAmount));
      sb.append(";");
      sb.append(Convert.toString(order.getOpenPrice()));
      sb.append(";");
      sb.append(state.toString());
      sb.append(";");
      // The state time is the fill time for FILLED, the close time for CLOSED and 0 in any other
      // state.
      switch (order.getState()) {
         case FILLED:
            sb.append(order.getFillTime());
            sb.append(";");
            break;
         case CLOSED:
            sb.append(order.getCloseTime());
            sb.append(";");
            break;
         default:
            sb.append("0;");
            break;
      }
      sb.append(order.getGoodTillTime());
      sb.append(";");
      sb.append(Convert.toString(commission));
      sb.append(";");
      // Semicolons in the text are replaced so the client's split on ';' still finds the right
      // fields. A null message throws here and is logged by onOrderChanged.
      sb.append(orderMessage.replace(";", "{semicolon}"));
      return sb.toString();
   }
   
   /**
    * Writes label, instrument, volume, open price, fill time, a 1 or 0 long flag, and the change
    * in commission.
    */
   private String serializePositionChange(IOrder order, double commissionChange) {
      StringBuilder sb = new StringBuilder("PositionChange;");
      sb.append(order.getLabel());
      sb.append(";");
      sb.append(order.getInstrument());
      sb.append(";");
      sb.append((int)Convert.toVolume(order.getAmount()));
      sb.append(";");
      sb.append(Convert.toString(order.getOpenPrice()));
      sb.append(";");
      sb.append(order.getFillTime());
      sb.append(";");
      sb.append(order.isLong() ? '1' : '0');
      sb.append(";");
      sb.append(Convert.toString(commissionChange));
      return sb.toString();
   }
   
   /**
    * Runs on the history loader's callback. Any failure in formatting or writing is logged and
    * reported to the client as an Error frame.
    */
   private void sendBars(BarsCollector barsCollector, GetQuotesMethod getQuotesMethod)  {
      try {
         writeToSocket(addBarsToResult(barsCollector.getAskBars(), barsCollector.getBidBars(), getQuotesMethod));      
      } catch (Throwable ex)  {
         logException("Send bars failed", ex);
         sendExceptionToSocketSafe(ex);
      }
   }

   
   /**
    * Returns newline-separated "time;open;high;low;close;volume" lines, or an empty string when a
    * needed list is null. Only the lists the quotes method needs are checked, so bids may be null
    * for ASK.
    */
   private String addBarsToResult(List<Bar> askBars, List<Bar> bidBars, GetQuotesMethod getQuotesMethod) throws Throwable {
      
      boolean useAsk = getQuotesMethod != GetQuotesMethod.BID;
      boolean useBid = getQuotesMethod != GetQuotesMethod.ASK;
      
      if (useAsk && askBars == null) {
         return "";
      }
      if (useBid && bidBars == null) {
         return "";
      }
      // For a single side, the other list variable points at the same list, so the merge loop
      // below can walk both indexes without a null check.
      int linesCount;
      if (getQuotesMethod == GetQuotesMethod.ASK) {
         bidBars = askBars;
         linesCount = askBars.size();
      } else if (getQuotesMethod == GetQuotesMethod.BID) {
         askBars = bidBars;
         linesCount = bidBars.size();
      } else {
         linesCount = askBars.size() + bidBars.size();
      }

      Bar aData, bData;
      int i = 0, j = 0, k = 0;
      long compare;
      long time;
      double open, high, low, close;
      int roughLineWidth = 80;
      long volume;
      StringBuilder res = new StringBuilder(linesCount * roughLineWidth);

      // merge ask and bid bars by time; only matching times are written
      while (i < askBars.size() && j < bidBars.size()) {
         aData = useAsk ? askBars.get(i) : null;
         bData = useBid ? bidBars.get(j) : null;

         // With only one side in use the comparison is forced to 0, so every bar of that side is
         // written.
         compare = (useAsk && useBid) ? aData.getTime() - bData.getTime() : 0;
         if (compare == 0) {
            switch (getQuotesMethod) {
            case ASK:
               time = aData.getTime();
               open = aData.getOpen();
               high = aData.getHigh();
               low = aData.getLow();
               close = aData.getClose();
               volume = aData.getVolume();
               break;
            case BID:
               time = bData.getTime();
               open = bData.getOpen();
               high = bData.getHigh();
               low = bData.getLow();
               close = bData.getClose();
               volume = bData.getVolume();
               break;
            default:
               // For any method other than ASK or BID, each price is the ask and bid mean. Volume
               // is a long, so its mean is truncated; for example, 3 and 4 give 3.
               time = aData.getTime();
               open = (aData.getOpen() + bData.getOpen()) / 2;
               high = (aData.getHigh() + bData.getHigh()) / 2;
               low = (aData.getLow() + bData.getLow()) / 2;
               close = (aData.getClose() + bData.getClose()) / 2;
               volume = (aData.getVolume() + bData.getVolume()) / 2;
               break;
            }
            // k counts written lines so that a newline goes between lines but not before the first
            // one.
            if (k > 0)
               res.append("\n");
            res.append(time).append(";");
            res.append(open).append(";");
            res.append(high).append(";");
            res.append(low).append(";");
            res.append(close).append(";");
            res.append(volume);

            i++;
            j++;
            k++;
         } else if (compare < 0) {
            i++;
         } else {
            j++;
         }
      }
      return res.toString();
   }
   
   /**
    * Tick lines carry raw time, ask, ask volume, bid and bid volume with no "Tick;" prefix. They
    * are framed by sendResult, so a write failure disconnects instead of throwing.
    */
   private void sendTicksResult(List<Tick> ticks) throws Throwable
   {
      if (ticks == null || ticks.size() == 0) {
         sendResult(EndOfMessage);
         return;
      }
      
      StringBuilder res = new StringBuilder();
      int packetSize = 0;
      
      for (Tick tick : ticks) {
         res.append(tick.getTime());
         res.append(";");
         res.append(tick.getAsk());
         res.append(";");
         res.append(tick.getAskVolume());
         res.append(";");
         res.append(tick.getBid());
         res.append(";");
         res.append(tick.getBidVolume());
         res.append("\n");
         
         packetSize++;
         
         // A frame is flushed after every MessagesPerPacket lines, and the builder is cleared and
         // reused for the next one.
         if (packetSize >= MessagesPerPacket) {
            sendResult(res.toString());
            res.delete(0, res.length());
            packetSize = 0;
         }
      }
      
      // Sends the remaining lines, fewer than a full packet, before the end marker.
      if (res.length() > 0) {
         sendResult(res.toString());
      }      
      
      sendResult(EndOfMessage);
   }
   
   /**
    * Appends only entries whose id differs from their label, ignoring case. Each row is
    * pipe-separated and ends with a pipe, and rows are separated by newlines.
    */
   private void addOrdersToResult(List<IOrder> orders, StringBuilder res) 
   {
      int written = 0;
      for(int i = 0; i < orders.size(); i++) {
         IOrder order = orders.get(i);
         String id = order.getId();
         String label = order.getLabel();
         // A null label fails this test, so the entry is listed. A null id would throw here and
         // fail the whole GetOrders request.
         if (!id.equalsIgnoreCase(label)) {
            IOrder.State state = order.getState();
            long updateTime = 0;
            // The update time is the close time for CLOSED, the fill time for FILLED and 0 for any
            // other state.
            if (state == IOrder.State.CLOSED) {
               updateTime = order.getCloseTime();
            } else if (state == IOrder.State.FILLED) {
               updateTime = order.getFillTime();
            }
            double filledAmount = state == IOrder.State.FILLED || state == IOrder.State.CLOSED ? order.getAmount() : 0;
            if (written++ > 0) {
               res.append("\n");
            }
            
            res.append(id);
            res.append("|");
            res.append(label);
            res.append("|");
            res.append(order.getInstrument().toString());
            res.append("|");
            res.append(order.getCreationTime());
            res.append("|");
            res.append(order.getOrderCommand().toString());
            res.append("|");
            res.append(state.toString());
            res.append("|");
            res.append(order.getGoodTillTime());
            res.append("|");
            res.append(Convert.toVolume(order.getRequestedAmount()));
            res.append("|");
            res.append(Convert.toVolume(filledAmount));
            res.append("|");
            res.append(Convert.toString(order.getOpenPrice()));
            res.append("|");
            res.append(updateTime);
            res.append("|");
            res.append(Convert.toString(order.getCommissionInUSD()));
            res.append("|");
            res.append(Convert.toString(order.getStopLossPrice()));
            res.append("|");
         }
      }
   }
   
   /**
    * The counterpart of addOrdersToResult: it keeps entries whose non-null id equals their label
    * and writes instrument, volume, open price, fill time and a 1 or 0 long flag.
    */
   private void addPositionsToResult(List<IOrder> orders, StringBuilder res) 
   {
      int written = 0;
      for(int i = 0; i < orders.size(); i++) {
         IOrder order = orders.get(i);
         String id = order.getId();
         String label = order.getLabel();
         if (id != null && id.equalsIgnoreCase(label)) {
            if (written++ > 0) {
               res.append("\n");
            }
            res.append(order.getInstrument().toString());
            res.append("|");
            res.append(Convert.toVolume(order.getAmount()));
            res.append("|");
            res.append(Convert.toString(order.getOpenPrice()));
            res.append("|");
            res.append(order.getFillTime());
            res.append("|");
            res.append(order.isLong() ? '1' : '0');
         }
      }
   }
   
   /**
    * Builds "MarketDepth;instrument;price;size;side;row", where side is 1 for ask and 0 for bid.
    */
   private String serializeMarketDepth(final Instrument instrument, MarketDepthItem item, boolean isAsk) {
      StringBuilder res = new StringBuilder("MarketDepth;");
      res.append(instrument.toString());
      res.append(";");
      res.append(Convert.toString(item.getPrice()));
      res.append(";");
      res.append(Convert.toVolume(item.getSize()));
      res.append(";");
      res.append(isAsk ? '1' : '0');
      res.append(";");
      res.append(item.getRowNumber());
      return res.toString();
   }
   
   /**
    * Each frame is a 4-byte length followed by the ASCII bytes. Any thread may call this, and
    * failures are passed on to the caller.
    */
   private void writeToSocket(String message) throws Exception
   {
      // Characters that US-ASCII cannot encode are written as '?', so the byte count always equals
      // the character count.
      byte[] responseBytes = message.getBytes("US-ASCII");
      if (_outputStream == null) {
         _outputStream = _client.getOutputStream();
      }
      // 4-byte little-endian length prefix followed by the message
      synchronized (_outputStream) {
         // For example, a 300-byte message writes the bytes 44, 1, 0 and 0 before the message
         // itself.
         _outputStream.write((byte)responseBytes.length);
         _outputStream.write((byte)(responseBytes.length >> 8));
         _outputStream.write((byte)(responseBytes.length >> 16));
         _outputStream.write((byte)(responseBytes.length >> 24));
         _outputStream.write(responseBytes);
         _outputStream.flush();
      }
   }
   
   /**
    * Used by callbacks that have no caller to report to. A failed write closes the connection
    * through disconnect, which also stops further callbacks.
    */
   private void sendResult(String res)
   {      
      try {
         writeToSocket(res);
      } catch (Exception e) {
         disconnect();
      }
   }

   /**
    * Called on the strategy's thread for every subscribed instrument once the tick listener has
    * been added by Subscribe.
    */
   @Override
   public void onTick(final Instrument instrument, final ITick tick) {
      String res = serializeTick(instrument, tick);
      sendResult(res);
   }

   @Override
   public void onOrderSubmitRejected(String orderId, String reason) {
      try {
         String res = String.format("OrderSubmitRejected;%s;%s", orderId, reason);
         sendResult(res);
      } catch (Exception e) {
         logException("An exception has occurred in onOrderSubmitRejected.", e);
      }
   }
   
   @Override
   public void onOrderCancelRejected(String orderId, String reason) {
      try {
         String res = String.format("OrderCancelRejected;%s;%s", orderId, reason);
         sendResult(res);
      } catch (Exception e) {
         logException("An exception has occurred in onOrderCancelRejected.", e);
      }
   }
   
   @Override
   public void onOrderChanged(IOrder order, double commission, String orderMessage) {
      try {
         String res = serializeOrderChange(order, commission, orderMessage);
         sendResult(res);
      } catch (Exception e) {
         logException("An exception has occurred in onOrderChanged.", e);
      }
   }
   
   /**
    * Only positions whose underlying order is FILLED are sent. Changes in other states are
    * dropped.
    */
   @Override
   public void onPositionChanged(IOrder underlyingOrder, double commissionChange) {
      try {
         if (underlyingOrder.getState() == IOrder.State.FILLED) {
            String res = serializePositionChange(underlyingOrder, commissionChange);
            sendResult(res);
         }
      } catch (Exception e) {
         logException("An exception has occurred in onOrderChanged.", e);
      }
   }

   @Override
   public void onMarketDepth(final Instrument instrument, boolean isAsk, MarketDepthItem item) {
      String res = serializeMarketDepth(instrument, item, isAsk);
      sendResult(res);
   }

   /**
    * Datafeed messages are forwarded only after a Subscribe request has set the tick flag, even
    * when the message listener is registered.
    */
   @Override
   public void onDatafeedMessage(String message, IMessage.Type messageType) {
      if (_isSubscribedToTicks) {
         sendResult("DatafeedMessage;" + message);
      }
   }

   /**
    * Broker messages need the order flag, which SubscribeOrders or CancelOrder sets.
    */
   @Override
   public void onBrokerMessage(String message, IMessage.Type messageType) {
      if (_isSubscribedToOrders) {
         sendResult("BrokerMessage;" + message);
      }
   }

   /**
    * Both status callbacks write only after SubscribeConnectionStatus has registered this handler
    * with the connector.
    */
   @Override
   public void onReconnecting() {
      if (_isSubscribedToConnectionStatus) {
         sendResult("ConnectionStatus;Reconnecting");
      }
   }

   @Override
   public void onConnected() {
      if (_isSubscribedToConnectionStatus) {
         sendResult("ConnectionStatus;Connected");
      }
   }
}
