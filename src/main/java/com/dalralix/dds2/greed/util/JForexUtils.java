package com.dalralix.dds2.greed.util;

import com.dalralix.api.IContext;
import com.dalralix.api.IEngine;
import com.dalralix.api.IHistory;
import com.dalralix.api.JFUtils;

/**
 * The utilities of a strategy's context, over its history and its engine's orders.
 */
public class JForexUtils implements JFUtils {
    private final IHistory history;
    private final IContext context;
    private final IEngine orderUtils;

    /**
     * The three references are kept as given; none is checked for null.
     */
    public JForexUtils(IHistory history, IContext context, IEngine orderUtils) {
        this.history = history;
        this.context = context;
        this.orderUtils = orderUtils;
    }
}
