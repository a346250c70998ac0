/*
 * Builds the Swing worker that runs a given IWorker.
 */
package com.dalralix.dds2.greed.gui.component.lazytree;

import javax.swing.SwingWorker;

public interface SwingWorkerFactory<T, V> {

    SwingWorker<T, V> getInstance(IWorker<T> worker);
    
}
