package com.dalralix.api;

/**
 * A strategy or indicator that the platform downloads from the storage before it runs.
 */
public interface IDownloadableStrategy {

    enum ComponentType {
        BLOCK_STRATEGY,
        BLOCK_OWN_STRATEGY,
        BLOCK_INDICATOR
    }
}
