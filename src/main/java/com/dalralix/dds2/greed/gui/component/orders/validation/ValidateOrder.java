package com.dalralix.dds2.greed.gui.component.orders.validation;

import com.dalralix.dds3.transport.msg.ord.OrderGroupMessage;
import com.dalralix.dds3.transport.msg.ord.OrderMessageExt;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Checks an order group before it is sent: the opening order's amount, in units, must be at least
 * the minimum of 1,000 and at most 100 millions, and it must have a price.
 */
public class ValidateOrder {
    public static final BigDecimal MIN_AMOUNT = BigDecimal.valueOf(1000);
    public static final BigDecimal MAX_AMOUNT = BigDecimal.valueOf(100000000);

    /**
     * The class holds no instance state, so one shared instance serves every caller.
     */
    private static final ValidateOrder INSTANCE = new ValidateOrder();

    public static ValidateOrder getInstance() {
        return INSTANCE;
    }

    public OrderValidationBean validateMarketOrder(OrderGroupMessage orderGroup) {
        // Messages accumulate, so one order can report both an amount problem and a missing price.
        OrderValidationBean result = new OrderValidationBean();
        // Only the first order is validated. Any later orders in the group are not checked.
        OrderMessageExt opening = orderGroup.getOrders().isEmpty() ? null : orderGroup.getOrders().get(0);
        if (opening == null) {
            result.messages.add("The order group has no opening order");
            return result;
        }
        BigDecimal amount = opening.getAmount();
        // Both bounds are inclusive: 1000 and 100000000 pass, while 999 fails. A null amount is
        // reported as below the minimum and printed as null.
        if (amount == null || amount.compareTo(MIN_AMOUNT) < 0) {
            result.messages.add("The amount " + amount + " is below the minimum of " + MIN_AMOUNT);
        } else if (amount.compareTo(MAX_AMOUNT) > 0) {
            result.messages.add("The amount " + amount + " is above the maximum of " + MAX_AMOUNT);
        }
        if (opening.getPriceClient() == null) {
            result.messages.add("The order has no price");
        }
        return result;
    }

    /**
     * What the validation found; valid when it found nothing.
     */
    public static class OrderValidationBean {
        private final List<String> messages = new ArrayList<>();

        public List<String> getMessages() {
            return messages;
        }

        public boolean isValid() {
            return messages.isEmpty();
        }
    }
}
