package com.dalralix.api;

/**
 * A context service that the strategy may have injected; the client offers none yet.
 */
public interface IDataService {

    /**
     * Removes the strategy's listeners of high and low changes, as its run ends.
     */
    void removeAllHighLowListeners();
}
