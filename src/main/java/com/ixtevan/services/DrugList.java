/*
 * Holds one drug record as six strings and lets Android move it through a Parcel. writeToParcel
 * and the Parcel constructor walk the fields in the same order, id first and server_drug_id last,
 * because a Parcel is read back by position. CREATOR is the hook Android uses to rebuild
 * instances. Fields start as empty strings, so a freshly built no-arg instance returns "" rather
 * than null from its getters.
 */
package com.ixtevan.services;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class represents a drug list entry.
 */
public class DrugList implements Parcelable {

    String id = "";
    String user_id = "";
    String drug_title = "";
    String drug_desc = "";
    String status = "";
        String server_drug_id = "";


    /**
     * Reads in exactly the order writeToParcel writes. A field added to one side must be added to
     * the other at the same position, or every later field receives its neighbour's value.
     */
    public DrugList(Parcel in) {
        id = in.readString();
        user_id = in.readString();
        drug_title = in.readString();
        drug_desc = in.readString();
        status = in.readString();
                server_drug_id = in.readString();

    }

    public DrugList() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(user_id);
        parcel.writeString(drug_title);
        parcel.writeString(drug_desc);
        parcel.writeString(status);
        parcel.writeString(server_drug_id);

    }

    /**
     * Android finds this by the name CREATOR, so it must stay public static final. It is declared
     * raw, so calls made through this field return Object and need a cast to DrugList.
     */
    public static final Parcelable.Creator CREATOR
            = new Parcelable.Creator() {
        public DrugList createFromParcel(Parcel in) {
            return new DrugList(in);
        }

        public DrugList[] newArray(int size) {
            return new DrugList[size];
        }
    };

    public String getServer_drug_id() {
        return server_drug_id;
    }

    public void setServer_drug_id(String server_drug_id) {
        this.server_drug_id = server_drug_id;
    }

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

    public String getDrug_title() {
        return drug_title;
    }

    public void setDrug_title(String drug_title) {
        this.drug_title = drug_title;
    }

    public String getDrug_desc() {
        return drug_desc;
    }

    public void setDrug_desc(String drug_desc) {
        this.drug_desc = drug_desc;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
