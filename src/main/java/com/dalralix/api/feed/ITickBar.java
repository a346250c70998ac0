/*
 * The element type of tick-bar feeds; adds nothing to IPriceAggregationBar.
 */
package com.dalralix.api.feed;

public interface ITickBar extends IPriceAggregationBar {
}
