/*
 * Declares a cache of swap rollover data for each instrument, with a bulk load by instrument
 * names, single updates from rollover details, lookup by instrument or by name, and disposal.
 */
package com.dalralix.charts.data.datacache.rollover;

import com.dalralix.api.Instrument;
import com.dalralix.dds3.transport.msg.api.RolloverDetails;

import java.util.Set;

public interface IRolloverManager {

    void loadRollovers(Set<String> instruments) throws Exception;

    void updateRollover(Instrument instrument, RolloverDetails details);

    RolloverData getRollover(Instrument instrument);

    RolloverData getRollover(String instrument);

    void dispose();
}
