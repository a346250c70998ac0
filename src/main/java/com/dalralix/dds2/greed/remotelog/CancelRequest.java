/*
 * A one-way volatile cancel flag shared between threads; once set, every thread reads it true.
 */
package com.dalralix.dds2.greed.remotelog;

public class CancelRequest {
	private volatile boolean cancelRequested = false;
	public boolean isCancelRequested() {
		return cancelRequested;
	}
	public void cancelRequested() {
		this.cancelRequested = true;
	}
}
