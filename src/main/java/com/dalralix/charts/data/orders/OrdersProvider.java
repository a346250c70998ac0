/*
 * Single shared instance that reads the instruments of open positions from the account
 * AccountProvider holds, with an empty set while no account exists.
 */
package com.dalralix.charts.data.orders;

import com.dalralix.api.Instrument;
import com.dalralix.api.impl.connect.PlatformAccountImpl;
import com.dalralix.dds2.greed.agent.indicator.AccountProvider;

import java.util.Collections;
import java.util.Set;

/**
 * The orders and positions of the account.
 */
public class OrdersProvider {
    private static final OrdersProvider INSTANCE = new OrdersProvider();

    public static OrdersProvider getInstance() {
        return INSTANCE;
    }

    /**
     * The instruments of the open positions.
     */
    public Set<Instrument> getExposureInstruments() {
        PlatformAccountImpl account = AccountProvider.getAccount();
        // Collections.emptySet is immutable, so callers must not add to it.
        return account == null ? Collections.emptySet() : account.getPositionInstruments();
    }
}
