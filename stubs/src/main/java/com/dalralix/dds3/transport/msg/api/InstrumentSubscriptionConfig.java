/*
 * Stand-in for the transport message part that asks for one kind of quote subscription
 * (TicksSubscribeAction) of instruments, by name, and for the data to send with the answer.
 */
package com.dalralix.dds3.transport.msg.api;

import java.util.HashSet;
import java.util.Set;

public class InstrumentSubscriptionConfig {
    private final Set<String> instruments = new HashSet<>();
    private TicksSubscribeAction subscribeToTicksAction;
    private boolean needLastTick;
    private boolean ignoreFeedCommission;
    private boolean subscribeOnSplits;
    private boolean subscribeOnRollovers;
    private boolean needInstrumentInfo;
    private boolean needFirstTimes;
    private boolean needInstrumentStatus;
    private Set<String> holidayScheduleTypes = new HashSet<>();

    public Set<String> getInstruments() {
        return instruments;
    }

    public TicksSubscribeAction getSubscribeToTicksAction() {
        return subscribeToTicksAction;
    }

    public void setSubscribeToTicksAction(TicksSubscribeAction subscribeToTicksAction) {
        this.subscribeToTicksAction = subscribeToTicksAction;
    }

    public boolean isNeedLastTick() {
        return needLastTick;
    }

    public void setNeedLastTick(boolean needLastTick) {
        this.needLastTick = needLastTick;
    }

    public void setIgnoreFeedCommission(boolean ignoreFeedCommission) {
        this.ignoreFeedCommission = ignoreFeedCommission;
    }

    public void setSubscribeOnSplits(boolean subscribeOnSplits) {
        this.subscribeOnSplits = subscribeOnSplits;
    }

    public void setSubscribeOnRollovers(boolean subscribeOnRollovers) {
        this.subscribeOnRollovers = subscribeOnRollovers;
    }

    public void setNeedInstrumentInfo(boolean needInstrumentInfo) {
        this.needInstrumentInfo = needInstrumentInfo;
    }

    public void setNeedFirstTimes(boolean needFirstTimes) {
        this.needFirstTimes = needFirstTimes;
    }

    public void setNeedInstrumentStatus(boolean needInstrumentStatus) {
        this.needInstrumentStatus = needInstrumentStatus;
    }

    public void setHolidayScheduleTypes(Set<String> holidayScheduleTypes) {
        this.holidayScheduleTypes = new HashSet<>(holidayScheduleTypes);
    }
}
