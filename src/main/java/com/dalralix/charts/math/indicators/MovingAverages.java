/*
 * Turns moving averages into full-length series, so index i of a result belongs to input index i,
 * with NaN before the first value. lookback gives the first index that series fills for the same
 * period and type. TA-Lib types go through run, which checks the return code and shifts the output
 * into place. HMA combines three WMA runs, and SMMA is a plain loop.
 */
package com.dalralix.charts.math.indicators;

import com.dalralix.api.IIndicators.MaType;
import com.dalralix.api.impl.TaLibException;

import com.tictactec.ta.lib.Core;
import com.tictactec.ta.lib.MAType;
import com.tictactec.ta.lib.MInteger;
import com.tictactec.ta.lib.RetCode;

import java.util.Arrays;

/**
 * The moving averages of IIndicators.MaType as series: the value at each input index, NaN before
 * the lookback. TA-Lib calculates SMA to T3 and LWMA (its WMA); HMA and SMMA are built here.
 */
class MovingAverages {
    private static final Core CORE = new Core();

    static int lookback(int period, MaType type) {
        switch (type) {
            case HMA:
                // This is the full WMA's lookback plus that of the final WMA over the square root
                // of the period. For period 16: 15 + 4 - 1 = 18.
                return period - 1 + (int) Math.sqrt(period) - 1;
            case LWMA:
                return CORE.wmaLookback(period);
            case SMMA:
                return period - 1;
            default:
                // The mapping is by ordinal, so the first MaType constants must keep TA-Lib's
                // MAType order; reordering either enum picks another average.
                return CORE.movingAverageLookback(period, MAType.values()[type.ordinal()]);
        }
    }

    static double[] series(double[] in, int endIndex, int period, MaType type) {
        switch (type) {
            case HMA: {
                int start = period - 1;
                if (endIndex < start) {
                    return nans(endIndex);
                }
                // period / 2 rounds down and is raised to 1, so periods below 2 still ask for a
                // period of at least 1.
                double[] half = wma(in, endIndex, Math.max(period / 2, 1));
                double[] full = wma(in, endIndex, period);
                double[] raw = new double[endIndex + 1];
                for (int i = 0; i <= endIndex; i++) {
                    raw[i] = 2 * half[i] - full[i];
                }
                // The raw series is NaN before period - 1, where the full WMA starts, so only the
                // part from there on is averaged again. With period 16 and endIndex 30, the slice
                // holds 16 values. The WMA of 4 fills the slice from index 3, which lands at index
                // 18 of ret, matching lookback.
                double[] hull = wma(Arrays.copyOfRange(raw, start, endIndex + 1), endIndex - start, (int) Math.sqrt(period));
                double[] ret = nans(endIndex);
                System.arraycopy(hull, 0, ret, start, hull.length);
                return ret;
            }
            case LWMA:
                return wma(in, endIndex, period);
            case SMMA: {
                double[] ret = nans(endIndex);
                if (endIndex + 1 < period) {
                    return ret;
                }
                double sum = 0;
                for (int i = 0; i < period; i++) {
                    sum += in[i];
                }
                // The seed is the simple average of the first period values; each later value
                // keeps (period - 1)/period of the previous one. With period 3 and inputs 1, 2, 3,
                // 6: ret[2] is 2, then ret[3] is (2·2 + 6)/3 ≈ 3.33.
                ret[period - 1] = sum / period;
                for (int i = period; i <= endIndex; i++) {
                    ret[i] = (ret[i - 1] * (period - 1) + in[i]) / period;
                }
                return ret;
            }
            default: {
                MAType maType = MAType.values()[type.ordinal()];
                return run(type, endIndex, (begIdx, nbElement, out) ->
                        CORE.movingAverage(0, endIndex, in, period, maType, begIdx, nbElement, out));
            }
        }
    }

    private static double[] wma(double[] in, int endIndex, int period) {
        return run(MaType.LWMA, endIndex, (begIdx, nbElement, out) ->
                CORE.wma(0, endIndex, in, period, begIdx, nbElement, out));
    }

    private static double[] nans(int endIndex) {
        double[] ret = new double[endIndex + 1];
        Arrays.fill(ret, Double.NaN);
        return ret;
    }

    /**
     * TA-Lib writes nbElement values from out[0], the first of which belongs to input index
     * begIdx; the copy moves them into place. For example, begIdx 4 and nbElement 6 with endIndex
     * 9 fill ret[4..9] and leave ret[0..3] NaN. Any return code but Success becomes a
     * TaLibException.
     */
    private static double[] run(MaType type, int endIndex, Call call) {
        double[] out = new double[endIndex + 1];
        MInteger begIdx = new MInteger();
        MInteger nbElement = new MInteger();
        RetCode retCode = call.run(begIdx, nbElement, out);
        if (retCode != RetCode.Success) {
            throw new TaLibException(new IllegalArgumentException("TA-Lib " + type + " failed: " + retCode));
        }
        double[] ret = nans(endIndex);
        System.arraycopy(out, 0, ret, begIdx.value, nbElement.value);
        return ret;
    }

    /**
     * Stands for one TA-Lib call over indexes 0..endIndex that writes its begin index, count and
     * values into the holders passed in.
     */
    private interface Call {
        RetCode run(MInteger begIdx, MInteger nbElement, double[] out);
    }
}
