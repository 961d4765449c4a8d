/*
 * A single callback that receives a notification's message text as a String.
 */
package com.ixtevan.interfaces;

public interface onNotificationRecive {
    public void onReciveNotification(String message);
}
