package com.dalralix.charts.math.indicators;

import com.dalralix.api.indicators.IndicatorInfo;
import com.dalralix.api.indicators.InputParameterInfo;
import com.dalralix.api.indicators.OptInputParameterInfo;

import com.tictactec.ta.lib.Core;

/**
 * PCHANNEL: the highest high (upper) and the lowest low (lower) of the last time-period bars,
 * TA-Lib's MAX and MIN over the price rows.
 */
class PriceChannelIndicator extends AbstractSeriesIndicator {
    private final Core core = new Core();

    PriceChannelIndicator() {
        super(new IndicatorInfo("PCHANNEL", false, 1, 1, 2),
                new InputParameterInfo[] {new InputParameterInfo("Price", InputParameterInfo.Type.PRICE)},
                new OptInputParameterInfo[] {new OptInputParameterInfo("Time period", () -> 14)},
                "Up", "Down");
    }

    @Override
    public int getLookback() {
        // MAX and MIN share one lookback, so MAX's stands for both. Period 14 gives 13.
        return core.maxLookback(intOpt(0));
    }

    @Override
    double[][] series(int endIndex) {
        // the rows are open, close, high, low and volume
        double[][] price = (double[][]) inputs[0];
        // Rows 2 and 3 are the highs and lows, in the row order given above.
        int period = intOpt(0);
        double[] up = taLib(endIndex, 1, (begIdx, nbElement, out) ->
                core.max(0, endIndex, price[2], period, begIdx, nbElement, out[0]))[0];
        double[] down = taLib(endIndex, 1, (begIdx, nbElement, out) ->
                core.min(0, endIndex, price[3], period, begIdx, nbElement, out[0]))[0];
        return new double[][] {up, down};
    }
}
