/*
 * Mutable result holder for one message send, storing a code, reason, exception, timestamp and
 * start/end times. It is created directly or through SendMessageResponseBuilder, and it can
 * classify a failure into a code. Callers set the start and end times, and getSendingTime turns
 * their difference into a millisecond string. A fresh instance defaults to NOT_AVAILABLE with
 * reason "n/a", so it is not OK until the code is set to OK.
 */
package com.dalralix.dds2.greed;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.ConnectException;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SendMessageResponse implements ISendMessageResponse {

    private static final Logger LOGGER = LoggerFactory.getLogger(SendMessageResponse.class);

    /**
     * The default is a failure code, so a response built without an explicit code reports isOk()
     * as false.
     */
    private SendMessageResponseCode sendMessageResponseCode = SendMessageResponseCode.NOT_AVAILABLE;
    private String reason = "n/a";
    private Throwable exception;
    private Long timestamp;
    private Long startSendTime;
    private Long endSendTime;

    /**
     * Only the code is set here, so reason stays "n/a" and the exception and all three times stay
     * null.
     */
    public SendMessageResponse(SendMessageResponseCode sendMessageResponseCode) {
        this.sendMessageResponseCode = sendMessageResponseCode;
    }

    public SendMessageResponse(SendMessageResponseCode sendMessageResponseCode,
        String reason, Throwable exception, Long timestamp, Long startSendTime, Long endSendTime) {
        this.sendMessageResponseCode = sendMessageResponseCode;
        this.reason = reason;
        this.exception = exception;
        this.timestamp = timestamp;
        this.startSendTime = startSendTime;
        this.endSendTime = endSendTime;
    }

    /**
     * Only an ExecutionException whose direct cause is a ConnectException maps to
     * CLIENT_IS_OFFLINE. Every other throwable, including null (instanceof is false) and a
     * ConnectException not wrapped in an ExecutionException, yields NOT_AVAILABLE.
     */
    public static SendMessageResponseCode detectResponeCode(Throwable e) {
        SendMessageResponseCode sendMessageResponseCode = SendMessageResponseCode.NOT_AVAILABLE;
        try {
            if (e instanceof ExecutionException) {
                ExecutionException executionException = (ExecutionException) e;
                Throwable cause = executionException.getCause();
                if (cause instanceof ConnectException) {
                    sendMessageResponseCode = SendMessageResponseCode.CLIENT_IS_OFFLINE;
                }

            }
        } catch (Throwable t) {
            LOGGER.error(t.getMessage(), t);
        }
        return sendMessageResponseCode;
    }

    @Override
    public boolean isOk() {
        return this.sendMessageResponseCode == SendMessageResponseCode.OK;
    }

    @Override
    public SendMessageResponseCode getSendMessageResponseCode() {
        return sendMessageResponseCode;
    }

    @Override
    public void setSendMessageResponseCode(SendMessageResponseCode sendMessageResponseCode) {
        this.sendMessageResponseCode = sendMessageResponseCode;
    }

    @Override
    public String getReason() {
        return reason;
    }

    @Override
    public void setReason(String reason) {
        this.reason = reason;
    }

    @Override
    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public Long getTimestamp() {
        return timestamp;
    }

    @Override
    public Throwable getException() {
        return exception;
    }

    @Override
    public void setException(Throwable e) {
        exception = e;
    }

    @Override
    public void setStartSendTime(Long startSendTime) {
        this.startSendTime = startSendTime;
    }

    @Override
    public void setEndSendTime(Long endSendTime) {
        this.endSendTime = endSendTime;
    }

    @Override
    public Long getStartSendTime() {
        return startSendTime;
    }

    @Override
    public Long getEndSendTime() {
        return endSendTime;
    }

    @Override
    public String getSendingTime() {
        String sendingTimeAsString = "n/a";
        if (startSendTime != null && endSendTime != null) {
            // Both times must be non-null, otherwise "n/a" is returned; the difference is treated
            // as nanoseconds.
            Long sendingTime = endSendTime - startSendTime;
            BigDecimal tempSendingTime = BigDecimal.valueOf(sendingTime);
            // The result is divided by one million and rounded to whole milliseconds with banker's
            // rounding: 2,500,000 gives 2.5, which rounds to 2 and prints "2ms", while 3,500,000
            // prints "4ms". A negative difference yields a negative value.
            tempSendingTime = tempSendingTime.divide(BigDecimal.valueOf(1000000), 0, RoundingMode.HALF_EVEN);
            sendingTimeAsString = tempSendingTime.toPlainString() + "ms" ;
        }
        return sendingTimeAsString;
    }


    @Override
    public String toString() {
        // Only the code and the reason are printed; the exception, timestamp and times are left
        // out.
        StringBuffer buf = new StringBuffer(128);
        buf.append("sendMessageResponseCode=").append(this.sendMessageResponseCode).append(", ").
            append("reason=").append(this.reason);
        return buf.toString();
    }
}
