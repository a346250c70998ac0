/*
 * Describes the outcome of sending a message: a result code, a free-text reason, an optional
 * exception, a timestamp, and start and end send times from which a formatted sending duration is
 * derived.
 */
package com.dalralix.dds2.greed;

public interface ISendMessageResponse {

    /**
     * OK is the only code that isOk() implementations in this package treat as success;
     * CLIENT_IS_OFFLINE and NOT_AVAILABLE both mean the send did not succeed.
     */
    public static enum SendMessageResponseCode {OK, CLIENT_IS_OFFLINE, NOT_AVAILABLE};

    public SendMessageResponseCode getSendMessageResponseCode();

    public void setSendMessageResponseCode(SendMessageResponseCode sendMessageResponseCode);

    public String getReason();

    public void setReason(String reason);

    public void setTimestamp(Long timestamp);

    public Long getTimestamp();

    public Throwable getException();

    public void setException(Throwable e);

    public boolean isOk();

    public void setStartSendTime(Long value);

    public void setEndSendTime(Long value);

    public Long getStartSendTime();

    public Long getEndSendTime();

    /**
     * Message sending time in ms
     */
    public String getSendingTime();

    public String toString();
}
