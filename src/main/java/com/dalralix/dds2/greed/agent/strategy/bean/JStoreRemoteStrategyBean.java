/*
 * Strategy bean backed by a new JStoreRemoteStrategyWrapper created in its no-argument
 * constructor. The remote version and remote storage key accessors cast runnableWrapper to that
 * type and delegate to it. isLaunchable is overridden to report true whatever the runnable or
 * editable state.
 */
package com.dalralix.dds2.greed.agent.strategy.bean;

import com.dalralix.api.impl.JStoreRemoteStrategyWrapper;
import com.dalralix.charts.data.datacache.remotestorage.data.RemoteVersion;
import com.dalralix.charts.data.datacache.remotestorage.data.key.RemoteStorageKey;

public class JStoreRemoteStrategyBean  extends StrategyNewBean {
	
	public JStoreRemoteStrategyBean(){
		super(new JStoreRemoteStrategyWrapper());
	}

	public RemoteVersion getRemoteVersion() {
		return ((JStoreRemoteStrategyWrapper)runnableWrapper).getRemoteVersion();
	}

	public void setRemoteVersion(RemoteVersion remoteVersion) {
		((JStoreRemoteStrategyWrapper)runnableWrapper).setRemoteVersion(remoteVersion);
	}

	public RemoteStorageKey getRemoteKey() {
		return ((JStoreRemoteStrategyWrapper)runnableWrapper).getRemoteKey();
	}

	public void setRemoteKey(RemoteStorageKey remoteKey) {
		((JStoreRemoteStrategyWrapper)runnableWrapper).setRemoteKey(remoteKey);
	}

	@Override
	public boolean isLaunchable() {
		return true;
	}

}
