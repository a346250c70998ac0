/*
 * Adds to the inherited time interval an instrument that can be read and replaced.
 */
package com.dalralix.charts.data.datacache.preloader;

import com.dalralix.api.Instrument;
import com.dalralix.charts.data.datacache.wrapper.ITimeInterval;

public interface IInstrumentTimeInterval extends ITimeInterval {

    Instrument getInstrument();
    
    void setInstrument(Instrument instrument);
}
