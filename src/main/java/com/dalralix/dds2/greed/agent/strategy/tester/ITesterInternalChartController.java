/*
 * Opens charts for a set of instruments, each with its tester chart data, under one description.
 */
package com.dalralix.dds2.greed.agent.strategy.tester;

import com.dalralix.api.Instrument;

import java.util.Map;

public interface  ITesterInternalChartController {

    void openChartsForInstruments(Map<Instrument, TesterChartData> instruments, String description);
}
