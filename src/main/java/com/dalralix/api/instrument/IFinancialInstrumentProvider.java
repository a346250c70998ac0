/*
 * Catalogue of the instruments the server allows and the conversions between the two instrument
 * types, Instrument and IFinancialInstrument, in single, array and set forms. It also converts
 * feed descriptors to feed infos and back. The generic overloads keep a tailored feed's data type
 * T on both sides of the conversion. Market data comes in as transport messages through
 * updateMarketInfo, and authorized takes the transport client it asks through.
 */
package com.dalralix.api.instrument;

import com.dalralix.api.ITimedData;
import com.dalralix.api.Instrument;
import com.dalralix.api.feed.IFeedDescriptor;
import com.dalralix.api.feed.IFeedInfo;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.api.feed.ITailoredFeedInfo;
import com.dalralix.dds3.transport.msg.api.MarketResponseMessage;
import com.dalralix.dds4.transport.client.ITransportClient;

import java.util.Properties;
import java.util.Set;

/**
 * The instruments, groups and markets the server allows, and the conversions between instruments
 * and feed descriptions.
 */
public interface IFinancialInstrumentProvider {
    /**
     * Builds the catalogue from the server's authorization settings.
     */
    void init(Properties settings);

    /**
     * Asks the server for the trading hours of the catalogue's markets.
     */
    void authorized(ITransportClient transportClient);

    /**
     * Takes a market response message from the transport layer.
     */
    void updateMarketInfo(MarketResponseMessage message);

    /**
     * Looks an instrument up by its name string; the Instrument overload below takes the typed key
     * instead.
     */
    @Deprecated
    IFinancialInstrument getFinancialInstrument(String instrument);

    IFinancialInstrument getFinancialInstrument(Instrument instrument);

    Instrument getInstrument(String instrument);

    Instrument getInstrument(IFinancialInstrument financialInstrument);

    Set<IFinancialInstrument> getFinancialInstruments();

    Set<Instrument> getInstruments();

    boolean isAvailable(Instrument instrument);

    /**
     * Array counterpart of the single-instrument lookup, for callers that hold arrays.
     */
    IFinancialInstrument[] convertToFinancialInstrumentArray(Instrument[] instruments);

    IInstrumentGroup getGroup(String groupName);

    Set<IInstrumentGroup> getGroups();

    IFeedDescriptor convertToFeedDescriptor(IFeedInfo feedInfo);

    <T extends ITimedData> ITailoredFeedDescriptor<T> convertToFeedDescriptor(ITailoredFeedInfo<T> feedInfo);

    IFeedInfo convertToFeedInfo(IFeedDescriptor feedDescriptor);

    <T extends ITimedData> ITailoredFeedInfo<T> convertToFeedInfo(ITailoredFeedDescriptor<T> feedDescriptor);

    /**
     * Set forms of the lookups, one element converted at a time.
     */
    Set<IFinancialInstrument> convertToFinancialInstrumentSet(Set<Instrument> instruments);

    Set<Instrument> convertToInstrumentSet(Set<IFinancialInstrument> financialInstruments);
}
