/*
 * Holds one patient note entry as plain strings: user and client ids, zawNo, note text, date,
 * color, several id strings and a status. It is Serializable so it can go through Java object
 * serialization. There is no explicit constructor, so every field is null until its setter runs.
 */
package com.ixtevan.services;

import java.io.Serializable;

/**
 * Suppresses the warning for a Serializable class without a serialVersionUID, so the JVM derives
 * one from the class shape. Adding or removing fields changes that derived id, and objects
 * serialized before the change then fail to deserialize.
 */
@SuppressWarnings("serial")
/**
 * This class represents a patient ZAW note.
 */
public class ModelZaw implements Serializable {


    /**
     * Fields have package access, so other classes in com.ixtevan.services can read or write them
     * directly, bypassing the getters and setters.
     */
    String userId;
    String clientID;
    String zawNo;
    String patientNotes;
    String patientDate;
    String patinetNotesColor;
    String dbNotesID;
    String patinetNotesID;
    String server_notes_id;
    String patient_notes_status;
    String server_client_id;

    public String getServer_client_id() {
        return server_client_id;
    }

    public void setServer_client_id(String server_client_id) {
        this.server_client_id = server_client_id;
    }

    public String getPatinetNotesID() {
        return patinetNotesID;
    }

    public void setPatinetNotesID(String patinetNotesID) {
        this.patinetNotesID = patinetNotesID;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getClientID() {
        return clientID;
    }

    public void setClientID(String clientID) {
        this.clientID = clientID;
    }

    public String getZawNo() {
        return zawNo;
    }

    public void setZawNo(String zawNo) {
        this.zawNo = zawNo;
    }

    public String getPatientNotes() {
        return patientNotes;
    }

    public void setPatientNotes(String patientNotes) {
        this.patientNotes = patientNotes;
    }

    public String getPatientDate() {
        return patientDate;
    }

    public void setPatientDate(String patientDate) {
        this.patientDate = patientDate;
    }

    public String getPatinetNotesColor() {
        return patinetNotesColor;
    }

    public void setPatinetNotesColor(String patinetNotesColor) {
        this.patinetNotesColor = patinetNotesColor;
    }

    public String getDbNotesID() {
        return dbNotesID;
    }

    public void setDbNotesID(String dbNotesID) {
        this.dbNotesID = dbNotesID;
    }

    public String getServer_notes_id() {
        return server_notes_id;
    }

    public void setServer_notes_id(String server_notes_id) {
        this.server_notes_id = server_notes_id;
    }

    public String getPatient_notes_status() {
        return patient_notes_status;
    }

    public void setPatient_notes_status(String patient_notes_status) {
        this.patient_notes_status = patient_notes_status;
    }

}
