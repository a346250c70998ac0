/*
 * Stand-in for the workspace tree's node factory: it makes a strategy's node.
 */
package com.dalralix.dds2.greed.gui.component.tree.nodes;

import com.dalralix.api.impl.StrategyWrapper;
import com.dalralix.dds2.greed.agent.strategy.bean.StrategyNewBean;

public class WorkspaceNodeFactory {

    public StrategyTreeNode createStrategyTreeNodeFrom(StrategyWrapper wrapper, StrategyNewBean bean) {
        return new StrategyTreeNode(wrapper, bean);
    }
}
