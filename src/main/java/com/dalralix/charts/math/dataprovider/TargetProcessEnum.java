package com.dalralix.charts.math.dataprovider;

/**
 * Enumerates possible targets(sources) of the proccessing event
 */
public  enum TargetProcessEnum {
    //currently supported targets
    DATA, ORDERS, CALCULATION
}
