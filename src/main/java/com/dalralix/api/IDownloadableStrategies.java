package com.dalralix.api;

/**
 * The strategies a strategy may download and run; none is offered in this program.
 */
public interface IDownloadableStrategies {
}
