/*
 * Wraps an ILoadingProgressListener and forwards dataLoaded, loadingFinished and stopJob to it,
 * while also tracking how much of a percent budget has been used. updatePercentLoaded adds
 * increments to a running total, caps that total at totalPercent, and passes the accepted part on
 * to an optional super listener. This lets nested listeners each own a slice of a parent's budget.
 * When the original listener is null, an empty LoadingProgressAdapter is stored in its place, so
 * forwarding never has to check for null.
 */
package com.dalralix.charts.data.datacache.pamanager.dataload.beforetimeafter;

import com.dalralix.charts.data.datacache.ILoadingProgressListener;
import com.dalralix.charts.data.datacache.LoadingProgressAdapter;
import com.dalralix.charts.math.dataprovider.TargetProcessEnum;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.concurrent.atomic.AtomicReference;

public class PercentLoadingProgressListenerImpl implements IPercentLoadingProgressListener {
    /**
     * Kept non-null: the constructor and setOriginalListener both swap a null argument for an
     * empty adapter before storing it.
     */
    private AtomicReference<ILoadingProgressListener> originalListener = new AtomicReference<ILoadingProgressListener>();
    private AtomicReference<IPercentLoadingProgressListener> superListener = new AtomicReference<IPercentLoadingProgressListener>();
    /**
     * Running sum of accepted increments. updatePercentLoaded keeps it at or below totalPercent,
     * but setPercentLoaded stores any value without the cap.
     */
    private BigDecimal percentLoaded;
    private BigDecimal totalPercent;
    /**
     * Ten significant digits with half-up rounding, used for the zero defaults and for every add
     * and subtract in this class.
     */
    private final MathContext mathContext = new MathContext(10, RoundingMode.HALF_UP);
    private TargetProcessEnum targetProcess;

    public PercentLoadingProgressListenerImpl() {
        this(null, null);
    }

    public PercentLoadingProgressListenerImpl(ILoadingProgressListener originalListener) {
        this(originalListener, null);
    }

    public PercentLoadingProgressListenerImpl(ILoadingProgressListener originalListener, BigDecimal totalPercent) {
        this(originalListener, totalPercent, null);
    }

    public PercentLoadingProgressListenerImpl(ILoadingProgressListener originalListener, BigDecimal totalPercent,
            IPercentLoadingProgressListener superListener) {
        this(null, originalListener, totalPercent, superListener);
    }

    public PercentLoadingProgressListenerImpl(TargetProcessEnum targetProcess, ILoadingProgressListener originalListener,
            BigDecimal totalPercent, IPercentLoadingProgressListener superListener) {
        this.targetProcess = targetProcess;
        if (originalListener == null) {
            this.originalListener.set(new LoadingProgressAdapter() {
            });
        } else {
            this.originalListener.set(originalListener);
        }
        // With a null total the budget is zero. An update of 0.1 then gives 0.1 > 0, so it takes
        // the capping branch: the super listener receives 0 and percentLoaded stays 0.
        if (totalPercent == null) {
            this.totalPercent = new BigDecimal(0, mathContext);
        } else {
            this.totalPercent = totalPercent;
        }
        this.percentLoaded = new BigDecimal(0, mathContext);
        this.superListener.set(superListener);
    }

    @Override
	public void dataLoaded(long start, long end, long currentPosition, String information) {
        originalListener.get().dataLoaded(start, end, currentPosition, information);
    }

    @Override
	public void loadingFinished(boolean allDataLoaded, long start, long end, long currentPosition, Throwable e) {
        originalListener.get().loadingFinished(allDataLoaded, start, end, currentPosition, e);
    }

    @Override
	public boolean stopJob() {
        return originalListener.get().stopJob();
    }

    @Override
    public void setPercentLoaded(BigDecimal percent) {
        percentLoaded = percent;
    }

    @Override
    public BigDecimal getPercentLoaded() {
        return percentLoaded;
    }

    @Override
    public BigDecimal updatePercentLoaded(BigDecimal percent) {
        IPercentLoadingProgressListener sList = superListener.get();
        // Compares as doubles. Example: total 0.5, loaded 0.4, update 0.2 gives a sum of 0.6 >
        // 0.5, so the else branch runs.
        if (percentLoaded.add(percent, mathContext).doubleValue() <= totalPercent.doubleValue()) {
            percentLoaded = percentLoaded.add(percent, mathContext);
            if (sList != null) {
                // The whole increment fits, so the parent receives exactly the same amount.
                sList.updatePercentLoaded(percent);
            }
        } else {
            if (sList != null) {
                // Only the remainder is forwarded, so the parent never gets more than this
                // listener's slice. In the example above it receives 0.1; once the total is
                // reached, the remainder is 0.
                sList.updatePercentLoaded(totalPercent.subtract(percentLoaded, mathContext));
            }
            percentLoaded = totalPercent;
        }

        // Returns the new running total, not the amount that was accepted.
        return percentLoaded;
    }

    @Override
    public void setTotalPercent(BigDecimal totalPercent) {
        // percentLoaded is left unchanged. Later updates are compared against the new total.
        this.totalPercent = totalPercent;
    }

    @Override
    public BigDecimal getTotalPercent() {
        return totalPercent;
    }

    @Override
    public void setSuperPercentListener(IPercentLoadingProgressListener superListener) {
        this.superListener.set(superListener);
    }

    @Override
    public void setOriginalListener(ILoadingProgressListener originalListener) {
        if (originalListener == null) {
            this.originalListener.set(new LoadingProgressAdapter() {
            });
        } else {
            this.originalListener.set(originalListener);
        }
    }

    @Override
    public ILoadingProgressListener getOriginalListener() {
        return originalListener.get();
    }

    @Override
    public TargetProcessEnum getTargetProcess() {
        return targetProcess;
    }
}
