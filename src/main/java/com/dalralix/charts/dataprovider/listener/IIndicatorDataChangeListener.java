package com.dalralix.charts.dataprovider.listener;

import java.util.Collection;

/**
 * Listener interface with methods that will be invoked after indicator data changes.
 * 
 * @see IChartDataChangeListener
 */
public interface IIndicatorDataChangeListener {

    /**
     * The specified indicator was added.
     * @param shiftCount number of items that are shifted back by at the beginning of the data
     */
    public void indicatorAdded(int shiftCount);

    /**
     * The specified indicator's data was changed.
     * @param shiftCount number of items that are shifted back by at the beginning of the data
     */
    public void indicatorChanged(int shiftCount);

    /**
     * The specified indicator was deleted from processing.
     * @param shiftCount number of items that are shifted back by at the beginning of the data
     */
    public void indicatorRemoved(int shiftCount);

    /**
     * Batch form of indicatorRemoved, given the shift count of every indicator removed at once. An
     * empty collection means nothing was removed.
     */
    public void indicatorsRemoved(Collection<Integer> shiftCountsOfRemoved);
    
    /**
     * Indicator calculation has started.
     */
	public void calculationStarted();
	
	/**
	 * Indicator calculation has finished.
	 */
	public void calculationFinished();
}
