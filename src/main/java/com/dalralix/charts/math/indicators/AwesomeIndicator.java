/*
 * Computes the awesome oscillator: one moving average of the price minus another, with each
 * average's period and type set by options. Each type option is used as an ordinal into
 * MaType.values(). The lookback is the larger of the two averages' lookbacks, and series subtracts
 * one average from the other element by element over 0 to endIndex.
 */
package com.dalralix.charts.math.indicators;

import com.dalralix.api.IIndicators.MaType;
import com.dalralix.api.indicators.IndicatorInfo;
import com.dalralix.api.indicators.InputParameterInfo;
import com.dalralix.api.indicators.OptInputParameterInfo;

/**
 * AWESOME2: the faster moving average of the price less the slower one. Options: faster period,
 * faster MA type, slower period, slower MA type (IIndicators.MaType ordinals).
 */
class AwesomeIndicator extends AbstractSeriesIndicator {

    AwesomeIndicator() {
        super(new IndicatorInfo("AWESOME2", false, 1, 4, 1),
                new InputParameterInfo[] {new InputParameterInfo("Price", InputParameterInfo.Type.DOUBLE)},
                new OptInputParameterInfo[] {
                        new OptInputParameterInfo("FasterMA period", () -> 5),
                        new OptInputParameterInfo("FasterMA type", () -> 0),
                        new OptInputParameterInfo("SlowerMA period", () -> 34),
                        new OptInputParameterInfo("SlowerMA type", () -> 0)},
                "AO");
    }

    @Override
    public int getLookback() {
        // A type option outside the range of MaType's ordinals throws
        // ArrayIndexOutOfBoundsException.
        return Math.max(MovingAverages.lookback(intOpt(0), MaType.values()[intOpt(1)]),
                MovingAverages.lookback(intOpt(2), MaType.values()[intOpt(3)]));
    }

    @Override
    double[][] series(int endIndex) {
        double[] in = (double[]) inputs[0];
        // Both averages cover the same range 0 to endIndex, so their indexes line up with the
        // input.
        double[] faster = MovingAverages.series(in, endIndex, intOpt(0), MaType.values()[intOpt(1)]);
        double[] slower = MovingAverages.series(in, endIndex, intOpt(2), MaType.values()[intOpt(3)]);
        double[] ao = new double[endIndex + 1];
        for (int i = 0; i <= endIndex; i++) {
            // Wherever either average is NaN, the difference is NaN too.
            ao[i] = faster[i] - slower[i];
        }
        return new double[][] {ao};
    }
}
