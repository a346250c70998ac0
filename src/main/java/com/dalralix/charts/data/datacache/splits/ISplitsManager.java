package com.dalralix.charts.data.datacache.splits;

import com.dalralix.api.Instrument;
import com.dalralix.charts.data.datacache.Data;
import com.dalralix.dds3.transport.msg.api.ApiSplitGroupMessage;
import com.dalralix.dds3.transport.msg.api.ApiSplitMessage;

import java.util.Collection;
import java.util.Set;

/**
 * Splits filtration and management core interface.
 * Any implementation of this should be able to handle splits messages,
 * to be able to calculate, filter and information about split units for
 * any instruments on ISplitsManager instance.
 */
public interface ISplitsManager {

    /**
     * Adds all splits contained in the group message by delegating
     * to {@link #addSplits(Collection)}, so they are held in memory.
     *
     * @param apiSplitGroupMessage group container of splits.
     * @throws SplitsMessageException if the message is null or contains no splits.
     */
    void addSplits(ApiSplitGroupMessage apiSplitGroupMessage) throws SplitsMessageException;

    /**
     * Add a collection of {@link ApiSplitMessage} messages. This method delegates work to addSplit(ApiSplitMessage).
     *
     * @param apiSplitMessages collection of splits messages.
     */
    void addSplits(Collection<ApiSplitMessage> apiSplitMessages);

    /**
     * The split will be loaded into memory:
     * split units will be applied to specific {@link Instrument}, and will be used to filter
     * any dataset of {@link Data} objects.
     *
     * @param apiSplitMessage a particular split unit in a form of {@link ApiSplitMessage} object.
     * @throws SplitsMessageException will be thrown if the split message is null or invalid.
     */
    void addSplit(ApiSplitMessage apiSplitMessage) throws SplitsMessageException;

    /**
     * Retrieve all calculated splits information for particular {@link Instrument}
     * as an unmodifiable {@link Set}; null is returned if there are no
     * splits for the instrument.
     *
     * @param instrument instrument to search for splits.
     * @return set of {@link SplitUnit} objects.
     */
    Set<SplitUnit> getInstrumentSplits(Instrument instrument);

    /**
     * Apply all splits to particular {@link Data data} array.
     * Filtration of splits is required as splits are applied to all
     * historic data types.
     *
     * @param instrument instrument
     * @param data       data snapshot to apply splits on
     */
    void applySplitsToData(Instrument instrument, Data[] data);

    /**
     * Retrieve last split time for particular {@link Instrument}.
     *
     * @param instrument an instrument to harvest splits for.
     * @return {@link Instrument} last split time
     */
    Long getLastSplitDate(Instrument instrument);

    /**
     * Returns splits and last split information for instrument.
     *
     * @param instrument an instrument to harvest data.
     * @return {@link SplitsResult} object if any, or null if is requested for absent instrument.
     */
    SplitsResult createInstrumentSplitsResult(Instrument instrument);

    /**
     * This method returns true if there are splits for instrument
     * and last split date is later then provided time.
     *
     * @param instrument instrument to check
     * @param time       time to check against
     * @return true if we need split data substitution on particular time slot
     */
    boolean isSplitRequiredForTime(Instrument instrument, long time);

}
