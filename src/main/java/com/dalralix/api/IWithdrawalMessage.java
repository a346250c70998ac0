package com.dalralix.api;

/**
 * A message about a withdrawal from the account.
 */
public interface IWithdrawalMessage extends IMessage {
    String getClientId();

    double amount();

    boolean isScheduled();
}
