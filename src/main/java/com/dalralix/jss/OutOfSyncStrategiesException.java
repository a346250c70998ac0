/*
 * Unchecked exception holding only a message, so methods can throw it without declaring it.
 */
package com.dalralix.jss;

public class OutOfSyncStrategiesException  extends RuntimeException{

    public OutOfSyncStrategiesException(String message){
        super(message);
    }
    
}
