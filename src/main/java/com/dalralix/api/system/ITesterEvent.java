package com.dalralix.api.system;

/**
 * An event of a test run that its report lists.
 */
public interface ITesterEvent {

    /**
     * Any switch over these kinds needs a case for each value added here.
     */
    enum EventType {
        ORDER_SUBMITTED, ORDER_FILLED, ORDER_CLOSED, ORDER_CANCELED, EXCEPTION, CANCELED_BY_USER
    }

    EventType getType();

    long getTime();

    String getText();
}
