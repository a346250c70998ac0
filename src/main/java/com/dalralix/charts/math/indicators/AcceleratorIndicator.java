/*
 * Computes the accelerator oscillator from a price series: the fast SMA minus the slow SMA gives
 * the awesome value, and a 5-period SMA of that is then subtracted. The awesome values are built
 * only from aoLookback onward, so the signal average runs over a compact array. Results are placed
 * back at input indexes, with NaN elsewhere.
 */
package com.dalralix.charts.math.indicators;

import com.dalralix.api.IIndicators.MaType;
import com.dalralix.api.indicators.IndicatorInfo;
import com.dalralix.api.indicators.InputParameterInfo;
import com.dalralix.api.indicators.OptInputParameterInfo;

import java.util.Arrays;

/**
 * AC2, the accelerator oscillator: the awesome oscillator (fast SMA of the price less slow SMA)
 * less its own 5-bar SMA. Options: fast period, slow period.
 */
class AcceleratorIndicator extends AbstractSeriesIndicator {
    private static final int SIGNAL_PERIOD = 5;

    AcceleratorIndicator() {
        super(new IndicatorInfo("AC2", false, 1, 2, 1),
                new InputParameterInfo[] {new InputParameterInfo("Price", InputParameterInfo.Type.DOUBLE)},
                new OptInputParameterInfo[] {
                        new OptInputParameterInfo("Fast period", () -> 5),
                        new OptInputParameterInfo("Slow period", () -> 34)},
                "AC");
    }

    private int aoLookback() {
        // This is the larger period minus one; the defaults 5 and 34 give 33.
        return Math.max(intOpt(0), intOpt(1)) - 1;
    }

    @Override
    public int getLookback() {
        // With the defaults this is 33 + 4 = 37, the first index calculate returns.
        return aoLookback() + SIGNAL_PERIOD - 1;
    }

    @Override
    double[][] series(int endIndex) {
        double[] in = (double[]) inputs[0];
        double[] fast = MovingAverages.series(in, endIndex, intOpt(0), MaType.SMA);
        double[] slow = MovingAverages.series(in, endIndex, intOpt(1), MaType.SMA);
        double[] ac = new double[endIndex + 1];
        Arrays.fill(ac, Double.NaN);
        int start = aoLookback();
        // If endIndex is below the start, every value is NaN.
        if (endIndex < start) {
            return new double[][] {ac};
        }
        // ao[0] holds the value for input index start, so ao is shifted left by start.
        double[] ao = new double[endIndex + 1 - start];
        for (int i = start; i <= endIndex; i++) {
            ao[i - start] = fast[i] - slow[i];
        }
        // Passing ao.length - 1 as endIndex makes the average cover all of ao; its index i maps
        // back to input index i + start.
        double[] signal = MovingAverages.series(ao, ao.length - 1, SIGNAL_PERIOD, MaType.SMA);
        for (int i = 0; i < ao.length; i++) {
            ac[i + start] = ao[i] - signal[i];
        }
        return new double[][] {ac};
    }
}
