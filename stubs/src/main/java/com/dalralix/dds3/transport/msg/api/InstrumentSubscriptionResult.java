/*
 * Stand-in for the transport message part that tells one instrument's subscription after a
 * request (the TicksSubscribeAction in force) and carries the data the request asked for.
 */
package com.dalralix.dds3.transport.msg.api;

import com.dalralix.dds3.transport.msg.feeder.InstrumentStatusUpdateMessage;
import com.dalralix.dds4.transport.msg.system.CurrencyMarket;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class InstrumentSubscriptionResult {
    private TicksSubscribeAction subscription;
    private CurrencyMarket lastTick;
    private final Map<Long, Long> firstTimes = new HashMap<>();
    private final Set<ApiSplitMessage> splits = new HashSet<>();
    private final Map<String, HolidayScheduleMessage> holidaySchedule = new HashMap<>();

    public TicksSubscribeAction getSubscription() {
        return subscription;
    }

    public void setSubscription(TicksSubscribeAction subscription) {
        this.subscription = subscription;
    }

    public CurrencyMarket getLastTick() {
        return lastTick;
    }

    public void setLastTick(CurrencyMarket lastTick) {
        this.lastTick = lastTick;
    }

    /**
     * The time of the first data by period interval.
     */
    public Map<Long, Long> getFirstTimes() {
        return firstTimes;
    }

    public InstrumentInfo getInstrumentInfo() {
        return null;
    }

    public InstrumentStatusUpdateMessage getInstrumentStatus() {
        return null;
    }

    public Set<ApiSplitMessage> getSplits() {
        return splits;
    }

    public RolloverDetails getLastRolloverDetails() {
        return null;
    }

    /**
     * The holiday schedules by type name.
     */
    public Map<String, HolidayScheduleMessage> getHolidaySchedule() {
        return holidaySchedule;
    }
}
