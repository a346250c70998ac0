/*
 * Supplies the last tick known for a given instrument.
 */
package com.dalralix.dds2.greed.agent.strategy.tester;

import com.dalralix.api.ITick;
import com.dalralix.api.Instrument;

public interface ITesterCustodianData {

	ITick getLastTick(Instrument instrument);
}
