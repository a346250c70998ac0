/*
 * Fluent builder for SendMessageResponse, plus static shortcuts for common responses. Each setter
 * stores a value and returns the same builder, so calls can be chained before build(). The
 * defaults match SendMessageResponse: NOT_AVAILABLE and "n/a".
 */
package com.dalralix.dds2.greed;

import com.dalralix.dds2.greed.ISendMessageResponse.SendMessageResponseCode;

public class SendMessageResponseBuilder  {
    private SendMessageResponseCode sendMessageResponseCode = SendMessageResponseCode.NOT_AVAILABLE;
    private String reason = "n/a";
    private Throwable exception;
    private Long timestamp;
    private Long startSendTime;
    private Long endSendTime;

    public SendMessageResponseBuilder() {
    }

    public SendMessageResponseBuilder setSendMessageResponseCode(SendMessageResponseCode sendMessageResponseCode) {
        this.sendMessageResponseCode = sendMessageResponseCode;
        return this;
    }


    public SendMessageResponseBuilder setReason(String reason) {
        this.reason = reason;
        return this;
    }

    public SendMessageResponseBuilder setException(Throwable exception) {
        this.exception = exception;
        return this;
    }

    public SendMessageResponseBuilder setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public SendMessageResponseBuilder setStartSendTime(Long startSendTime) {
        this.startSendTime = startSendTime;
        return this;
    }

    public SendMessageResponseBuilder setEndSendTime(Long endSendTime) {
        this.endSendTime = endSendTime;
        return this;
    }

    /**
     * Each call creates a new response from the builder's current values, so one builder can
     * produce several responses.
     */
    public ISendMessageResponse build() {
        SendMessageResponse sendMessageResponse = new SendMessageResponse(this.sendMessageResponseCode, this.reason , this.exception, this.timestamp, this.startSendTime, this.endSendTime);
        return sendMessageResponse;
    }


    /**
     * Returns an OK response with reason "n/a" and null exception and times.
     */
    public static ISendMessageResponse createOKResponseMessage () {
        SendMessageResponse sendMessageResponse = new SendMessageResponse(SendMessageResponseCode.OK);
        return sendMessageResponse;
    }

    public static ISendMessageResponse createEmptyResponseMessage () {
        SendMessageResponse sendMessageResponse = new SendMessageResponse(SendMessageResponseCode.NOT_AVAILABLE);
        return sendMessageResponse;
    }

    /**
     * The code is never set here, so the result keeps NOT_AVAILABLE and isOk() is false; only the
     * reason differs from the empty response.
     */
    public static ISendMessageResponse createErrorResponseMessage (String reason ) {
        SendMessageResponseBuilder builder = new SendMessageResponseBuilder();
        builder.setReason(reason);
        ISendMessageResponse sendMessageResponse = builder.build();
        return sendMessageResponse;
    }

}
