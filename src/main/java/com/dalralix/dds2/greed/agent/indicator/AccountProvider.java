/*
 * Keeps one process-wide account built from account-info messages. The first update creates the
 * account, and later updates change the same object in place. Init messages also pass instrument
 * leverages to the instrument provider. Errors during an update are logged and swallowed.
 */
package com.dalralix.dds2.greed.agent.indicator;

import com.dalralix.api.impl.connect.PlatformAccountImpl;
import com.dalralix.api.instrument.AvailableInstrumentProvider;
import com.dalralix.dds3.transport.msg.acc.AccountInfoMessage;
import com.dalralix.dds3.transport.msg.acc.AccountInfoMessageInit;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccountProvider {

	private static final Logger LOGGER = LoggerFactory.getLogger(AccountProvider.class);
	
	private static PlatformAccountImpl account = null;
	
	/**
	 * Synchronized so that two concurrent first updates cannot both create an account.
	 */
	public static synchronized void updateAccountInfo(AccountInfoMessage info, String userName) {
		
		try {
			
			if( null == account ) {
				account = new PlatformAccountImpl(info, userName);
			} else {
				account.updateFromMessage(info);
			}
			
			if(info instanceof AccountInfoMessageInit ) {
				AccountInfoMessageInit infoInit = AccountInfoMessageInit.class.cast(info);
				AvailableInstrumentProvider.INSTANCE.updateInstrumentLeverages( infoInit.getInstrumentLeverage() );
			}
			
		} catch(Throwable exc) {
			LOGGER.error(exc.getMessage(),exc);
		}
	}
	
	/**
	 * Returns null until updateAccountInfo has created an account.
	 */
	public static PlatformAccountImpl getAccount() {
		return account;
	}
	
	/**
	 * Falls back to MARGIN_MODE_1 while no account exists; the value comes from getMarginMode once
	 * one does.
	 */
	public static int getMarginMode() {
		
		final int marginMode = Optional.ofNullable(account)
				.map(PlatformAccountImpl::getMarginMode)
				.orElse(PlatformAccountImpl.MARGIN_MODE_1);
		
		return marginMode;
	}
}
