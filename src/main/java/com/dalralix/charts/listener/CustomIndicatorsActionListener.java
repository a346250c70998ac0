/*
 * Declares a single callback that receives the wrapper of a newly registered custom indicator.
 */
package com.dalralix.charts.listener;

import com.dalralix.api.impl.CustIndicatorWrapper;

public interface CustomIndicatorsActionListener {
    void customIndicatorRegistered(CustIndicatorWrapper indicatorWrapper);
}
