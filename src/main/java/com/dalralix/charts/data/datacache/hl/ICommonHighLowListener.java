/*
 * Callback that is handed a HighLowInfo when it is updated.
 */
package com.dalralix.charts.data.datacache.hl;

public interface ICommonHighLowListener {

    public abstract void highLowInfoUpdated(
			HighLowInfo highLowInfo);

}
