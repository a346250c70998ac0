/*
 * Collects one remote log message through chained calls: the constructor fixes the type and
 * translation key, while setMessage and addParameter fill in the text and parameters and return
 * the same bean.
 */
package com.dalralix.dds2.greed.remotelog;

import java.text.MessageFormat;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One remote log (ALS) message: its type, translation key, plain text and named parameters.
 */
public class AlsMessageBean {
	private final RemoteLogMessageType type;
	private final String translationKey;
	/**
	 * Keeps insertion order; a repeated name overwrites its value in place.
	 */
	private final Map<String, Object> parameters = new LinkedHashMap<>();
	private String message;
	private boolean doNotSend;

	public AlsMessageBean(RemoteLogMessageType type, String translationKey) {
		this.type = type;
		this.translationKey = translationKey;
	}

	public AlsMessageBean(RemoteLogMessageType type, IAlsTranslationKey translationKey) {
		this(type, translationKey.getTranslationKey());
	}

	/**
	 * The message with its {n} placeholders filled from the arguments.
	 */
	public AlsMessageBean setMessage(String message, Object... arguments) {
		// Without arguments the text skips MessageFormat, so its braces and apostrophes stay
		// literal; e.g. "took {0} ms" with 12 gives "took 12 ms".
		this.message = arguments.length == 0 ? message : MessageFormat.format(message, arguments);
		return this;
	}

	public AlsMessageBean setMessage(IAlsTranslationKey translationKey, Object... arguments) {
		// Uses the key's plain message, not its translation key, as the format text.
		return setMessage(translationKey.getPlainMessage(), arguments);
	}

	public AlsMessageBean addParameter(String name, Object value) {
		parameters.put(name, value);
		return this;
	}

	public void setDoNotSend(boolean doNotSend) {
		this.doNotSend = doNotSend;
	}

	public boolean isDoNotSend() {
		return doNotSend;
	}

	public RemoteLogMessageType getType() {
		return type;
	}

	public String getTranslationKey() {
		return translationKey;
	}

	public String getMessage() {
		return message;
	}

	public Map<String, Object> getParameters() {
		return parameters;
	}
}
