/*
 * Carries a withdrawal notice as a platform message of type WITHDRAWAL. It adds a client id, an
 * amount and a scheduled flag, which are set once in the constructor and read back through
 * getters.
 */
package com.dalralix.api.impl.connect;

import com.dalralix.api.IMessage;
import com.dalralix.api.IWithdrawalMessage;

public class WithdrawalMessageImpl  extends PlatformMessageImpl implements IWithdrawalMessage {
    private static final String FORMAT = "Withdrawal Message: [%s]";
    private String clientId;
    private double amount;
    private boolean scheduled;

    public WithdrawalMessageImpl(String clientId, double amount, boolean scheduled, String content, long creationTime) {
        super(content,null, IMessage.Type.WITHDRAWAL,creationTime);
        this.clientId = clientId;
        this.scheduled = scheduled;
        this.amount = amount;
    }

    public String getClientId() {
        return clientId;
    }

    public double amount() {
        return amount;
    }

    public boolean isScheduled() {
        return scheduled;
    }

    @Override
    public String toString() {
        // Only the message content goes into the text, so the client id, amount and scheduled flag
        // do not appear in the string form.
        return String.format(FORMAT, getContent());
    }
}
