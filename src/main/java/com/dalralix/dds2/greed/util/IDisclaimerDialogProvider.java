package com.dalralix.dds2.greed.util;

import com.dalralix.dds2.greed.gui.component.IDisclaimerDialog;

/**
 * Gives the dialog that shows a disclaimer type to the user.
 */
public interface IDisclaimerDialogProvider {

	/**
	 * typeId selects the disclaimer type whose dialog is returned.
	 */
	IDisclaimerDialog getDialog(long typeId);

	/**
	 * The dialog of the full access disclaimer, which a strategy or indicator asking for full
	 * access shows.
	 */
	IFullAccessDisclaimer getFullAccessDisclaimerDialog();
}
