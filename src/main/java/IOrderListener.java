/*
 * Event listener for order events: rejected submits and cancels reported by order label and
 * message, plus order fill and position changes carrying the previous amount.
 */
import com.dalralix.api.IOrder;

import java.util.EventListener;

interface IOrderListener extends EventListener
{
        void onOrderSubmitRejected(String orderLabel, String message);

        void onOrderCancelRejected(String orderLabel, String message);

        void onOrderChanged(IOrder order, double oldOrderFillAmount, String instrumentSymbol);

        void onPositionChanged(IOrder order, double oldPositionAmount);
}
