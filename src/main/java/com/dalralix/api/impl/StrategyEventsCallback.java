/*
 * Declares the four event callbacks an implementer receives: ticks, bars with separate ask and bid
 * bars, messages and account updates.
 */
package com.dalralix.api.impl;

import com.dalralix.api.IAccount;
import com.dalralix.api.IBar;
import com.dalralix.api.IMessage;
import com.dalralix.api.ITick;
import com.dalralix.api.Instrument;
import com.dalralix.api.Period;

public interface StrategyEventsCallback {

    void onTick(Instrument instrument, ITick tick);

    void onBar(Instrument instrument, Period period, IBar askBar, IBar bidBar);

    void onMessage(IMessage message);

    void onAccount(IAccount account);

}
