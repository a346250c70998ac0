package com.dalralix.dds2.greed.util;

import com.dalralix.api.Instrument;
import com.dalralix.api.instrument.IFinancialInstrument;
import com.dalralix.api.instrument.IInstrumentGroup;

public final class InstrumentUtils {
    private InstrumentUtils() {
    }

    /**
     * A currency pair that is not crypto.
     */
    public static boolean isForex(Instrument instrument) {
        IInstrumentGroup group = instrument.getGroup();
        return instrument.getType() == IFinancialInstrument.Type.FOREX && (group == null || group.isForex());
    }

    /**
     * The two currencies of an instrument's name, such as EUR and USD of "EUR/USD".
     */
    public static String[] getPairs(String instrument) {
        return instrument.split(Instrument.getPairsSeparator(), 2);
    }

    public static boolean isCrypto(Instrument instrument) {
        IInstrumentGroup group = instrument.getGroup();
        return group != null && group.isCrypto();
    }
}
