/*
 * Caches swap rollover data in a concurrent map keyed by instrument name. loadRollovers fetches
 * every requested instrument in one transport request and stores each entry through
 * updateRollover. Later single updates and all lookups use that same map, so a lookup by
 * Instrument and a lookup by String reach the same entries. dispose empties the cache and leaves
 * the transport client untouched.
 */
package com.dalralix.charts.data.datacache.rollover;

import com.dalralix.api.Instrument;
import com.dalralix.dds3.transport.msg.api.RolloverDetails;
import com.dalralix.dds3.transport.msg.api.RolloverGroupMessage;
import com.dalralix.dds3.transport.msg.api.RolloverGroupRequestMessage;
import com.dalralix.dds4.transport.client.netty.TransportClient;

import java.math.BigDecimal;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class RolloverManager implements IRolloverManager {

    private final TransportClient transportClient;
    /**
     * ConcurrentHashMap lets loads, updates and reads run on different threads; it does not accept
     * null keys or values.
     */
    private final Map<String, RolloverData> map = new ConcurrentHashMap<String, RolloverData>();

    public RolloverManager(TransportClient transportClient) {
        super();
        this.transportClient = transportClient;
    }

    @Override
    public void loadRollovers(Set<String> instrumentNames) throws Exception {
        RolloverGroupRequestMessage request = new RolloverGroupRequestMessage();
        request.setInstrumentNames(instrumentNames);
        // Blocks for up to 10 seconds; if the request throws, the exception propagates before the
        // map is touched.
        RolloverGroupMessage response = transportClient.sendRequest(request, 10, TimeUnit.SECONDS);
        Map<String, RolloverDetails> instrumentMap = response.getRollovers();
        for(String instrumentName : instrumentMap.keySet()) {
            Instrument instrument = Instrument.valueOf(instrumentName);
            // Each entry goes through the public updateRollover, so a null Instrument is skipped
            // there instead of being stored.
            updateRollover(instrument, instrumentMap.get(instrumentName));
        }
    }

    @Override
    public void updateRollover(Instrument instrument, RolloverDetails details) {
        // A null instrument is ignored, because it has no name to key the entry by.
        if(instrument == null) {
            return;
        }
        // If the coefficients are doubles, valueOf keeps their decimal string form, so 0.1 stays
        // 0.1 instead of its exact binary value.
        RolloverData data = new RolloverData(instrument, BigDecimal.valueOf(details.getLongSwapRateCoefficient()), BigDecimal.valueOf(details.getShortSwapRateCoefficient()));
        updateRollover(instrument.getName(), data);
    }

    private void updateRollover(String instrument, RolloverData data) {
        // A later update for the same name replaces the earlier entry.
        map.put(instrument, data);
    }

    @Override
    public RolloverData getRollover(Instrument instrument) {
        // A null instrument returns null instead of being dereferenced; a name with no entry also
        // returns null from the map.
        if(instrument == null) {
            return null;
        }
        return getRollover(instrument.getName());
    }

    @Override
    public RolloverData getRollover(String instrumentName) {
        return map.get(instrumentName);
    }

    @Override
    public void dispose() {
        // Only the cache is cleared; the manager can be loaded again afterwards because the map
        // itself is kept.
        map.clear();
    }

}
