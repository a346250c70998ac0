/*
 * Looks up a high/low manager per period, resets all managers, and disposes.
 */
package com.dalralix.charts.data.datacache.hl;

import com.dalralix.api.Period;

public interface IHighLowManagerProvider {
	public IHighLowManager getHighLowManager(final Period period);
	public void resetHighLowManagers();
	public void dispose();
}
