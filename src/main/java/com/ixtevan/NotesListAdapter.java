package com.ixtevan;

/**
 * The type of NotesActivity's unused "adapter" field; nothing makes or calls one (the notes list
 * uses NotesActivity.PatinetNotesListAdapter), so it has no members.
 */
public class NotesListAdapter {
}
