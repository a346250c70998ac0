/*
 * Contract for a progress listener that tracks a loaded percentage against a total, can report to
 * a super listener of the same kind, and holds a plain original listener.
 */
package com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter;

import com.dalralix.charts.data.datacache.ILoadingProgressListener;
import com.dalralix.charts.math.dataprovider.TargetProcessEnum;

import java.math.BigDecimal;

public interface IPercentLoadingProgressListener extends ILoadingProgressListener {

    void setPercentLoaded(BigDecimal percentLoaded);
    /**
     * Takes a change rather than an absolute value, while setPercentLoaded sets the value
     * directly.
     */
    BigDecimal updatePercentLoaded(BigDecimal percentDiff);
    BigDecimal getPercentLoaded();


    void setTotalPercent(BigDecimal totalPercent);
    BigDecimal getTotalPercent();

    void setSuperPercentListener(IPercentLoadingProgressListener superPercentListener);

    void setOriginalListener(ILoadingProgressListener originalListener);
    ILoadingProgressListener getOriginalListener();


    TargetProcessEnum getTargetProcess();

}
