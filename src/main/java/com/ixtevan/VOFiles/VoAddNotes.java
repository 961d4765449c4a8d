package com.ixtevan.VOFiles;

/**
 * The server's answer to adding, editing or deleting a tooth note (Gson fills the fields from the
 * JSON keys of the same names). success is "1" when the server took the change.
 */
public class VoAddNotes {

    private String success;
    private String message;
    private String patientnotes_id;

    public String getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public String getPatientnotes_id() {
        return patientnotes_id;
    }
}
