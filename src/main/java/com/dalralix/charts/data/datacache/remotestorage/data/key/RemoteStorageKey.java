/*
 * A serializable record of one access key to a stored file. It holds the key's identity and times,
 * the hash others attach by, its type, status, execution platform and place, distribution and
 * price, a validity window, and session and usage counts. Every field is a plain getter and setter
 * pair with no checks. The owner link to the file header is transient, so it is null after
 * deserialization until setOwner is called.
 */
package com.dalralix.charts.data.datacache.remotestorage.data.key;

import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFileHeader;

import java.io.Serializable;

/**
 * A permission to use a stored file: who may run it (type, platform, place), for how long and
 * how often; others attach the file by the key's hash.
 */
public class RemoteStorageKey implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Boxed, so unlike created and lastModified it can be null.
     */
    private Long id;
    private String name;
    private String description;
    private long created;
    private long lastModified;
    private String hash;
    private RemoteStorageKeyType type;
    private RemoteStorageKeyStatus status;
    private RemoteStorageKeyExecutionPlatform executionPlatform;
    private RemoteStorageKeyExecutionPlace executionPlace;
    private RemoteStorageKeyDistributionType distributionType;
    /**
     * Price and currency are separate fields; nothing here ties one to the other or checks that
     * both are set.
     */
    private Double price;
    private String currency;
    private String statusComment;
    private Long statusChangeDate;
    /**
     * from and to bound the key's validity window and are null when unset; nothing here checks
     * that from lies before to.
     */
    private Long from;
    private Long to;
    /**
     * The counts are boxed, so null is distinct from zero, and the getters return it as is.
     */
    private Long sessionCount;
    private Long usageCount;
    /**
     * Transient like AbstractRemoteFile's parent link; a header's keys list and this back link are
     * each set separately.
     */
    private transient RemoteFileHeader owner;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public RemoteStorageKeyType getType() {
        return type;
    }

    public void setType(RemoteStorageKeyType type) {
        this.type = type;
    }

    public RemoteStorageKeyStatus getStatus() {
        return status;
    }

    public void setStatus(RemoteStorageKeyStatus status) {
        this.status = status;
    }

    public RemoteStorageKeyExecutionPlatform getExecutionPlatform() {
        return executionPlatform;
    }

    public void setExecutionPlatform(RemoteStorageKeyExecutionPlatform executionPlatform) {
        this.executionPlatform = executionPlatform;
    }

    public RemoteStorageKeyExecutionPlace getExecutionPlace() {
        return executionPlace;
    }

    public void setExecutionPlace(RemoteStorageKeyExecutionPlace executionPlace) {
        this.executionPlace = executionPlace;
    }

    public RemoteStorageKeyDistributionType getDistributionType() {
        return distributionType;
    }

    public void setDistributionType(RemoteStorageKeyDistributionType distributionType) {
        this.distributionType = distributionType;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getStatusComment() {
        return statusComment;
    }

    public void setStatusComment(String statusComment) {
        this.statusComment = statusComment;
    }

    public Long getStatusChangeDate() {
        return statusChangeDate;
    }

    public void setStatusChangeDate(Long statusChangeDate) {
        this.statusChangeDate = statusChangeDate;
    }

    /**
     * Returns a Long; unboxing it into a long throws when the value is null.
     */
    public Long getFrom() {
        return from;
    }

    public void setFrom(Long from) {
        this.from = from;
    }

    public Long getTo() {
        return to;
    }

    public void setTo(Long to) {
        this.to = to;
    }

    public Long getSessionCount() {
        return sessionCount;
    }

    public void setSessionCount(Long sessionCount) {
        this.sessionCount = sessionCount;
    }

    public Long getUsageCount() {
        return usageCount;
    }

    public void setUsageCount(Long usageCount) {
        this.usageCount = usageCount;
    }

    public RemoteFileHeader getOwner() {
        return owner;
    }

    public void setOwner(RemoteFileHeader owner) {
        this.owner = owner;
    }
}
