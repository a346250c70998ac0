/*
 * Contract for message-key enums: client-log flag, translation key, untranslated text.
 */
package com.dalralix.dds2.greed.remotelog;

public interface IAlsTranslationKey {
	public boolean isSendToClientLog();
	public String getTranslationKey();
	public String getPlainMessage();
}
