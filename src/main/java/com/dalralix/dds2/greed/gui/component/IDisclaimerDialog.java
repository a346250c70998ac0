package com.dalralix.dds2.greed.gui.component;

import java.awt.Component;

/**
 * A disclaimer dialog shown over a parent component; it returns when the user has answered.
 */
public interface IDisclaimerDialog extends IDisclaimer {

	/**
	 * This blocks, so code after the call runs only once the user has answered.
	 */
	void showDialog(Component parent);
}
