/*
 * Gives the time of a tick or bar, shared by both.
 */
package com.dalralix.api;

public interface ITimedData {
    long getTime();
}
