/*
 * Stand-in for the desktop's settings: slippage (in pips, of each instrument type) applied
 * to market orders when asked, and whether orders are validated before they are sent; kept in
 * memory.
 */
package com.dalralix.dds2.greed.gui.settings;

import com.dalralix.dds2.greed.gui.InstrumentsType;

import java.math.BigDecimal;

public class ClientSettingsStorage {
    private boolean applySlippageToAllMarketOrders;
    private BigDecimal slippage = BigDecimal.valueOf(5);
    private boolean orderValidationOn = true;

    public boolean restoreApplySlippageToAllMarketOrders() {
        return applySlippageToAllMarketOrders;
    }

    public void saveApplySlippageToAllMarketOrders(boolean apply) {
        applySlippageToAllMarketOrders = apply;
    }

    public BigDecimal restoreSlippage(InstrumentsType type) {
        return slippage;
    }

    public boolean restoreOrderValidationOn() {
        return orderValidationOn;
    }

    public void saveOrderValidationOn(boolean on) {
        orderValidationOn = on;
    }
}
