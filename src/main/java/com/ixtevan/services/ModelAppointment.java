/*
 * Carries one appointment joined with its patient and treatment details, all held as strings, and
 * implements Parcelable so it can cross a Parcel. writeToParcel writes eighteen fields in a fixed
 * order, and the protected Parcel constructor reads them back in that same order. The static
 * CREATOR calls that constructor. Some fields are declared below the methods that use them, which
 * Java allows for instance fields.
 */
package com.ixtevan.services;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Apart from appointment_amount, which the no-arg constructor sets to "", every field of a new
 * instance is null until a setter runs.
 */
public class ModelAppointment implements Parcelable {
    private String appointent_id;
    private String appointment_date;
    private String appointment_status;
    private String userid;
    private String patient_id;
    private String patient_first_name;
    private String patient_last_name;
    private String patient_mob_no;
    private String patient_email;
    private String patient_address;
    private String patient_dob;
    private String patient_status;

    private String treatment_id;
    private String treatment_title;
    private String patient_gender;
    public String getUserid() {
        return userid;
    }
    public void setUserid(String userid) {
        this.userid = userid;
    }
    public String getAppointent_id() {
        return appointent_id;
    }
    public void setAppointent_id(String appointent_id) {
        this.appointent_id = appointent_id;
    }
    public String getAppointment_date() {
        return appointment_date;
    }
    public void setAppointment_date(String appointment_date) {
        this.appointment_date = appointment_date;
    }
    public String getAppointment_status() {
        return appointment_status;
    }
    public void setAppointment_status(String appointment_status) {
        this.appointment_status = appointment_status;
    }
    public String getPatient_id() {
        return patient_id;
    }
    public void setPatient_id(String patient_id) {
        this.patient_id = patient_id;
    }
    public String getPatient_first_name() {
        return patient_first_name;
    }
    public void setPatient_first_name(String patient_first_name) {
        this.patient_first_name = patient_first_name;
    }
    public String getPatient_last_name() {
        return patient_last_name;
    }
    public void setPatient_last_name(String patient_last_name) {
        this.patient_last_name = patient_last_name;
    }
    public String getPatient_mob_no() {
        return patient_mob_no;
    }
    public void setPatient_mob_no(String patient_mob_no) {
        this.patient_mob_no = patient_mob_no;
    }
    public String getPatient_email() {
        return patient_email;
    }
    public void setPatient_email(String patient_email) {
        this.patient_email = patient_email;
    }
    public String getPatient_address() {
        return patient_address;
    }
    public void setPatient_address(String patient_address) {
        this.patient_address = patient_address;
    }
    public String getPatient_dob() {
        return patient_dob;
    }
    public void setPatient_dob(String patient_dob) {
        this.patient_dob = patient_dob;
    }
    public String getPatient_status() {
        return patient_status;
    }
    public void setPatient_status(String patient_status) {
        this.patient_status = patient_status;
    }
    public String getTreatment_id() {
        return treatment_id;
    }
    public void setTreatment_id(String treatment_id) {
        this.treatment_id = treatment_id;
    }
    public String getTreatment_title() {
        return treatment_title;
    }
    public void setTreatment_title(String treatment_title) {
        this.treatment_title = treatment_title;
    }
    public String getPatient_gender() {
        return patient_gender;
    }
    public void setPatient_gender(String patient_gender) {
        this.patient_gender = patient_gender;
    }
    /**
     * Returns 0 because no field is a file descriptor, and that is the only flag this method
     * reports.
     */
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(userid);
        parcel.writeString(appointent_id);
        parcel.writeString(appointment_date);
        parcel.writeString(appointment_status);
        parcel.writeString(treatment_id);
        parcel.writeString(treatment_title);
        parcel.writeString(patient_id);
        parcel.writeString(patient_first_name);
        parcel.writeString(patient_last_name);
        parcel.writeString(patient_gender);
        parcel.writeString(patient_mob_no);
        parcel.writeString(patient_email);
        parcel.writeString(patient_address);
        parcel.writeString(patient_dob);
        parcel.writeString(patient_status);
        parcel.writeString(treatment_price);
        parcel.writeString(server_appointment_id);
        parcel.writeString(appointment_amount);
    }
    /**
     * Must read exactly as many strings as writeToParcel writes, in the same order. For example,
     * reading treatment_price before patient_status would swap those two values. Being protected,
     * it is reachable only from this package and subclasses, so other code gets parceled instances
     * through CREATOR.
     */
    protected ModelAppointment(Parcel in) {
        userid = in.readString();
        appointent_id = in.readString();
        appointment_date = in.readString();
        appointment_status = in.readString();
        treatment_id = in.readString();
        treatment_title = in.readString();
        patient_id = in.readString();
        patient_first_name = in.readString();
        patient_last_name = in.readString();
        patient_gender = in.readString();
        patient_mob_no = in.readString();
        patient_email = in.readString();
        patient_address = in.readString();
        patient_dob = in.readString();
        patient_status = in.readString();
        treatment_price = in.readString();
        server_appointment_id = in.readString();
        appointment_amount = in.readString();
    }
    /**
     * Android looks this up by the exact name CREATOR. newArray lets typed ModelAppointment arrays
     * be unparceled.
     */
    public static final Creator<ModelAppointment> CREATOR = new Creator<ModelAppointment>() {
        @Override
        public ModelAppointment createFromParcel(Parcel in) {
            return new ModelAppointment(in);
        }
        @Override
        public ModelAppointment[] newArray(int size) {
            return new ModelAppointment[size];
        }
    };
    /**
     * Declared after CREATOR but still parceled, sixteenth in the order.
     */
    private String treatment_price;
    /**
     * Only appointment_amount gets a default here. A new instance returns "" from
     * getAppointment_amount and null from every other getter.
     */
    public ModelAppointment() {
        appointment_amount="";
    }
    public String getTreatment_price() {
        return treatment_price;
    }
    public void setTreatment_price(String treatment_price) {
        this.treatment_price = treatment_price;
    }
    /**
     * Parceled seventeenth, right after treatment_price.
     */
    private String server_appointment_id;
    private String server_patient_id;
    private String server_treatment_id;

    public String getServer_appointment_id() {
        return server_appointment_id;
    }

    public void setServer_appointment_id(String server_appointment_id) {
        this.server_appointment_id = server_appointment_id;
    }

    public String getServer_patient_id() {
        return server_patient_id;
    }

    public void setServer_patient_id(String server_patient_id) {
        this.server_patient_id = server_patient_id;
    }

    public String getServer_treatment_id() {
        return server_treatment_id;
    }

    public void setServer_treatment_id(String server_treatment_id) {
        this.server_treatment_id = server_treatment_id;
    }

    /**
     * Parceled last. An instance rebuilt from a Parcel gets whatever was written here, null
     * included, because the Parcel constructor does not apply the "" default.
     */
    private String appointment_amount;
    public String getAppointment_amount() {
        return appointment_amount;
    }
    public void setAppointment_amount(String appointment_amount) {
        this.appointment_amount = appointment_amount;
    }

}
