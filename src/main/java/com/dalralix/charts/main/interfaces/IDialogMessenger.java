/*
 * Declares one call that publishes a message with a title and an exception.
 */
package com.dalralix.charts.main.interfaces;

public interface IDialogMessenger {

    void publishMessage(String message, String title, Exception e);

}
