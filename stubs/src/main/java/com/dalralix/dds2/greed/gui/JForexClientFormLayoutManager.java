/*
 * Stand-in for the platform's main window: a frame with the workspace tree on the left, the
 * main tabs (charts and source editors) in the middle, the bottom tabs below and a menu bar. It
 * is the plug-ins' user interface: a plug-in's tab, asked for by name, is added once and found
 * again after.
 */
package com.dalralix.dds2.greed.gui;

import com.dalralix.api.impl.connect.plugin.IPluginUserInterface;
import com.dalralix.api.plugins.ui.UIFactory;
import com.dalralix.dds2.greed.gui.component.chart.ChartTabsAndFramesController;
import com.dalralix.dds2.greed.gui.component.tree.WorkspaceJTree;
import com.dalralix.dds2.greed.gui.component.tree.nodes.WorkspaceNodeFactory;
import com.dalralix.ui.components.panel.ApiReferencedJPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

public class JForexClientFormLayoutManager implements IPluginUserInterface {
    private final JFrame frame = new JFrame("Dalralix");
    private final JTabbedPane leftTabs = new JTabbedPane();
    private final JTabbedPane mainTabs = new JTabbedPane();
    private final JTabbedPane bottomTabs = new JTabbedPane();
    private final JMenuBar menuBar = new JMenuBar();
    private final WorkspaceJTree workspaceJTree = new WorkspaceJTree();
    private final WorkspaceNodeFactory workspaceNodeFactory = new WorkspaceNodeFactory();
    private final ChartTabsAndFramesController chartTabsController = new ChartTabsAndFramesController(mainTabs);

    public JForexClientFormLayoutManager() {
        leftTabs.addTab("Workspace", new JScrollPane(workspaceJTree));
        bottomTabs.setPreferredSize(new Dimension(800, 250));
        JSplitPane center = new JSplitPane(JSplitPane.VERTICAL_SPLIT, mainTabs, bottomTabs);
        center.setResizeWeight(0.7);
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftTabs, center);
        split.setDividerLocation(320);
        frame.setJMenuBar(menuBar);
        frame.getContentPane().add(split, BorderLayout.CENTER);
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.setSize(1200, 820);
    }

    public JFrame getFrame() {
        return frame;
    }

    public WorkspaceJTree getWorkspaceJTree() {
        return workspaceJTree;
    }

    public WorkspaceNodeFactory getWorkspaceNodeFactory() {
        return workspaceNodeFactory;
    }

    public ChartTabsAndFramesController getChartTabsController() {
        return chartTabsController;
    }

    @Override
    public ApiReferencedJPanel getBottomTab(String tabName, int position) {
        return tab(bottomTabs, tabName, position);
    }

    @Override
    public void removeBottomTab(String tabName, int position) {
        remove(bottomTabs, tabName);
    }

    @Override
    public ApiReferencedJPanel getMainTab(String tabName, int position) {
        return tab(mainTabs, tabName, position);
    }

    @Override
    public void removeMainTab(String tabName, int position) {
        remove(mainTabs, tabName);
    }

    @Override
    public ApiReferencedJPanel getLeftTab(String tabName, int position) {
        return tab(leftTabs, tabName, position);
    }

    @Override
    public void removeLeftTab(String tabName, int position) {
        remove(leftTabs, tabName);
    }

    @Override
    public JMenu addMenu(String menuName) {
        JMenu menu = new JMenu(menuName);
        menuBar.add(menu);
        menuBar.revalidate();
        return menu;
    }

    @Override
    public void removeMenu(JMenu menu) {
        menuBar.remove(menu);
        menuBar.revalidate();
    }

    @Override
    public UIFactory getUIFactory() {
        return new UIFactory() {
        };
    }

    private static ApiReferencedJPanel tab(JTabbedPane tabs, String tabName, int position) {
        int index = tabs.indexOfTab(tabName);
        if (index >= 0) {
            return (ApiReferencedJPanel) tabs.getComponentAt(index);
        }
        ApiReferencedJPanel panel = new ApiReferencedJPanel();
        tabs.insertTab(tabName, null, panel, null, position < 0 || position > tabs.getTabCount() ? tabs.getTabCount() : position);
        tabs.setSelectedComponent(panel);
        return panel;
    }

    private static void remove(JTabbedPane tabs, String tabName) {
        int index = tabs.indexOfTab(tabName);
        if (index >= 0) {
            tabs.removeTabAt(index);
        }
    }
}
