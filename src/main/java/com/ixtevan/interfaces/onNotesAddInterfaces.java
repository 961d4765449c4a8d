/*
 * A single no-argument callback a listener implements for an added note.
 */
package com.ixtevan.interfaces;

public interface onNotesAddInterfaces {
    public void onNotesAdded();
}
