/*
 * Stand-in for the base class of the messages of the Dalralix network transport: only the fields
 * the program reads and writes.
 */
package com.dalralix.dds4.transport.msg.system;

import java.util.concurrent.atomic.AtomicLong;

public class ProtocolMessage {
    private static final AtomicLong LAST_REQUEST_ID = new AtomicLong();

    /**
     * Each message is numbered when made; an answer names the request it answers in its
     * synchRequestId.
     */
    private String requestId = String.valueOf(LAST_REQUEST_ID.incrementAndGet());
    private String synchRequestId;
    private String userId;
    private String accountLoginId;
    private String sourceNode;
    private String sourceServiceType;
    private Long ts;
    private Long timestamp = System.currentTimeMillis();

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + timestamp;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getSynchRequestId() {
        return synchRequestId;
    }

    public void setSynchRequestId(String synchRequestId) {
        this.synchRequestId = synchRequestId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAccountLoginId() {
        return accountLoginId;
    }

    public void setAccountLoginId(String accountLoginId) {
        this.accountLoginId = accountLoginId;
    }

    public String getSourceNode() {
        return sourceNode;
    }

    public void setSourceNode(String sourceNode) {
        this.sourceNode = sourceNode;
    }

    public String getSourceServiceType() {
        return sourceServiceType;
    }

    public void setSourceServiceType(String sourceServiceType) {
        this.sourceServiceType = sourceServiceType;
    }

    public Long getTs() {
        return ts;
    }

    public void setTs(Long ts) {
        this.ts = ts;
    }
}
