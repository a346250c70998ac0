package com.dalralix.api.feed;

/**
 * Gives a strategy the feed infos it can subscribe to.
 */
public interface IFeedInfoProvider {
}
