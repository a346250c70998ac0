package com.dalralix.charts.data.datacache.splits;

import java.util.Set;

/**
 * Container of splits result struct. Filled in by
 * {@link SplitsManager#createInstrumentSplitsResult} with the splits
 * of an instrument and the date of its last split.
 */
public final class SplitsResult {

    /**
     * Holds the manager's live set, not a copy.
     */
    private final Set<SplitUnit> splits;
    /**
     * Null only when no split has been stored for the instrument.
     */
    private final Long lastSplitDate;

    public SplitsResult(Set<SplitUnit> splits, Long lastSplitDate) {
        this.splits = splits;
        this.lastSplitDate = lastSplitDate;
    }

    public Set<SplitUnit> getSplits() {
        return splits;
    }

    public Long getLastSplitDate() {
        return lastSplitDate;
    }

}
