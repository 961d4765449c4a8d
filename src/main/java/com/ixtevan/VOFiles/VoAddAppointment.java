package com.ixtevan.VOFiles;

/**
 * The server's answer to adding, editing or deleting an appointment (Gson fills the fields from
 * the JSON keys of the same names). success is "1" when the server took the change.
 */
public class VoAddAppointment {

    private String success;
    private String message;
    private String appointment_id;

    public String getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public String getAppointment_id() {
        return appointment_id;
    }
}
