package com.dalralix.charts.data.datacache.kagi;

import com.dalralix.api.feed.IKagi;
import com.dalralix.api.feed.ITailoredFeedDescriptor;
import com.dalralix.charts.data.datacache.TickData;
import com.dalralix.charts.data.datacache.priceaggregation.ISessionCreator;

/**
 * Interface for creating KagiData objects
 * 
 */
public interface IKagiCreator extends ISessionCreator<IKagi, TickData, IKagiLiveFeedListener, ITailoredFeedDescriptor<IKagi>>{

    /**
     * @return line that is currently in progress
     */
    public IKagi getInProgressLine();
    
	/**
	 * Sets up last kagi data
	 * 
	 * @param lines
	 */
	public void setupLastData(IKagi[] lines);

    /**
     * Sets up the last completed line and the line in progress
     */
    public void setupLastData(IKagi prevCompletedLine, IKagi inProgressLine);

}
