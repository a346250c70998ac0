package com.dalralix.charts.math.indicators;

import com.dalralix.api.IIndicators.MaType;
import com.dalralix.api.indicators.IndicatorInfo;
import com.dalralix.api.indicators.InputParameterInfo;
import com.dalralix.api.indicators.OptInputParameterInfo;

import com.tictactec.ta.lib.Core;
import com.tictactec.ta.lib.MAType;

/**
 * BBANDS: the moving average of the price (middle band) and the bands the given numbers of
 * standard deviations above and below it. Options: time period, deviations up, deviations down,
 * MA type (an IIndicators.MaType ordinal); outputs: upper, middle, lower band. TA-Lib calculates
 * the MA types it has; for HMA, LWMA and SMMA the middle band is that average and the deviation
 * TA-Lib's.
 */
class BollingerBandsIndicator extends AbstractSeriesIndicator {
    private final Core core = new Core();

    BollingerBandsIndicator() {
        super(new IndicatorInfo("BBANDS", false, 1, 4, 3),
                new InputParameterInfo[] {new InputParameterInfo("Price", InputParameterInfo.Type.DOUBLE)},
                new OptInputParameterInfo[] {
                        new OptInputParameterInfo("Time period", () -> 5),
                        new OptInputParameterInfo("Nb Dev Up", () -> 2.0),
                        new OptInputParameterInfo("Nb Dev Dn", () -> 2.0),
                        new OptInputParameterInfo("MA type", () -> 0)},
                "Upper Band", "Middle Band", "Lower Band");
    }

    private MaType maType() {
        return MaType.values()[intOpt(3)];
    }

    private boolean taLibType() {
        // Ordinals below the count of TA-Lib's MAType go to TA-Lib as the type of the same
        // ordinal. The rest are averaged by MovingAverages.
        return intOpt(3) < MAType.values().length;
    }

    @Override
    public int getLookback() {
        if (taLibType()) {
            return core.bbandsLookback(intOpt(0), doubleOpt(1), doubleOpt(2), MAType.values()[intOpt(3)]);
        }
        // The bands exist once both the average and the deviation do, so the later lookback wins.
        return Math.max(MovingAverages.lookback(intOpt(0), maType()), core.stdDevLookback(intOpt(0), 1));
    }

    @Override
    double[][] series(int endIndex) {
        double[] in = (double[]) inputs[0];
        int period = intOpt(0);
        if (taLibType()) {
            return taLib(endIndex, 3, (begIdx, nbElement, out) -> core.bbands(0, endIndex, in, period, doubleOpt(1),
                    doubleOpt(2), MAType.values()[intOpt(3)], begIdx, nbElement, out[0], out[1], out[2]));
        }
        double[] middle = MovingAverages.series(in, endIndex, period, maType());
        double[] deviation = taLib(endIndex, 1, (begIdx, nbElement, out) ->
                core.stdDev(0, endIndex, in, period, 1, begIdx, nbElement, out[0]))[0];
        double[][] series = new double[3][endIndex + 1];
        for (int i = 0; i <= endIndex; i++) {
            // A band is NaN where either the average or the deviation is not yet defined. For
            // example, middle 1.10, deviation 0.01 and up 2 give an upper band of 1.12.
            series[0][i] = middle[i] + doubleOpt(1) * deviation[i];
            series[1][i] = middle[i];
            series[2][i] = middle[i] - doubleOpt(2) * deviation[i];
        }
        return series;
    }
}
