/*
 * Declares a chart's indicator list: creating indicators by name, adding and editing them at an
 * index, removing one or many, reading and sorting them by display order, and reporting the chart
 * id.
 */
package com.dalralix.charts.math.dataprovider;

import com.dalralix.api.indicators.IndicatorWrapper;

import java.util.List;

public interface IIndicatorsContainer {

    IndicatorWrapper createIndicator(String name);

    boolean addIndicator(IndicatorWrapper indicatorWrapper, int index) throws Exception;

    boolean editIndicatorOutput(IndicatorWrapper indicatorWrapper, int index, boolean initDataProvider);

    boolean editIndicatorInput(IndicatorWrapper newIndicatorWrapper, int index, boolean compare);

    boolean removeIndicator(IndicatorWrapper indicator);

    List<IndicatorWrapper> removeIndicators(List<IndicatorWrapper> indicators);

    List<IndicatorWrapper> getIndicators();

    void sortIndicatorsByDisplayOrder();

    int getChartId();

}
