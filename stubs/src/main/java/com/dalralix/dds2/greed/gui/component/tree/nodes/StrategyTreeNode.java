/*
 * Stand-in for the workspace tree's node of a strategy: it holds the strategy's bean and shows
 * its name.
 */
package com.dalralix.dds2.greed.gui.component.tree.nodes;

import com.dalralix.api.impl.StrategyWrapper;
import com.dalralix.dds2.greed.agent.strategy.bean.StrategyNewBean;

import javax.swing.tree.DefaultMutableTreeNode;

public class StrategyTreeNode extends DefaultMutableTreeNode {
    private final StrategyWrapper wrapper;

    public StrategyTreeNode(StrategyWrapper wrapper, StrategyNewBean bean) {
        super(bean, false);
        this.wrapper = wrapper;
    }

    public StrategyNewBean getBean() {
        return (StrategyNewBean) getUserObject();
    }

    public StrategyWrapper getWrapper() {
        return wrapper;
    }
}
