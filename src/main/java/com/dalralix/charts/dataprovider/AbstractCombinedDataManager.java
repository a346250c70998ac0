/*
 * Pairs a buffered timed-data provider with an indicator provider built on top of it, and hands
 * out combined sequences that join timed data with indicator values. The constructor creates the
 * timed provider first and then passes it to the indicator provider factory, so both factories run
 * inside this base constructor. Most operations delegate to one provider or the other. Reloads,
 * descriptor changes, listener registration and start/stop reach both, always timed first. The
 * time zone is read from and stored in the indicator provider.
 */
package com.dalralix.charts.dataprovider;

import com.dalralix.api.ITimedData;
import com.dalralix.api.Instrument;
import com.dalralix.api.JFTimeZone;
import com.dalralix.api.Period;
import com.dalralix.api.indicators.IndicatorWrapper;
import com.dalralix.charts.data.datacache.IFeedDataProvider;
import com.dalralix.charts.data.datacache.change.ICacheChangeTracker;
import com.dalralix.charts.dataprovider.concurrent.IAccessable;
import com.dalralix.charts.dataprovider.data.TimedDataDescriptor;
import com.dalralix.charts.dataprovider.datasequence.ICombinedDataSequence;
import com.dalralix.charts.dataprovider.datasequence.indicator.IIndicatorDataSequence;
import com.dalralix.charts.dataprovider.datasequence.timed.IBufferedTimedDataSequence;
import com.dalralix.charts.dataprovider.indicator.provider.IIndicatorDataProvider;
import com.dalralix.charts.dataprovider.listener.IChartDataChangeListener;
import com.dalralix.charts.dataprovider.timed.IBufferedTimedDataProvider;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressWarnings("unchecked")
public abstract class AbstractCombinedDataManager<T extends ITimedData, TDS extends IBufferedTimedDataSequence<T>, CS extends ICombinedDataSequence<T, TDS>, TDP extends IBufferedTimedDataProvider<T, TDS>, IDP extends IIndicatorDataProvider & IAccessable<IIndicatorDataProvider>>
    implements ICombinedDataManager<T, TDS, CS> {

    /**
     * Owns the raw timed data; the indicator provider is built from it, and the bounds of its
     * sequences drive indicator sequences.
     */
    protected final TDP    timedDataProvider;
    protected final IDP    indicatorDataProvider;
    /**
     * Mirrors whether both providers have been started; only setActive changes it.
     */
    protected AtomicBoolean active = new AtomicBoolean(false);
    
    public AbstractCombinedDataManager(TimedDataDescriptor dataDescriptor, int maxSequenceSize, long time, 
            IFeedDataProvider feedDataProvider, ICacheChangeTracker cacheChangeTracker) {
        // Only a time strictly between 0 and Long.MAX_VALUE is passed on; 0, negative values and
        // Long.MAX_VALUE all become null.
        timedDataProvider = createBufferedTimedDataProvider(dataDescriptor, maxSequenceSize, 
                (time > 0 && time < Long.MAX_VALUE)? time : null, feedDataProvider, cacheChangeTracker);
        // Must follow the timed provider's creation, because the indicator provider receives it as
        // an argument.
        indicatorDataProvider = createIndicatorDataProvider(feedDataProvider, timedDataProvider, cacheChangeTracker);
    }

    /**
     * Runs from the base constructor before the subclass constructor body, so implementations must
     * not rely on subclass instance fields.
     */
    protected abstract TDP createBufferedTimedDataProvider(TimedDataDescriptor dataDescriptor, int maxSequenceSize, 
            Long time, IFeedDataProvider feedDataProvider, ICacheChangeTracker cacheChangeTracker);

    protected abstract IDP createIndicatorDataProvider(IFeedDataProvider feedDataProvider, TDP timedDataProvider, 
            ICacheChangeTracker cacheChangeTracker);

    /**
     * The indicator sequence may be null, as in getBufferedDataSequence and in getDataSequence
     * when no indicator data is requested.
     */
    protected abstract CS createDataSequence(TDS timedDataSequence, IIndicatorDataSequence indicatorDataSequence);

    @Override
    public void clear() {
        timedDataProvider.clear();
    }
    
    @Override
    public void reloadDataFrom(long time) {
        // Both providers reload from the same time, the timed one first.
        timedDataProvider.reloadDataFrom(time);
        indicatorDataProvider.reloadDataFrom(time);
    }

    @Override
    public void changeDataDescriptor(TimedDataDescriptor descriptor) {
        // The timed provider takes the new descriptor first, then the time zone may change, and
        // the indicator provider is notified last.
        timedDataProvider.changeDataDescriptor(descriptor);
        Period newPeriod = descriptor.getPeriod();
        // The zone switches only when the new period exists, allows a non-zero offset, and its
        // zone differs from the current one.
        if (newPeriod != null && Period.canHaveNonZeroOffset(newPeriod) && !getTimeZone().equals(newPeriod.getJFTimeZone())) {
            updateTimeZone(newPeriod.getJFTimeZone());
        }
        indicatorDataProvider.dataDescriptorChanged();
    }

    @Override
    public void setMasterInstrument(Instrument masterInstrument) {
        timedDataProvider.setMasterInstrument(masterInstrument);
    }
    
    @Override
    public TimedDataDescriptor getDataDescriptor() {
        return timedDataProvider.getDataDescriptor();
    }

    @Override
    public CS getDataSequence(int numBefore, long time, int numAfter, boolean needIndicatorsData, boolean volumeMode) {
        TDS timedDataSequence = null;
        IIndicatorDataSequence indicatorDataSequence = null;
        // With indicators, extra bars are fetched around the requested range so shifted or stepped
        // formulas have input outside the visible window.
        if (needIndicatorsData) {
            int wouldBeExtraBefore = indicatorDataProvider.getFormulaMaxShift();
            int wouldBeExtraAfter = Math.abs(indicatorDataProvider.getFormulaMinShift());
            int extraStep = indicatorDataProvider.getFormulaMaxStep();
            boolean sparseIndicators = indicatorDataProvider.isContainsSparseIndicators();

            // Example: numBefore 100, numAfter 50, max shift 10, min shift -5, step 2 gives
            // 100+50+10+2+5+2 = 169; if this is over the buffer capacity, all extras are dropped
            // to zero.
            if (numBefore + numAfter + wouldBeExtraBefore + extraStep + wouldBeExtraAfter + extraStep 
                    > timedDataProvider.getMaxNumberOfDatas() * timedDataProvider.getBufferSizeMultiplier()) {
                wouldBeExtraBefore = wouldBeExtraAfter = extraStep = 0;
            }

            // Extra before is max shift plus step and extra after is the absolute min shift plus
            // step, with the sparse flag passed through.
            timedDataSequence = timedDataProvider.getDataSequence(wouldBeExtraBefore + extraStep, numBefore, 
                    time, numAfter, wouldBeExtraAfter + extraStep, sparseIndicators, volumeMode);
            // The indicator sequence depends on the bounds of the timed sequence, so the timed
            // sequence has to be fetched first.
            indicatorDataSequence = createIndicatorDataSequence(numBefore, time, numAfter, timedDataSequence);
        } else {
            // Without indicators, no extra margins are requested and sparse handling is off.
            timedDataSequence =  timedDataProvider.getDataSequence(0, numBefore, time, numAfter, 0, false, volumeMode);
        }
        CS result = createDataSequence(timedDataSequence, indicatorDataSequence);
        return result;
    }

    /**
     * Aligns the indicator sequence with the timed sequence by passing its time range, location
     * indices, extras, a non-empty flag and its data.
     */
    protected IIndicatorDataSequence createIndicatorDataSequence(int numBefore, long time, int numAfter, TDS timedDataSequence) {
        return indicatorDataProvider.getDataSequence(numBefore, numAfter, time,
                timedDataSequence.getFrom(), timedDataSequence.getTo(), 
                timedDataSequence.getDataLocationFromIndex(), timedDataSequence.getDataLocationToIndex(),
                timedDataSequence.getExtraBefore(), timedDataSequence.getExtraAfter(), 
                !timedDataSequence.isEmpty(), timedDataSequence.getData());
    }

    @Override
    public CS getBufferedDataSequence(int numBefore, long time, int numAfter) {
        TDS timedDataSequence = timedDataProvider.getBufferedDataSequence(numBefore, time, numAfter);
        CS result = createDataSequence(timedDataSequence, null);
        return result;
    }

    @Override
    public T getInProgressData() {
        return timedDataProvider.getInProgressData();
    }

    @Override
    public Long getFirstDataTime() {
        return timedDataProvider.getFirstDataTime();
    }

    @Override
    public Long getFirstDataTime(Period period) {
        return timedDataProvider.getFirstDataTime(period);
    }

    @Override
    public Long getLastDataTime() {
        return timedDataProvider.getLastDataTime();
    }

    @Override
    public void addDataChangeListener(IChartDataChangeListener dataChangeListener) {
        // Registers the same listener with both providers, so changes to candles or indicators
        // both reach it.
        timedDataProvider.addDataChangeListener(dataChangeListener);
        indicatorDataProvider.addDataChangeListener(dataChangeListener);
    }

    @Override
    public void removeDataChangeListener(IChartDataChangeListener dataChangeListener) {
        timedDataProvider.removeDataChangeListener(dataChangeListener);
        indicatorDataProvider.removeDataChangeListener(dataChangeListener);
    }
    
    
    @Override
    public void addDataChangeListener(IChartDataChangeListener dataChangeListener, int subPanelId) {
        indicatorDataProvider.addDataChangeListener(dataChangeListener, subPanelId);
    }

    @Override
    public void removeDataChangeListeners(int subPanelId) {
        indicatorDataProvider.removeDataChangeListeners(subPanelId);
    }

    @Override
    public Long getLatestDataTime(int indicatorId) {
        return indicatorDataProvider.getLatestDataTime(indicatorId);
    }

    @Override
    public Object getLatestValue(int indicatorId, int outputIdx) {
        return indicatorDataProvider.getLatestValue(indicatorId, outputIdx);
    }

    @Override
    public boolean containsIndicator(int id) {
        return indicatorDataProvider.containsIndicator(id);
    }

    @Override
    public boolean addIndicator(IndicatorWrapper indicator) {
        return indicatorDataProvider.addIndicator(indicator);
    }

    @Override
    public boolean editIndicator(int id, boolean inputContextChanged, boolean synchronizeWrapper) {
        return indicatorDataProvider.editIndicator(id, inputContextChanged, synchronizeWrapper);
    }

    @Override
    public boolean removeIndicator(int id) {
        return indicatorDataProvider.removeIndicator(id);
    }

    @Override
    public Collection<Integer> removeIndicators(Collection<Integer> ids) {
        return indicatorDataProvider.removeIndicators(ids);
    }

    @Override
    public void resetIndicators(List<IndicatorWrapper> indicators) {
        indicatorDataProvider.resetIndicators(indicators);
    }

    @Override
    public void setActive(boolean active) {
        if (this.active.get() == active) {
            return;
        }
        if (this.active.get()) {
            this.active.set(active);
            timedDataProvider.stop();
            indicatorDataProvider.stop();
        } else {
            this.active.set(active);
            timedDataProvider.start();
            indicatorDataProvider.start();
        }
    }

    @Override
    public boolean isActive() {
        return active.get();
    }

    @Override
    public void changeMaxSequenceSize(int maxSequenceSize) {
        // Only the timed provider's buffer is resized; the indicator provider is not told here.
        timedDataProvider.changeMaxBufferSize(maxSequenceSize);
    }

    @Override
    public JFTimeZone getTimeZone() {
        return indicatorDataProvider.getTimeZone();
    }

    @Override
    public void updateTimeZone(JFTimeZone timeZone) {
        indicatorDataProvider.setTimeZone(timeZone);
    }

}
