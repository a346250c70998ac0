/*
 * Stand-in for the desktop's lot amount settings: amounts are in millions, and a new
 * order of an instrument type starts at 0.001 million (1,000 units).
 */
package com.dalralix.dds2.greed.gui.util.lotamount;

import com.dalralix.api.Instrument;
import com.dalralix.dds2.greed.gui.IAmountUnits;
import com.dalralix.dds2.greed.gui.InstrumentsType;

import java.math.BigDecimal;

public final class LotAmountChanger {
    public static final IAmountUnits MILLIONS = () -> "M";

    private LotAmountChanger() {
    }

    public static IAmountUnits getAmountUnits(Instrument instrument) {
        return MILLIONS;
    }

    public static IAmountUnits getAmountUnits(InstrumentsType type) {
        return MILLIONS;
    }

    public static BigDecimal getAmountValue(InstrumentsType type, IAmountUnits units) {
        return new BigDecimal("0.001");
    }
}
