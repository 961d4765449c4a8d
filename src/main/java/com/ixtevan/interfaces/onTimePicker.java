/*
 * A single callback that hands the listener a selected time as a String.
 */
package com.ixtevan.interfaces;

public interface onTimePicker {
    public void onTimeSelected(String time);
}
