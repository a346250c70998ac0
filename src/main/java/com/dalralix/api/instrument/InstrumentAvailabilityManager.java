/*
 * Decides whether instruments may be shown or traded, using a whitelist of instrument names and,
 * for trading, the tradability state the market view holds. One lazily created instance owns the
 * whitelist. updateWhiteList rebuilds it from AvailableInstrumentProvider, and a status message
 * for a name not yet listed adds that name to the provider and triggers the rebuild. While contest
 * mode is on, metal instruments are refused both by the checks and during the rebuild.
 */
package com.dalralix.api.instrument;

import com.dalralix.api.Instrument;
import com.dalralix.dds2.greed.CommonContext;
import com.dalralix.dds2.greed.model.IMarketView;
import com.dalralix.dds2.greed.service.PlatformServiceProvider;
import com.dalralix.dds3.transport.msg.feeder.InstrumentStatusUpdateMessage;
import com.dalralix.dds3.transport.msg.types.TradabilityState;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InstrumentAvailabilityManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(InstrumentAvailabilityManager.class);

    private static InstrumentAvailabilityManager instance;
    /**
     * Instrument names in the form Instrument.toString gives, kept sorted; an empty set means
     * isAllowed applies no name restriction.
     */
    private Set<String> whiteList;

    private InstrumentAvailabilityManager() {
        init();
    }

    public static InstrumentAvailabilityManager getInstance() {
        if (instance == null) {
            instance = new InstrumentAvailabilityManager();
        }
        return instance;
    }

    private void init() {
        whiteList = new TreeSet<>();
    }

    /**
     * Null is refused; otherwise a metal is refused during a contest, and any other instrument
     * passes when the whitelist is empty or holds its string form.
     */
    public boolean isAllowed(Instrument instrument) {
        return instrument != null &&
                !(instrument.getType() == IFinancialInstrument.Type.METAL && CommonContext.isAnalyticContest()) &&
                (getWhiteList().isEmpty() || getWhiteList().contains(instrument.toString()));
    }

    /**
     * A name fromString cannot resolve reaches the other overload as null and is refused.
     */
    public boolean isAllowed(String instrumentStr) {
        return isAllowed(Instrument.fromString(instrumentStr));
    }

    /**
     * @return true if instrument is allowed to trade.
     */
    public boolean isAllowToTrade(String instrument) {
        // All three conditions must hold: isAllowed passes, the instrument is known to the market
        // view or whitelisted, and a known state is TRADING_ALLOWED. For example, a whitelisted
        // name with no state yet is tradable, while with an empty whitelist a name with a state
        // depends only on that state.
        IMarketView marketView = PlatformServiceProvider.getInstance().getMarketView();
        InstrumentStatusUpdateMessage instrumentState = marketView.getInstrumentState(instrument);
        return isAllowed(instrument) &&
                (instrumentState != null || getWhiteList().contains(instrument)) &&
                (instrumentState == null || instrumentState.getState() == TradabilityState.TRADING_ALLOWED);
    }

    /**
     * Returns the live set, so changes made by callers alter later checks.
     */
    public Set<String> getWhiteList() {
        return whiteList;
    }

    public void updateWhiteList() {
        // Cleared before refilling, so when the provider returns null the list stays empty and
        // isAllowed then lets through every instrument except contest metals.
        whiteList.clear();
        Set<Instrument> supportedInstrumnts = AvailableInstrumentProvider.INSTANCE.getInstruments();

        if (supportedInstrumnts == null) {
            LOGGER.error("Instrument white list is not defined.");
            return;
        }

        for (Instrument instrument : supportedInstrumnts) {
            if (CommonContext.isAnalyticContest() && (instrument.getType() == IFinancialInstrument.Type.METAL)){
                LOGGER.warn("Instrument " + instrument + " removed. Not allowed for contest users");
                continue;
            }
            whiteList.add(instrument.toString());
        }
    }

    public boolean isUsCfdInstrument(Instrument instrument) {
        Set<Instrument> usCfdInstruments = AvailableInstrumentProvider.INSTANCE.getUsCfdInstruments();
        // False for a null instrument or when the provider has no US CFD set.
        return instrument != null && usCfdInstruments != null && usCfdInstruments.contains(instrument);
    }

    public boolean isExoticInstrument(Instrument instrument){
        return instrument != null && getExoticInstruments().contains(instrument);
    }

    public void setInstrumentStatusUpdateMessage(InstrumentStatusUpdateMessage instrumentStatusUpdateMessage) {
        if (instrumentStatusUpdateMessage != null) {
            String instrumentStr = instrumentStatusUpdateMessage.getInstrument();
            // Only a name not yet whitelisted is registered with the provider and triggers a
            // rebuild of the whole list; the message's state itself is not stored here.
            if (!getWhiteList().contains(instrumentStr)) {
                AvailableInstrumentProvider.INSTANCE.addAvailableInstrument(instrumentStr);
                updateWhiteList();
            }
        }
    }

    private static Set<Instrument> getExoticInstruments(){
        Set<Instrument> disclaimerExoticInstruments = AvailableInstrumentProvider.INSTANCE.getExoticInstruments();
        // A missing set becomes a fresh empty one, so isExoticInstrument can call contains
        // directly.
        if (disclaimerExoticInstruments == null) {
            return new HashSet<>();
        }
        return disclaimerExoticInstruments;
    }
}
