/*
 * Carries one patient between screens. The no-argument constructor and the setters build it from
 * data, and writeToParcel flattens its fourteen strings into a Parcel in a fixed order. CREATOR
 * rebuilds a copy through the Parcel constructor, which reads the strings back in that same order.
 * Both lists must stay in step: adding, removing or reordering a field on one side only shifts
 * every later value into the wrong field.
 */
package com.ixtevan.services;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One patient (a row of the client table), all values as text: id is the local row id and
 * server_client_id the server's id ("-1" until uploaded); dob is dd-MM-yyyy, gender "0" male or
 * "1" female, diseases a comma list of codes, status "Active" or "Inactive". A field stays null
 * until set. Passed between screens as a Parcelable.
 */
public class ModelPatient implements Parcelable {

    String id;
    String user_id;
    String first_name;
    String last_name;
    String mob_no;
    String email;
    String address;
    String dob;
    String gender;
    String diseases;
    String prescription;
    String status;
    String web_url;
    String server_client_id;

    /**
     * Leaves every field null; callers fill it through the setters.
     */
    public ModelPatient() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    public ModelPatient(Parcel in) {
        // readString returns null for a value written as null, so a patient with unset fields
        // comes back with the same fields unset.
        id = in.readString();
        user_id = in.readString();
        first_name = in.readString();
        last_name = in.readString();
        mob_no = in.readString();
        email = in.readString();
        address = in.readString();
        dob = in.readString();
        gender = in.readString();
        diseases = in.readString();
        prescription = in.readString();
        status = in.readString();
        web_url = in.readString();
        server_client_id = in.readString();
    }

    /**
     * 0 says the parcel carries no file descriptors; every field is a plain string.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The flags argument is ignored, and the same fourteen strings are written whatever the
        // context. For example, id "7" is the first string written and server_client_id "-1" the
        // last, and they are read back into id and server_client_id.
        parcel.writeString(id);
        parcel.writeString(user_id);
        parcel.writeString(first_name);
        parcel.writeString(last_name);
        parcel.writeString(mob_no);
        parcel.writeString(email);
        parcel.writeString(address);
        parcel.writeString(dob);
        parcel.writeString(gender);
        parcel.writeString(diseases);
        parcel.writeString(prescription);
        parcel.writeString(status);
        parcel.writeString(web_url);
        parcel.writeString(server_client_id);
    }

    /**
     * Android looks up this public static field by the name CREATOR to rebuild the object when it
     * is read back from a Parcel or Bundle, so its name and type must not change.
     */
    public static final Parcelable.Creator<ModelPatient> CREATOR
            = new Parcelable.Creator<ModelPatient>() {
        public ModelPatient createFromParcel(Parcel in) {
            return new ModelPatient(in);
        }

        // Returns an array of nulls of the requested size, which the platform then fills.
        public ModelPatient[] newArray(int size) {
            return new ModelPatient[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getMob_no() {
        return mob_no;
    }

    public void setMob_no(String mob_no) {
        this.mob_no = mob_no;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getDiseases() {
        return diseases;
    }

    public void setDiseases(String diseases) {
        this.diseases = diseases;
    }

    public String getPrescription() {
        return prescription;
    }

    public void setPrescription(String prescription) {
        this.prescription = prescription;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getWeb_url() {
        return web_url;
    }

    public void setWeb_url(String web_url) {
        this.web_url = web_url;
    }

    public String getServer_client_id() {
        return server_client_id;
    }

    /**
     * Nothing checks the value; "-1" and a real server id are both plain text here.
     */
    public void setServer_client_id(String server_client_id) {
        this.server_client_id = server_client_id;
    }
}
