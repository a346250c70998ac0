/*
 * Tracks the instruments in use in a sorted concurrent set and gives a snapshot of the distinct
 * instruments. Add, remove and snapshot all synchronize on the same lock.
 */
package com.dalralix.api.history;

import com.dalralix.api.Instrument;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

public class UsedInstruments {

    private Object usedInstrumentsLock = new Object();
    /**
     * Membership follows compareTo, so two wrappers whose instruments compare equal count as a
     * single entry.
     */
    private Set<UsedInstrument> usedInstruments = new ConcurrentSkipListSet<>();

    public void addUsedInstrument(UsedInstrument usedInstrument) {
        synchronized (usedInstrumentsLock) {
            usedInstruments.add(usedInstrument);
        }
    }

    public void removeUsedInstrument(UsedInstrument usedInstrument) {
        synchronized (usedInstrumentsLock) {
            usedInstruments.remove(usedInstrument);
        }
    }

    public Set<Instrument> getInstrumentsUsedByHistoryCalls() {
        Set<UsedInstrument> sourceIntruments;
        synchronized(usedInstrumentsLock) {
            // Copied under the lock, so the unwrapping loop below works on a snapshot that later
            // adds or removes do not change.
            sourceIntruments = new HashSet<>(usedInstruments);
        }

        Set<Instrument> result = new HashSet<>();
        for (UsedInstrument usedInstrument : sourceIntruments) {
            result.add(usedInstrument.getInstrument());
        }
        return result;
    }

}
