/*
 * Keeps, per instrument, an ordered set of split units built from incoming split messages and the
 * latest split time seen, and uses them to rescale price and volume data. Messages flow from the
 * group form to the collection form to addSplit, which validates each one, builds a unit and hands
 * it to appendSplitUnit. Both maps are shared state, and every method that reads or writes them is
 * synchronized on this object; message validation runs outside the lock. applySplitsToData fetches
 * the stored set and last time through createInstrumentSplitsResult and passes them to
 * SplitsUtils.
 */
package com.dalralix.charts.data.datacache.splits;

import com.dalralix.api.Instrument;
import com.dalralix.charts.data.datacache.Data;
import com.dalralix.dds3.transport.msg.api.ApiSplitGroupMessage;
import com.dalralix.dds3.transport.msg.api.ApiSplitMessage;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>Implementation of {@link ISplitsManager} which keeps the splits
 * received for every {@link Instrument} together with the time of the
 * last split, and applies them to {@link Data} objects.</p>
 */
public class SplitsManager implements ISplitsManager {

    private final Logger LOGGER = LoggerFactory.getLogger(SplitsManager.class);

    /**
     * Split units per instrument; every value is a TreeSet created in appendSplitUnit, which the
     * cast there depends on, and entries are never removed.
     */
    private Map<Instrument, Set<SplitUnit>> instrumentSplitMap;
    /**
     * Greatest split date stored so far for each instrument; it only ever moves forward.
     */
    private Map<Instrument, Long> instrumentLastSplitTimesMap;

    public SplitsManager() {
        instrumentSplitMap = new HashMap<>();
        instrumentLastSplitTimesMap = new HashMap<>();
    }

    @Override
    public void addSplits(ApiSplitGroupMessage apiSplitGroupMessage) throws SplitsMessageException {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(ApiSplitGroupMessage.class.getSimpleName() +
                    " message received " +
                    (apiSplitGroupMessage == null ? null : apiSplitGroupMessage.toString())
            );
        }
        if (apiSplitGroupMessage == null) {
            throw new SplitsMessageException("Null ApiSplitGroupMessage received! [" + apiSplitGroupMessage + "]");
        }
        // The group form throws on a null or empty list, while the collection form just iterates
        // what it is given.
        List<ApiSplitMessage> splits = apiSplitGroupMessage.getSplits();
        if (splits == null || splits.isEmpty()) {
            throw new SplitsMessageException("Empty ApiSplitGroupMessage, splits = " +
                    (splits == null ? null : splits.size())
            );
        }
        addSplits(splits);
    }

    @Override
    public void addSplits(Collection<ApiSplitMessage> apiSplitMessages) {
        // Each message is added on its own: a rejected one is logged and skipped, so the rest of
        // the batch still goes in and no exception reaches the caller.
        for (ApiSplitMessage message : apiSplitMessages) {
            try {
                addSplit(message);
            } catch (SplitsMessageException e) {
                LOGGER.error(e.getMessage(), e);
            }
        }
    }

    @Override
    public void addSplit(ApiSplitMessage apiSplitMessage) throws SplitsMessageException {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(ApiSplitMessage.class.getSimpleName() +
                    " message received " +
                    (apiSplitMessage == null ? null : apiSplitMessage.toString())
            );
        }
        if (apiSplitMessage == null) {
            throw new SplitsMessageException("Null ApiSplitMessage received! [" + apiSplitMessage + "]");
        }

        Long splitDateGMT = apiSplitMessage.getEventDate();
        BigDecimal splitRatio = apiSplitMessage.getSplitRatio();
        Instrument instrument = Instrument.fromString(apiSplitMessage.getInstrument());
        if (instrument == null) {
            throw new SplitsMessageException("ApiSplitMessage doesn't contain instrument name! " +
                    "Instrument name [" + apiSplitMessage.getInstrument() + "]");
        }

        // A null unit means the date or ratio failed the checks in createSplitUnit, for example a
        // ratio of 0 or a missing event date.
        SplitUnit split = createSplitUnit(instrument, splitDateGMT, splitRatio);
        if (split == null) {
            throw new SplitsMessageException("Inappropriate ApiSplitMessage " +
                    "[instrument=" + instrument + " | " + apiSplitMessage.getInstrument() +
                    ", split_date=" + splitDateGMT +
                    ", split_ratio=" + splitRatio);
        }

        appendSplitUnit(instrument, split);
    }

    /**
     * Returns null rather than throwing; addSplit turns the null into an exception that reports
     * the instrument, date and ratio. A ratio of -0.5 or a date of 0 is rejected here.
     */
    private SplitUnit createSplitUnit(Instrument instrument, Long eventDate, BigDecimal splitRatio) {
        if (instrument == null ||
                eventDate == null || eventDate <= 0 ||
                splitRatio == null || splitRatio.doubleValue() <= 0) {

            return null;
        }
        return new SplitUnit(eventDate, splitRatio);
    }

    /**
     * Runs under the instance lock, as the readers do, because it changes both maps.
     */
    private synchronized void appendSplitUnit(Instrument instrument, SplitUnit split) {
        TreeSet<SplitUnit> set = (TreeSet<SplitUnit>) instrumentSplitMap.get(instrument);
        if (set == null) {
            set = new TreeSet<>();
            instrumentSplitMap.put(instrument, set);
        }
        // Any stored unit that compares equal to the new one is removed first, so a repeated split
        // replaces the earlier entry instead of being ignored by TreeSet.add.
        boolean replaced = set.removeIf(new Predicate<SplitUnit>() {
            @Override
            public boolean test(SplitUnit t) {
                return (t.compareTo(split) == 0);
            }
        });
        // Because equal units were just removed, add succeeds here and the last-time update below
        // runs for every accepted split.
        boolean splitAdded = set.add(split);
        if (splitAdded) {
            LOGGER.debug("SplitUnit added to SplitsManager. Replaced [" + replaced + "] " + split);
            // Storing last split time
            Iterator<SplitUnit> spIt = set.iterator();
            // The walk ends on the greatest unit in the set's order, which is never null because
            // the set now holds at least the new split.
            SplitUnit lastUnit = null;
            while (spIt.hasNext()) {
                lastUnit = spIt.next();
            }
            Long lastDate = instrumentLastSplitTimesMap.get(instrument);
            // The stored time is raised only when that unit's date is later; for example, a stored
            // 2000 and a last unit at 1500 keeps 2000.
            if (lastDate == null || lastDate < lastUnit.getSplitDateUTC()) {
                instrumentLastSplitTimesMap.put(instrument, lastUnit.getSplitDateUTC());
            }
        }
    }

    @Override
    public synchronized boolean isSplitRequiredForTime(Instrument instrument, long time) {
        if (instrument == null) {
            throw new IllegalArgumentException("Cannot calculate split requirement! " +
                    "Instrument [" + instrument + "]"
            );
        }
        // Example: a last split at 1000 gives true for time 999 and false for 1000, since the
        // comparison is strict; an instrument with no entry gives false.
        SplitsResult splitsResult = createInstrumentSplitsResult(instrument);
        if(splitsResult == null) {
            return false;
        }
        Set<SplitUnit> instrumentSplits = splitsResult.getSplits();
        Long lastSplitTime = splitsResult.getLastSplitDate();
        return instrumentSplits.size() > 0 && lastSplitTime > time;
    }

    @Override
    public synchronized SplitsResult createInstrumentSplitsResult(Instrument instrument) {
        if (instrument == null) {
            throw new IllegalArgumentException("Cannot create SplitsResult object! " +
                    "Instrument [" + instrument + "]"
            );
        }
        Set<SplitUnit> splits = instrumentSplitMap.get(instrument);
        Long lastSplitDate = instrumentLastSplitTimesMap.get(instrument);
        // The result wraps the stored set itself rather than a copy; applySplitsToData iterates it
        // while still holding this lock.
        if (splits != null) {
            return new SplitsResult(splits, lastSplitDate);
        }
        return null;
    }

    @Override
    public synchronized Set<SplitUnit> getInstrumentSplits(Instrument instrument) {
        if (instrument == null) {
            throw new IllegalArgumentException(
                    "Cannot retrieve instrument splits! Instrument [" + instrument + "]"
            );
        }
        Set<SplitUnit> result = instrumentSplitMap.get(instrument);
        if (result != null) {
            // Read-only but still backed by the stored set, so splits added later become visible
            // through it; an unknown instrument gives null, not an empty set.
            return Collections.unmodifiableSet(instrumentSplitMap.get(instrument));
        } else {
            return result;
        }
    }

    @Override
    public synchronized Long getLastSplitDate(Instrument instrument) {
        if (instrument == null) {
            throw new IllegalArgumentException(
                    "Cannot retrieve last split date! Instrument [" + instrument + "]"
            );
        }
        return instrumentLastSplitTimesMap.get(instrument);
    }

    @Override
    public synchronized void applySplitsToData(Instrument instrument, Data[] data) {
        if (instrument == null) {
            throw new IllegalArgumentException("Cannot apply splits for instrument[" + instrument + "]!");
        }
        // Returning early also keeps SplitsUtils from reading data[0] of an empty array.
        if (data == null || data.length == 0) {
            return;
        }
        // Obtained under the lock, and the set is then iterated below under the same lock.
        SplitsResult splitsResult = createInstrumentSplitsResult(instrument);
        if (splitsResult != null && !splitsResult.getSplits().isEmpty()) {
            Set<SplitUnit> instrumentSplits = splitsResult.getSplits();
            // A non-empty set means appendSplitUnit has recorded a last time, so this unboxing
            // finds a value; the instrument's tick scale sets the rounding of every adjusted
            // value.
            long lastSplitTime = splitsResult.getLastSplitDate();
            SplitsUtils.applySplitsToData(instrumentSplits, lastSplitTime, data, instrument.getTickScale());
        }
    }

    /**
     * The outer map is read-only, but its values are the stored mutable TreeSets, not wrapped
     * copies.
     */
    protected synchronized Map<Instrument, Set<SplitUnit>> getInstrumentSplitMap() {
        return Collections.unmodifiableMap(instrumentSplitMap);
    }
}
