package com.ixtevan.VOFiles;

/**
 * The server's answer to adding, editing or deleting a drug (Gson fills the fields from the JSON
 * keys of the same names). success is "1" when the server took the change.
 */
public class VoAddDrug {

    private String success;
    private String message;
    private String drug_id;

    public String getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public String getDrug_id() {
        return drug_id;
    }
}
