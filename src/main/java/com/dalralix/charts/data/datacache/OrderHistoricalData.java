/*
 * Holds one order group's history as unchangeable values: the entry order as an OpenData, plus
 * whether the group is closed and its close price and time. Every field of both classes is final
 * and set once in a constructor, and only getters read them.
 */
package com.dalralix.charts.data.datacache;

/**
 * The history of one order group (a position): the order that opened it and, once it is closed,
 * its close. Amounts are in millions.
 */
public class OrderHistoricalData {

    /**
     * The order that opened the group.
     */
    public static class OpenData {
        /**
         * The label is stored as given and may be null; nothing here checks it.
         */
        private final String label;
        private final boolean isLong;
        private final double amount;
        private final double openPrice;
        private final long creationTime;
        private final long fillTime;

        public OpenData(String label, boolean isLong, double amount, double openPrice, long creationTime,
                long fillTime) {
            this.label = label;
            this.isLong = isLong;
            this.amount = amount;
            this.openPrice = openPrice;
            this.creationTime = creationTime;
            this.fillTime = fillTime;
        }

        public String getLabel() {
            return label;
        }

        public boolean isLong() {
            return isLong;
        }

        public double getAmount() {
            return amount;
        }

        public double getOpenPrice() {
            return openPrice;
        }

        public long getCreationTime() {
            return creationTime;
        }

        public long getFillTime() {
            return fillTime;
        }
    }

    private final String orderGroupId;
    private final OpenData entryOrder;
    /**
     * The close price and time are kept as given even when closed is false, and the class sets no
     * marker value for an open group, so check isClosed before using them.
     */
    private final boolean closed;
    private final double closePrice;
    private final long closeTime;

    public OrderHistoricalData(String orderGroupId, OpenData entryOrder, boolean closed, double closePrice,
            long closeTime) {
        this.orderGroupId = orderGroupId;
        this.entryOrder = entryOrder;
        this.closed = closed;
        this.closePrice = closePrice;
        this.closeTime = closeTime;
    }

    /**
     * Shares the other's OpenData instead of copying it; because OpenData's fields are all final,
     * neither copy can change it through the other.
     */
    public OrderHistoricalData(OrderHistoricalData other) {
        this(other.orderGroupId, other.entryOrder, other.closed, other.closePrice, other.closeTime);
    }

    public String getOrderGroupId() {
        return orderGroupId;
    }

    /**
     * The order that opened the group; null when the history does not hold it.
     */
    public OpenData getEntryOrder() {
        return entryOrder;
    }

    public boolean isClosed() {
        return closed;
    }

    public double getClosePrice() {
        return closePrice;
    }

    public long getCloseTime() {
        return closeTime;
    }
}
