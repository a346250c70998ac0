/*
 * Computes one moving-average series for a chart. The MaType given at construction fixes the
 * indicator's name and which average MovingAverages runs. The time period option, whose supplier
 * gives 30, sets the average's length. The lookback and the series both read that same option, so
 * they agree on where the first value falls.
 */
package com.dalralix.charts.math.indicators;

import com.dalralix.api.IIndicators.MaType;
import com.dalralix.api.indicators.IndicatorInfo;
import com.dalralix.api.indicators.InputParameterInfo;
import com.dalralix.api.indicators.OptInputParameterInfo;

/**
 * A moving average named by its MaType: one price input, the time period, one output.
 */
class MovingAverageIndicator extends AbstractSeriesIndicator {
    private final MaType type;

    MovingAverageIndicator(MaType type) {
        // The flag is false for SMA, WMA, TRIMA, HMA and LWMA, and true for every other type.
        super(new IndicatorInfo(type.name(), type != MaType.SMA && type != MaType.WMA && type != MaType.TRIMA && type != MaType.HMA
                                && type != MaType.LWMA, 1, 1, 1),
                new InputParameterInfo[] {new InputParameterInfo("Price", InputParameterInfo.Type.DOUBLE)},
                new OptInputParameterInfo[] {new OptInputParameterInfo("Time period", () -> 30)},
                type.name());
        this.type = type;
    }

    @Override
    public int getLookback() {
        return MovingAverages.lookback(intOpt(0), type);
    }

    @Override
    double[][] series(int endIndex) {
        return new double[][] {MovingAverages.series((double[]) inputs[0], endIndex, intOpt(0), type)};
    }
}
