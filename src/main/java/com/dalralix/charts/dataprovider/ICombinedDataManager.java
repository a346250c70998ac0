/*
 * Declares what a chart can ask of a combined data manager: windows of timed data with indicator
 * output, indicators looked up by integer id, change listeners, and switches for the descriptor,
 * master instrument, time zone, active flag and maximum sequence size. The type parameters tie the
 * element type T to its buffered sequence TDS and to the combined sequence CS that the getters
 * return, so one manager hands out sequences of only one data type.
 */
package com.dalralix.charts.dataprovider;

import com.dalralix.api.ITimedData;
import com.dalralix.api.Instrument;
import com.dalralix.api.JFTimeZone;
import com.dalralix.api.Period;
import com.dalralix.api.indicators.IndicatorWrapper;
import com.dalralix.charts.dataprovider.data.TimedDataDescriptor;
import com.dalralix.charts.dataprovider.datasequence.ICombinedDataSequence;
import com.dalralix.charts.dataprovider.datasequence.timed.IBufferedTimedDataSequence;
import com.dalralix.charts.dataprovider.listener.IChartDataChangeListener;

import java.util.Collection;
import java.util.List;

public interface ICombinedDataManager<T extends ITimedData, TDS extends IBufferedTimedDataSequence<T>, CS extends ICombinedDataSequence<T, TDS>> {

	void clear();

	void reloadDataFrom(long time);

	void changeDataDescriptor(TimedDataDescriptor timedDataDescriptor);

	TimedDataDescriptor getDataDescriptor();

	void setMasterInstrument(Instrument instrument);

	/**
	 * Unlike getBufferedDataSequence, this takes two flags that decide whether the one-second
	 * extras before and after are used.
	 */
	CS getDataSequence(int numBefore, long time, int numAfter, boolean useOneSecExtraBefore, boolean useOneSecExtraAfter);

	CS getBufferedDataSequence(int numBefore, long time, int numAfter);

	T getInProgressData();

	/**
	 * The boxed Long return types of these time getters admit null, so callers should check before
	 * unboxing.
	 */
	Long getFirstDataTime();

	Long getFirstDataTime(Period period);

	Long getLastDataTime();

	void addDataChangeListener(IChartDataChangeListener listener);

	void removeDataChangeListener(IChartDataChangeListener listener);

	/**
	 * Listeners can be added with or without a priority, but removeDataChangeListeners takes only
	 * a priority, so it removes by group rather than by listener.
	 */
	void addDataChangeListener(IChartDataChangeListener listener, int priority);

	void removeDataChangeListeners(int priority);

	Long getLatestDataTime(int subBarIndex);

	/**
	 * The Object return type means callers must cast the value themselves.
	 */
	Object getLatestValue(int indicatorId, int outputValue);

	boolean containsIndicator(int indicatorId);

	/**
	 * addIndicator takes a wrapper, while edit and remove take only the integer id;
	 * removeIndicators returns its result as a collection of Integer ids.
	 */
	boolean addIndicator(IndicatorWrapper indicator);

	boolean editIndicator(int indicatorId, boolean persistSettings, boolean processedPersistLoaded);

	boolean removeIndicator(int indicatorId);

	Collection<Integer> removeIndicators(Collection<Integer> indicatorIds);

	void resetIndicators(List<IndicatorWrapper> newIndicators);

	void setActive(boolean active);

	boolean isActive();

	void changeMaxSequenceSize(int maxSequenceSize);

	JFTimeZone getTimeZone();

	void updateTimeZone(JFTimeZone timeZone);

}
