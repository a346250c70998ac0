/*
 * Declares the manager that owns a set of data creators for a test run and merges their output
 * into one stream of test data items. Creators are registered, removed and looked up by feed
 * descriptor, or built by typed factory methods. Each bar type has a create-and-add method and a
 * create-only method. Callers then poll or peek items, ask whether more data is expected overall
 * or per instrument, and may stop loading globally or for one instrument.
 */
package com.dalralix.dds2.greed.agent.strategy.tester.dataload;

import com.dalralix.api.ITimedData;
import com.dalralix.api.Instrument;
import com.dalralix.api.feed.IFeedDescriptor;
import com.dalralix.api.feed.util.KagiFeedDescriptor;
import com.dalralix.api.feed.util.LineBreakFeedDescriptor;
import com.dalralix.api.feed.util.PointAndFigureFeedDescriptor;
import com.dalralix.api.feed.util.RangeBarFeedDescriptor;
import com.dalralix.api.feed.util.RenkoFeedDescriptor;
import com.dalralix.api.feed.util.TickBarFeedDescriptor;
import com.dalralix.dds2.greed.agent.strategy.tester.data.AbstractHistoricalTesterDataItem;

import java.util.Set;

/**
 * <p>
 * Historical Tester Data Manager interface.
 * Manages all of the data involved in historical testing, for example Ticks, Candles etc.
 * </p>
 *
 */
public interface IHistoricalTesterDataManager {

    //add creators
    public <T extends ITimedData> void addDataCreator(IHTFlowDataCreator<T> creator);
    //remove creators
    public <T extends ITimedData> void removeDataCreator(IHTFlowDataCreator<T> creator);
    //check if contains
    public boolean containsDataCreator(IFeedDescriptor feedDescriptor);
    /**Create and add default data loaders*/
    void createAndAddDefaultDataLoaders();
    /**
     * Overload that takes the instruments and time range explicitly instead of relying on values
     * the manager already holds.
     */
    void createAndAddDefaultDataLoaders(Set<Instrument> instruments, long from, long to);
    /**
     * Each createAndAdd method takes the descriptor subtype for its bar kind and returns the
     * concrete creator type, so callers keep a typed handle to the registered creator.
     */
    public HTTicksCreator createAndAddTicksLoader(IFeedDescriptor feedDescriptor, long from, long to);
    public HTCandlesCreator createAndAddCandlesLoader(IFeedDescriptor feedDescriptor, long from, long to);
    public HTRangeBarsCreator createAndAddRangeBarsLoader(RangeBarFeedDescriptor feedDescriptor, long from, long to);
    public HTPointAndFiguresCreator createAndAddPointAndFiguresLoader(PointAndFigureFeedDescriptor feedDescriptor, long from, long to);
    public HTRenkosCreator createAndAddRenkosLoader(RenkoFeedDescriptor feedDescriptor, long from, long to);
    public HTLineBreakCreator createAndAddNLineBreakLoader(LineBreakFeedDescriptor feedDescriptor, long from, long to);
    public HTKagiCreator createAndAddKagiLoader(KagiFeedDescriptor feedDescriptor, long from, long to);
    public HTTickBarsCreator createAndAddTickBarsLoader(TickBarFeedDescriptor feedDescriptor, long from, long to);


    //create creators without adding them
    //---------------------------------
    public HTTicksCreator createTicksLoader(IFeedDescriptor feedDescriptor, long from, long to);
    /**
     * Same signatures as the createAndAdd group; by name these return a creator that is not
     * registered, so the caller has to pass it to addDataCreator if it should feed the stream.
     */
    public HTCandlesCreator createCandlesLoader(IFeedDescriptor feedDescriptor, long from, long to);
    public HTRangeBarsCreator createRangeBarsLoader(RangeBarFeedDescriptor feedDescriptor, long from, long to);
    public HTPointAndFiguresCreator createPointAndFiguresLoader(PointAndFigureFeedDescriptor feedDescriptor, long from, long to);
    public HTRenkosCreator createRenkosLoader(RenkoFeedDescriptor feedDescriptor, long from, long to);
    public HTLineBreakCreator createNLineBreakLoader(LineBreakFeedDescriptor feedDescriptor, long from, long to);
    public HTKagiCreator createKagiLoader(KagiFeedDescriptor feedDescriptor, long from, long to);
    public HTTickBarsCreator createTickBarsLoader(TickBarFeedDescriptor feedDescriptor, long from, long to);


    /**Check whether there is some more data expected from any of the data loaders*/
    boolean anyMoreDataExpected();
    /**Check whether there is some more data expected from loader for instrument param*/
    boolean anyMoreDataExpected(Instrument instrument);
    /**
     * Poll and peek both return the common abstract item type; by their names, poll consumes the
     * next item and peek only inspects it.
     */
    AbstractHistoricalTesterDataItem pollNextDataItem();
    AbstractHistoricalTesterDataItem peekNextDataItem();
    /**
     * Stops every creator; the per-instrument overload below limits this to one instrument's
     * loaders.
     */
    void stopAllDataLoadings();
    void stopDataLoading(Instrument instrument);
    boolean isStopped();
    long getFrom();
    long getTo();
    /**
     * By name, the processed set is the instruments handled during the run, and the initial set is
     * the instruments the run began with.
     */
    Set<Instrument> getProcessedInstruments();
    Set<Instrument> getInitialInstruments();
}
