package com.dalralix.api;

/**
 * A message from the servers to the strategy: an order event, a notification or a status change.
 */
public interface IMessage {

    /**
     * Order events come in OK and REJECTED pairs, but merges have only ORDERS_MERGE_REJECTED.
     */
    enum Type {
        ORDER_SUBMIT_OK,
        ORDER_SUBMIT_REJECTED,
        ORDER_FILL_OK,
        ORDER_FILL_REJECTED,
        ORDER_CLOSE_OK,
        ORDER_CLOSE_REJECTED,
        ORDER_CHANGED_OK,
        ORDER_CHANGED_REJECTED,
        ORDERS_MERGE_REJECTED,
        NOTIFICATION,
        CONNECTION_STATUS,
        MAIL,
        /**
         * Messages about withdrawals are also typed by IWithdrawalMessage.
         */
        WITHDRAWAL
    }

    Type getType();

    String getContent();

    /**
     * The order the message is about, or null.
     */
    IOrder getOrder();
}
