/*
 * Stand-in for the platform's controller of the main window's tabs: here it only opens a source
 * editor of the editor registry in a tab of its own, titled with the source's name.
 */
package com.dalralix.dds2.greed.gui.component.chart;

import com.dalralix.api.impl.JFRunnableWrapper;
import com.dalralix.dds2.greed.agent.strategy.ide.EditorFactory;
import com.dalralix.dds2.greed.agent.strategy.ide.api.Editor;
import com.dalralix.dds2.greed.agent.strategy.ide.api.ServiceSourceType;
import com.dalralix.dds2.greed.agent.strategy.ide.impl.EditorStatusBar;

import java.awt.Component;

import javax.swing.JTabbedPane;

public class ChartTabsAndFramesController {
    private final JTabbedPane mainTabs;

    public ChartTabsAndFramesController(JTabbedPane mainTabs) {
        this.mainTabs = mainTabs;
    }

    public void addServiceSourceEditor(int id, JFRunnableWrapper<?> wrapper, ServiceSourceType serviceSourceType, boolean readOnly) {
        Editor editor = EditorFactory.getRegistry().openEditor(id, wrapper.getSourceFile(), new EditorStatusBar(), null,
                serviceSourceType, "text/java");
        mainTabs.addTab(wrapper.getName(), (Component) editor);
        mainTabs.setSelectedComponent((Component) editor);
    }

    /**
     * The client opens no chart tabs, so there is none to close.
     */
    public void closeChart(int panelId) {
    }
}
