/*
 * Pairs a background computation with a completion step that receives its result.
 */
package com.dalralix.dds2.greed.gui.component.lazytree;

public interface IWorker<T> {
    
    void done(T data);
    
    T doInBackground();

}
