package com.dalralix.api.impl;

import com.dalralix.api.IDownloadableStrategies;

/**
 * The downloadable strategies of a strategy's context; none is offered in this program.
 */
public class DownloadableStrategies implements IDownloadableStrategies {
}
