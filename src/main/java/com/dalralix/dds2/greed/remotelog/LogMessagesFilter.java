/*
 * Suppresses repeated log messages. accept lets a message through the first time, then rejects
 * identical text until five minutes have passed since it was last accepted. Each message is
 * reduced to an MD5 hex string that keys a concurrent map of acceptance times. clean drops entries
 * older than the timeout and can stop early on cancellation, and remove forgets one message so its
 * next occurrence is accepted at once. If MD5 is unavailable or hashing fails, messages are
 * accepted.
 */
package com.dalralix.dds2.greed.remotelog;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogMessagesFilter implements ILogMessagesFilter {
	private static final Logger LOGGER = LoggerFactory.getLogger(LogMessagesFilter.class);

	public static final long MESSAGE_HASH_TIMEOUT = TimeUnit.MINUTES.toMillis(5);

	/**
	 * Hashes messages so that the map keys stay short.
	 */
	private MessageDigest md5MessageDigest = null;

	/**
	 * Maps each message hash to the time in milliseconds when that message was last accepted;
	 * rejected repeats leave the stored time unchanged.
	 */
	private ConcurrentHashMap<String, Long> messagesHash = new ConcurrentHashMap<String, Long>();

	private CancelRequest cancelRequest;

	public LogMessagesFilter(CancelRequest cancelRequest) {
		this.cancelRequest = cancelRequest;
		initMessageDigest();
	}

	private void initMessageDigest() {
		try {
			md5MessageDigest = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
	}

	@Override
	public boolean accept(String message) {
		// Without a digest no duplicate check is possible, so every message passes.
		if (md5MessageDigest == null) {
			return true;
		}
		try {
			String messageHash = getMd5(message);
			if (messageHash == null) {
				return true;
			}

			Long time = messagesHash.get(messageHash);
			if (time == null) {
				messagesHash.put(messageHash, System.currentTimeMillis());
				return true;
			} else if ((System.currentTimeMillis() - time) <= MESSAGE_HASH_TIMEOUT) {
				return false;
			} else {
				messagesHash.put(messageHash, System.currentTimeMillis());
				return true;
			}

		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
		}
		return true;
	}

	private String getMd5(String name) {
		String md5 = null;
		if (md5MessageDigest == null) {
			return null;
		}
		try {
			// getBytes uses the platform default charset, so the same text hashes the same only
			// within one runtime setting.
			byte[] bytes = name.getBytes();
			md5MessageDigest.update(bytes, 0, bytes.length);
			// digest() also resets the digest for the next message. Signum 1 keeps the number
			// non-negative; toString(16) drops leading zeros, so hashes can be shorter than 32
			// characters, and only string equality is used.
			md5 = new BigInteger(1, md5MessageDigest.digest()).toString(16);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		return md5;
	}

	public synchronized void clean() {
		Iterator<Map.Entry<String, Long>> iteartor = messagesHash.entrySet().iterator();
		while (iteartor.hasNext()) {
			// Checked before each entry so a long sweep can stop partway; entries not yet visited
			// remain until a later clean.
			if (cancelRequest != null && cancelRequest.isCancelRequested()) {
				break;
			}
			Map.Entry<String, Long> entry = iteartor.next();
			// Uses strictly greater, matching accept: an entry exactly at the timeout is kept and
			// still rejects its message.
			if ((System.currentTimeMillis() - entry.getValue().longValue()) > MESSAGE_HASH_TIMEOUT) {
				iteartor.remove();
			}
		}
	}

	public void remove(String message) {
		if (md5MessageDigest == null) {
			return;
		}
		try {
			String messageHash = getMd5(message);
			if (messageHash == null) {
				return;
			}
			messagesHash.remove(messageHash);
			return;
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
		}
		return;
	}

}
