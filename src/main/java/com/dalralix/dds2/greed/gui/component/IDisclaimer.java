package com.dalralix.dds2.greed.gui.component;

import com.dalralix.dds2.greed.util.PlatformDisclaimer;

/**
 * Contract for a disclaimer that can be shown to the user and queried for acceptance afterwards.
 */
public interface IDisclaimer {
	/**
	 * @return If disclaimer is accepted
	 */
	boolean isAccepted();
	
	/**
	 * Shows Disclaimer dialog
	 */
	void showDialog();
	
	/**
	 * @return Retrieve disclaimer instance.
	 */
	PlatformDisclaimer getDisclaimer();
}
