package com.dalralix.dds2.greed.util;

import com.dalralix.api.Instrument;
import com.dalralix.api.instrument.IFinancialInstrument;
import com.dalralix.api.instrument.IInstrumentGroup;
import com.dalralix.dds3.transport.msg.api.InstrumentSubscriptionResult;
import com.dalralix.dds3.transport.msg.api.TicksSubscribeAction;

public final class InstrumentUtils {
    private InstrumentUtils() {
    }

    /**
     * A currency pair that is not crypto.
     */
    public static boolean isForex(Instrument instrument) {
        IInstrumentGroup group = instrument.getGroup();
        // A FOREX instrument with no group counts as forex; one whose group says it is not forex
        // does not.
        return instrument.getType() == IFinancialInstrument.Type.FOREX && (group == null || group.isForex());
    }

    public static boolean isMetal(Instrument instrument) {
        return instrument.getType() == IFinancialInstrument.Type.METAL;
    }

    /**
     * A contract for difference, such as a stock or index CFD.
     */
    public static boolean isCfd(Instrument instrument) {
        return instrument.getType() == IFinancialInstrument.Type.CFD;
    }

    /**
     * The two currencies of an instrument's name, such as EUR and USD of "EUR/USD".
     */
    public static String[] getPairs(String instrument) {
        // The limit of 2 splits at the first separator only, so further separators stay in the
        // second part; a name without one gives a one-element array.
        return instrument.split(Instrument.getPairsSeparator(), 2);
    }

    public static boolean isCrypto(Instrument instrument) {
        IInstrumentGroup group = instrument.getGroup();
        // An instrument with no group is never crypto.
        return group != null && group.isCrypto();
    }

    /**
     * The instrument's name as the user sees it, such as "EUR/USD".
     */
    public static String getName(Instrument instrument) {
        return instrument.getName();
    }

    /**
     * Whether the answer leaves the instrument's quotes subscribed, best offer or full depth.
     */
    public static boolean isSubscribed(InstrumentSubscriptionResult result) {
        // A null subscription counts as not subscribed.
        return result.getSubscription() != null && result.getSubscription() != TicksSubscribeAction.UNSUBSCRIBE_COMPLETELY;
    }

    public static boolean isFullDepthSubscribed(InstrumentSubscriptionResult result) {
        return result.getSubscription() == TicksSubscribeAction.SUBSCRIBE_TO_FULL_DEPTH;
    }
}
