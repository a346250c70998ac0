package com.dalralix.api.impl.connect.plugin;

import com.dalralix.api.IUserInterface;
import com.dalralix.api.plugins.ui.UIFactory;
import com.dalralix.ui.components.panel.ApiReferencedJPanel;

import javax.swing.JMenu;

/**
 * Every get*Tab call is keyed by tab name, so asking again with the same name returns the existing
 * panel instead of adding another. Each remove*Tab takes the same name and position.
 */
public interface IPluginUserInterface extends IUserInterface {

	/**
	 * Retrieves, or create a new plugin tab in bottom panel, identified 
	 * by tabName parameter. If the tab already exists, it is retrieved. 
	 * If it doesn't exists, new one is created and added to the embedded JForex-Platform,
	 * tool panes in 'position' position. If position is lower than 0, the tab is added
	 * to the end of the panes.
	 * 
	 * @param tabName identification of the tab
	 * @param position position of the tab inside the boTool panel in embedded JForex-Platform,
	 * if position is lower than 0, the tab is added to the end of the panes. 
	 * @return plugin tab
	 */	
	public ApiReferencedJPanel getBottomTab(String tabName, int position);
	
	/**
	 * Removes the tab identified by tabName and position in bottomInsetPanel
	 * 
	 * @param tabName identification of the tab
	 */
	public void removeBottomTab(String tabName, int position);
	
	/**
	 * Retrieves, or create a new plugin tab in main panel, identified 
	 * by tabName parameter. If the tab already exists, it is retrieved. 
	 * If it doesn't exists, new one is created and added to the embedded JForex-Platform,
	 * tab panes in 'position' position. If position is lower than 0, the tab is added
	 * to the end of the panes.
	 * 
	 * @param tabName identification of the tab
	 * @param position position of the tab inside the main tabbed pane in embedded JForex-Platform,
	 * if position is lower than 0, the tab is added to the end of the panes. 
	 * @return plugin tab
	 */	
	public ApiReferencedJPanel getMainTab(String tabName, int position);

	/**
	 * Removes the tab identified by tabName and position in chartTabbedPane
	 * 
	 * @param tabName identification of the tab
	 */
	public void removeMainTab(String tabName, int position);
	
	/**
	 * Retrieves, or create a new plugin tab in left panel, identified 
	 * by tabName parameter. If the tab already exists, it is retrieved. 
	 * If it doesn't exists, new one is created and added to the embedded JForex-Platform,
	 * ToolPanes TopPane in 'position' position. If position is lower than 0, the tab is added
	 * to the end of the panes.
	 * 
	 * @param tabName identification of the tab
	 * @param position position of the tab inside the left panel in embedded JForex-Platform,
	 * if position is lower than 0, the tab is added to the end of the panes. 
	 * @return plugin tab
	 */	
	public ApiReferencedJPanel getLeftTab(String tabName, int position);
	
	/**
	 * Removes the tab identified by tabName and position in top panel of ToolPanes
	 * 
	 * @param tabName identification of the tab
	 */
	public void removeLeftTab(String tabName, int position);
	
	/**
	 * Creates a new menu item in the embedded JForex-Platform menubar
	 * 
	 * @param menuName name of the menu
	 * @return created Menu
	 */
	public JMenu addMenu(String menuName);
	
	/**
	 * Removes the menu item from the embedded JForex-Platform Menu
	 */
	public void removeMenu(JMenu menu);
	
	/**
	 * Creates UI factory used by plugin.
	 */
	public UIFactory getUIFactory();
}
