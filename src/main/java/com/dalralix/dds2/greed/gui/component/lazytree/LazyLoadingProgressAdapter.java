/*
 * Progress listener whose start and finish callbacks both do nothing.
 */
package com.dalralix.dds2.greed.gui.component.lazytree;

public class LazyLoadingProgressAdapter implements ILazyLoadingProgressListener {

    @Override
    public void loadingStarted() {

    }

    @Override
    public void loadingFinished() {

    }

}
