/*
 * Base for background remote-storage tasks that report their start and end to a progress listener.
 * Callers start the work through performExecution(), which fires loadingStarted() and then hands
 * off to SwingWorker.execute(). When the work ends, done() runs the subclass's onDone() and then
 * fires loadingFinished(). With notifyListener false, neither listener call is made and only the
 * SwingWorker flow remains.
 */
package com.dalralix.dds2.greed.gui.storage.utils;

import com.dalralix.dds2.greed.gui.component.lazytree.ILazyLoadingProgressListener;

import javax.swing.SwingWorker;

public abstract class RemoteStorageSwingWorker<T> extends SwingWorker<T,T> { 
    
    private final ILazyLoadingProgressListener storageProgressListener;
    private final boolean notifyListener;
    
    
    public RemoteStorageSwingWorker(final ILazyLoadingProgressListener storageProgressListener) {
        this(storageProgressListener, true);
    }
    
    public RemoteStorageSwingWorker(final ILazyLoadingProgressListener storageProgressListener, final boolean notifyListener) {
        this.storageProgressListener = storageProgressListener;
        this.notifyListener          = notifyListener;
    }

    
    /* ***************************************** *\
     * * Methods - Public Methods                * *
    \* ***************************************** */
    public ILazyLoadingProgressListener getStorageProgressListener() {
        return storageProgressListener;
    }
    
    /**
     * Calling execute() directly skips loadingStarted(), but done() still sends loadingFinished()
     * when notifyListener is true, so the listener would see an end without a start.
     */
    public void performExecution() {
        if(notifyListener) {
            storageProgressListener.loadingStarted();
        }
        execute();
    }
    
    
    /* ***************************************** *\
     * * Methods - Overridden From SwingWorker   * *
    \* ***************************************** */
    @Override
    protected void done() {
        // The finally block sends loadingFinished() even when onDone() throws, so the listener is
        // not left in a loading state.
        try {
            onDone();
        }
        finally {
            if(notifyListener) {
                storageProgressListener.loadingFinished();
            }
        } 
    }
    
    /* ***************************************** *\
     * * Methods - Abstract Methods              * *
    \* ***************************************** */
    protected abstract void onDone();
    
}
// end class RemoteStorageSwingWorker
