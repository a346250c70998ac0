package com.dalralix.dds2.greed.util;

import com.dalralix.dds2.greed.service.PlatformServiceProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides Full Access Disclaimer implementation.
 */
public class FullAccessDisclaimerProvider {

	private static final Logger LOGGER = LoggerFactory.getLogger(FullAccessDisclaimerProvider.class);
	
	/**
	 * Method returns Full Access version of a Disclaimer dialog.
	 *
	 * @return Full Access disclaimer dialog instance, or null if no dialog provider is available or lookup fails.
	 */
	public static IFullAccessDisclaimer getDisclaimer() {
		IFullAccessDisclaimer fullAccessDisclaimerDialog = null;
		
		// Any failure during lookup is logged and swallowed, so callers only ever see null, never
		// an exception.
		try {
			final PlatformServiceProvider platformServiceProvider = PlatformServiceProvider.getInstance();
			final IDisclaimerDialogProvider disclaimerDialogProvider = platformServiceProvider.getDisclaimerDialogProvider();
			// A missing dialog provider is not an error; the method returns null.
			if (disclaimerDialogProvider != null) {
				fullAccessDisclaimerDialog = disclaimerDialogProvider.getFullAccessDisclaimerDialog();
			}
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		
		// Null when the provider is absent, returns null itself, or lookup threw; callers must
		// check before use.
		return fullAccessDisclaimerDialog;
	}
}
