/*
 * Contract for a component that manages a set of indicators keyed by integer IDs and serves their
 * computed output. Indicators can be added, edited, removed singly or in bulk, or replaced
 * wholesale through resetIndicators. Listeners subscribe either to the whole provider or to a
 * single indicator ID. Callers read output sequences, latest values and aggregate formula shift,
 * step, lookback and lookforward bounds. Start, stop and setActive control the lifecycle, and a
 * time zone is held for use by implementations.
 */
package com.dalralix.charts.dataprovider.indicator.provider;

import com.dalralix.api.ITimedData;
import com.dalralix.api.JFTimeZone;
import com.dalralix.api.indicators.IndicatorWrapper;
import com.dalralix.charts.dataprovider.datasequence.indicator.IIndicatorDataSequence;
import com.dalralix.charts.dataprovider.listener.IIndicatorDataChangeListener;
import com.dalralix.charts.dataprovider.listener.ITimedDataChangeListener;

import java.util.Collection;
import java.util.List;

public interface IIndicatorDataProvider {

	public boolean containsIndicator(int indicatorID);

	/**
	 * Declared to throw IllegalArgumentException, as are editIndicator, removeIndicator,
	 * getLatestValue and getLatestDataTime, so callers must be ready for it.
	 */
	public boolean addIndicator(IndicatorWrapper indicatorWrapper) throws IllegalArgumentException;

	public boolean editIndicator(int indicatorID, boolean active, boolean visible) throws IllegalArgumentException;

	public boolean removeIndicator(int indicatorId) throws IllegalArgumentException;

	public Collection<Integer> removeIndicators(Collection<Integer> indicatorIds);

	public void resetIndicators(List<IndicatorWrapper> indicators);

	public void addDataChangeListener(IIndicatorDataChangeListener indicatorDataChangeListener);

	public void removeDataChangeListener(IIndicatorDataChangeListener indicatorDataChangeListener);

	public void addDataChangeListener(ITimedDataChangeListener timedDataChangeListener, int indicatorID);

	public void removeDataChangeListeners(int indicatorID);

	public void start();

	public void stop();

	public void setActive(boolean active);

	public boolean isActive();

	public void reloadDataFrom(long from);

	public void dataDescriptorChanged();

	/**
	 * Besides the indicator ID, output index and time range, the caller passes recalculation hints
	 * and the primary time frame's data array.
	 */
	public IIndicatorDataSequence getDataSequence(int indicatorID, int outputIndex, long from, long to,
			long dependablePrimaryDataHasChanged, int dependablePrimaryInstrumentIndex, int newIndicatorInFormulaDataIndex, int recalculateFromIndex,
			int formulaInSourceTimeFrame, boolean formulaRecalculated, ITimedData[] primaryTimeFrameData);

	public int getFormulaMinShift();

	public int getFormulaMaxShift();

	public int getFormulaMaxStep();

	public int getFormulaMaxLookback();

	public int getFormulaMaxLookforward();

	public boolean isContainsSparseIndicators();

	public Object getLatestValue(int indicatorID, int outputIndex) throws IllegalArgumentException;

	/**
	 * Returns a boxed Long, so unlike a primitive long the result can be null.
	 */
	public Long getLatestDataTime(int indicatorID) throws IllegalArgumentException;

	public void setTimeZone(JFTimeZone timeZone);

	public JFTimeZone getTimeZone();

}
