/*
 * Measures how long supported market orders take from send to fill. onSend checks the request with
 * the subclass's supportsOnSend, registers it with a shared ResponseMonitor, attaches a listener
 * holding a new OrderExecution and starts that execution's stopwatch. onReceived passes supported
 * responses to the same monitor, and the listener's requestComplete then runs with the future's
 * final state. On STATE_OK it stops the watch, reads the id through getOrderId and posts a timing
 * message; any other state only logs a warning.
 */
package com.dalralix.dds2.greed.agent.statistics;

import com.dalralix.dds2.greed.remotelog.AlsMessageBean;
import com.dalralix.dds2.greed.remotelog.AlsMessageFactory;
import com.dalralix.dds2.greed.util.NotificationUtilsProvider;
import com.dalralix.dds2.greed.util.ObjectUtils;
import com.dalralix.dds3.transport.msg.ord.OrderMessage;
import com.dalralix.dds3.transport.msg.types.OrderState;
import com.dalralix.dds4.transport.msg.system.ProtocolMessage;
import com.dalralix.dds4.transport.synch.ResponseFuture;
import com.dalralix.dds4.transport.synch.ResponseFutureListener;
import com.dalralix.dds4.transport.synch.ResponseMonitor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractOrderExecutionStatistics<Req extends ProtocolMessage, Res extends ProtocolMessage>
        implements IOrderExecutionStatistics<Req, Res> {

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractOrderExecutionStatistics.class);
    /**
     * One monitor per statistics instance, shared by onSend and onReceived so that responses meet
     * the futures of their requests; it is built with a null argument.
     */
    private ResponseMonitor<Req, Res> monitor = new ResponseMonitor<Req, Res>(null);

    @Override
    public void onSend(Req request, long uiDelay, boolean manual) {
        if(supportsOnSend(request)) {
            ResponseFuture<Req, Res> future = monitor.monitor(request);
            OrderExecution orderExecution = new OrderExecution(request.getRequestId());
            orderExecution.setUiDelay(uiDelay);
            orderExecution.setManual(manual);
            OrderGroupMessageResponseListener responseListener = new OrderGroupMessageResponseListener(orderExecution);
            future.setListener(responseListener);
            // Started last, so the server delay counts from this point until requestComplete stops
            // it.
            orderExecution.startWatch();
        }
    }

    @Override
    public void onReceived(Res response) {
        if(supportsOnReceived(response)) {
            monitor.responseReceived(response);
        }
    }

    protected abstract String getOrderId(Res response);

    /**
     * True only for a non-null order in the given state that is not a place-offer and has no stop
     * direction; the states are compared through ObjectUtils.isEqual.
     */
    protected boolean supports(OrderMessage order, OrderState orderState) {
        boolean supports = false;
        if(order != null) {
            //support only order to open, not to cancel and close, 
            //support market orders only
            if (ObjectUtils.isEqual(order.getState(), orderState) && !order.isPlaceOffer() && order.getStopDirection() == null) {
                supports = true;
            }
        }
        return supports;
    }

    protected class OrderGroupMessageResponseListener implements ResponseFutureListener {

        private final OrderExecution orderExecution;

        public OrderGroupMessageResponseListener(OrderExecution orderExecution) {
            this.orderExecution = orderExecution;
        }

        @Override
        public void requestComplete(ResponseFuture future) {
            // Any other state, such as a timeout, takes the warning branch and posts nothing.
            if(ResponseFuture.ResponseFutureState.STATE_OK.equals(future.getState())) {
                @SuppressWarnings("unchecked")
                String orderGroupId = getOrderId((Res) future.getResponse());
                orderExecution.setId(orderGroupId);
                orderExecution.stopWatch();
                //print measured time
                long uiDelay = orderExecution.getUiDelay();
                // Total is the stopwatch time plus the UI delay when that is positive: 120 ms
                // server and 30 ms UI give 150, while a UI delay of -1 gives 120.
                long totalDelay = orderExecution.getTotalDelay();
                AlsMessageBean bean = null;
                if(orderExecution.isManual()) {
                    // The manual bean carries both total and UI delay; the log line also shows the
                    // server delay.
                    bean = AlsMessageFactory.createMarketOrderManuallyExecutionTimeBean(orderGroupId, totalDelay, uiDelay);
                    LOGGER.debug(String.format("Market order %s sent manually and executed in %d ms. UI delay %d ms. Server delay %d ms.",
                            orderExecution.getId(), orderExecution.getTotalDelay(), orderExecution.getUiDelay(), orderExecution.getServerDelay()));
                } else {
                    // The automatic bean carries only the total, and its own message is what gets
                    // logged.
                    bean = AlsMessageFactory.createMarketOrderAutomaticallyExecutionTimeBean(orderGroupId, totalDelay);
                    LOGGER.debug(bean.getMessage());
                }
                NotificationUtilsProvider.getNotificationUtils().postMessage(bean);
            } else {
                String type = orderExecution.isManual() ? "Manual" : "Automatic";
                //set warning
                LOGGER.warn(String.format("Market Order statistics: %s request to server is timed out. State: %s. Request: %s", type, future.getState(), future.getRequestMessage()));
            }
        }
    }
}
