/*
 * Logs a strategy's exception together with the callback source it came from, then cancels the
 * tester's loading progress through the shared start context.
 */
package com.dalralix.dds2.greed.agent.strategy.tester.start;

import com.dalralix.api.system.IStrategyExceptionHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultStrategyExceptionHandler implements IStrategyExceptionHandler {

    private final Logger LOGGER = LoggerFactory.getLogger(DefaultStrategyExceptionHandler.class);
    private TesterStartContext testerStartContext;

    DefaultStrategyExceptionHandler(TesterStartContext testerStartContext) {
        this.testerStartContext = testerStartContext;
    }

    @Override
    public void onException(long strategyId, Source source, Throwable t) {
        LOGGER.error("Exception thrown while running " + source + " method: " + t.getMessage(), t);
        // The loading progress listener is cancelled after every reported exception, whatever its
        // source.
        testerStartContext.loadingProgressListener.cancel();
    }

}
