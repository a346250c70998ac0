/*
 * The element type of range-bar feeds; adds nothing to IPriceAggregationBar.
 */
package com.dalralix.api.feed;

public interface IRangeBar extends IPriceAggregationBar {
}
