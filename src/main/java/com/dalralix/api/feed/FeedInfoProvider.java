package com.dalralix.api.feed;

/**
 * The feed infos of the program's instruments.
 */
public class FeedInfoProvider implements IFeedInfoProvider {
}
