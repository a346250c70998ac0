/*
 * Callback pair notified when a lazy tree load begins and ends.
 */
package com.dalralix.dds2.greed.gui.component.lazytree;

public interface ILazyLoadingProgressListener {

    void loadingStarted();

    void loadingFinished();
}
