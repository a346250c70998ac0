/*
 * Stand-in for the transport message part with an instrument's swap rates, long and short.
 */
package com.dalralix.dds3.transport.msg.api;

public class RolloverDetails {
    private double longSwapRateCoefficient;
    private double shortSwapRateCoefficient;

    public double getLongSwapRateCoefficient() {
        return longSwapRateCoefficient;
    }

    public void setLongSwapRateCoefficient(double longSwapRateCoefficient) {
        this.longSwapRateCoefficient = longSwapRateCoefficient;
    }

    public double getShortSwapRateCoefficient() {
        return shortSwapRateCoefficient;
    }

    public void setShortSwapRateCoefficient(double shortSwapRateCoefficient) {
        this.shortSwapRateCoefficient = shortSwapRateCoefficient;
    }
}
