package com.dalralix.dds2.greed.agent.strategy.tester.start;

import com.dalralix.api.Instrument;
import com.dalralix.charts.data.datacache.customticks.data.ICustomTicksLoadingDescriptor;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * What a test runs over: the instruments, the interval and which ticks are used.
 */
public class TesterData {
    /**
     * Starts empty, so the getter never returns null, even before the setter runs.
     */
    private Set<Instrument> subscribedInstruments = Collections.emptySet();
    private long from;
    private long to;
    private ICustomTicksLoadingDescriptor ticksLoadingDescriptor;
    /**
     * The subscribed instruments that a test loads only to convert into the account currency;
     * the tester client subscribes none of its own.
     */
    private final Set<Instrument> instrumentsForConversion = Collections.emptySet();

    public Set<Instrument> getSubscribedInstruments() {
        return subscribedInstruments;
    }

    public void setSubscribedInstruments(Set<Instrument> subscribedInstruments) {
        // The copy keeps later changes to the caller's set out of this object; a null argument
        // throws a NullPointerException.
        this.subscribedInstruments = Collections.unmodifiableSet(new HashSet<>(subscribedInstruments));
    }

    /**
     * Always the empty set: the field is final and nothing else assigns it.
     */
    public Set<Instrument> getInstrumentsForConversion() {
        return instrumentsForConversion;
    }

    public long getFrom() {
        return from;
    }

    public long getTo() {
        return to;
    }

    public ICustomTicksLoadingDescriptor getTicksLoadingDescriptor() {
        return ticksLoadingDescriptor;
    }

    /**
     * The three values are only stored together; nothing checks from against to.
     */
    public void setDataInterval(ICustomTicksLoadingDescriptor ticksLoadingDescriptor, long from, long to) {
        this.ticksLoadingDescriptor = ticksLoadingDescriptor;
        this.from = from;
        this.to = to;
    }
}
