/*
 * Holds one treatment record as strings, covering title, description, price, time, status and two
 * ids, and makes it Parcelable. The Parcel constructor and writeToParcel handle the same eight
 * fields in the same order, ending with server_treatment_id. CREATOR rebuilds instances through
 * that constructor. Every field starts as "", so a no-arg instance returns "" rather than null
 * from each getter.
 */
package com.ixtevan.services;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class represents a treatment list entry.
 */
public class TreatmentList implements Parcelable {

    String id = "";
    String user_id = "";
    String treatment_title = "";
    String treatment_desc = "";
    /**
     * Price and time are kept as strings, so arithmetic needs parsing first. Integer.parseInt on
     * the default "" would throw NumberFormatException.
     */
    String treatment_price = "";
    String treatment_time = "";
    String status = "";

    public String getServer_treatment_id() {
        return server_treatment_id;
    }

    public void setServer_treatment_id(String server_treatment_id) {
        this.server_treatment_id = server_treatment_id;
    }

    /**
     * Declared below its accessors but initialised to "" like the other fields. It is written and
     * read last in the parcel.
     */
    String server_treatment_id = "";


    /**
     * Reads strings by position, in writeToParcel's order. If server_treatment_id were read first
     * instead of last, it would receive id's value and every other field would shift by one.
     */
    public TreatmentList(Parcel in) {
        id = in.readString();
        user_id = in.readString();
        treatment_title = in.readString();
        treatment_desc = in.readString();
        treatment_price = in.readString();
        treatment_time = in.readString();
        status = in.readString();
        server_treatment_id=in.readString();
    }

    public TreatmentList() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(user_id);
        parcel.writeString(treatment_title);
        parcel.writeString(treatment_desc);
        parcel.writeString(treatment_price);
        parcel.writeString(treatment_time);
        parcel.writeString(status);
        parcel.writeString(server_treatment_id);
    }

    /**
     * Android finds this by the name CREATOR. Because it is a raw Parcelable.Creator,
     * createFromParcel called through this field returns Object, which callers must cast to
     * TreatmentList.
     */
    public static final Parcelable.Creator CREATOR
            = new Parcelable.Creator() {
        public TreatmentList createFromParcel(Parcel in) {
            return new TreatmentList(in);
        }

        public TreatmentList[] newArray(int size) {
            return new TreatmentList[size];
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTreatment_title() {
        return treatment_title;
    }

    public void setTreatment_title(String treatment_title) {
        this.treatment_title = treatment_title;
    }

    public String getTreatment_desc() {
        return treatment_desc;
    }

    public void setTreatment_desc(String treatment_desc) {
        this.treatment_desc = treatment_desc;
    }

    public String getTreatment_price() {
        return treatment_price;
    }

    public void setTreatment_price(String treatment_price) {
        this.treatment_price = treatment_price;
    }

    public String getTreatment_time() {
        return treatment_time;
    }

    public void setTreatment_time(String treatment_time) {
        this.treatment_time = treatment_time;
    }
}
