package com.dalralix.charts.mappers.value;

import com.dalralix.api.indicators.IndicatorWrapper;

import java.util.List;

/**
 * Stand-in for the platform chart window's value mappers of a sub-panel: the indicators of the
 * sub-panel share one.
 */
public class SubValueToYMapper {
    private final List<IndicatorWrapper> indicators;
    private final IValueToYMapper mapper;

    public SubValueToYMapper(List<IndicatorWrapper> indicators, IValueToYMapper mapper) {
        this.indicators = indicators;
        this.mapper = mapper;
    }

    /**
     * The mapper of the sub-panel when it shows all the indicators; null otherwise.
     */
    public IValueToYMapper getSharedMapper(List<IndicatorWrapper> wrappers) {
        return indicators.containsAll(wrappers) ? mapper : null;
    }
}
