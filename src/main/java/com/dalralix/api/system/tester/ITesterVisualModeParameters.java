package com.dalralix.api.system.tester;

import com.dalralix.api.Instrument;

import java.util.Map;

/**
 * What a visual test draws: the tester indicators of each instrument's chart.
 */
public interface ITesterVisualModeParameters {
    /**
     * The key is the instrument whose chart the indicator settings apply to.
     */
    Map<Instrument, ITesterIndicatorsParameters> getTesterIndicatorsParameters();
}
