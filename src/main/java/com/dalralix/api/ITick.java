package com.dalralix.api;

/**
 * A quote; the arrays hold the market depth, best price first.
 */
public interface ITick extends ITimedData {
    double getAsk();

    double getBid();

    double getAskVolume();

    double getBidVolume();

    double[] getAsks();

    double[] getBids();

    double[] getAskVolumes();

    double[] getBidVolumes();
}
