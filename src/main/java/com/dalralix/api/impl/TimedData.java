/*
 * Extends ITimedData with a setter so an implementation's timestamp can be changed.
 */
package com.dalralix.api.impl;

import com.dalralix.api.ITimedData;

public interface TimedData extends ITimedData {

    void setTime(long time);

}
