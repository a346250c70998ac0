package com.dalralix.dds2.greed.util;

import com.dalralix.dds2.greed.gui.component.IDisclaimerDialog;

/**
 * Gives the dialog that shows a disclaimer type to the user.
 */
public interface IDisclaimerDialogProvider {

	IDisclaimerDialog getDialog(long typeId);
}
