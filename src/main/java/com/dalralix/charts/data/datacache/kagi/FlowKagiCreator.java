package com.dalralix.charts.data.datacache.kagi;

import com.dalralix.api.feed.IKagi;
import com.dalralix.api.feed.ITailoredFeedDescriptor;

/**
 * {@link KagiCreator} implementation that keeps only the last element
 */
public class FlowKagiCreator extends KagiCreator {

    public FlowKagiCreator(ITailoredFeedDescriptor<IKagi> feedDescriptor) {
        super(1, true, feedDescriptor, null);
    }

    @Override
    public boolean isAllDesiredDataLoaded(){
    	// Always false, so this creator never reports loading as complete.
    	return false;
    }
    
    @Override
    protected void resetResulArray() {
        //we do not need to show the whole history. just need to update the last element
        result = new KagiData[1];
    }

    @Override
    public int getLastElementIndex(){
    	// Always 0, because the result array holds a single element.
    	return 0;
    }
}
