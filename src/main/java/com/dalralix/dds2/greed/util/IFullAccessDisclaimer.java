package com.dalralix.dds2.greed.util;

import com.dalralix.dds2.greed.agent.compiler.JFXPack;
import com.dalralix.dds2.greed.gui.component.IDisclaimer;

/**
 * Adds a variant of showDialog that reports acceptance directly and takes the component suggesting
 * access.
 */
public interface IFullAccessDisclaimer extends IDisclaimer {
	
	/**
	 * Shows "full access" disclaimer.
	 *
	 * @param suggester suggesting component
	 *
	 * @return "Full Access Strategies" disclaimer accepted or not.
	 */
	boolean showDialog(JFXPack suggester);
}
