package com.ixtevan.VOFiles;

/**
 * The server's answer to adding, editing or deleting a patient (Gson fills the fields from the
 * JSON keys of the same names). success is "1" when the server took the change; web_url is the
 * patient's shared page.
 */
public class VoAddPatient {

    private String success;
    private String message;
    private String patient_id;
    private String web_url;

    public String getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public String getPatient_id() {
        return patient_id;
    }

    public String getWeb_url() {
        return web_url;
    }
}
