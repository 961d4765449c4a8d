/*
 * Holds one report row as Parcelable strings: a date, a user id, complete, pending and cancel
 * values, and an amount. The Parcel constructor reads the six fields in the same order
 * writeToParcel writes them, and CREATOR builds instances from a Parcel through that constructor.
 * The no-arg constructor leaves every field null.
 */
package com.ixtevan.services;

import android.os.Parcel;
import android.os.Parcelable;

public class ModelReport  implements Parcelable {
    String appointment_date;
    String userid;
    String complete;
    String pending;
    String cancel;
    String amount;

    @Override
    public int describeContents() {
        return 0;
    }


    public ModelReport() {

    }

    /**
     * Field order must mirror writeToParcel: appointment_date, userid, complete, pending, cancel,
     * amount. Reordering one side shifts every later value, for example pending would receive
     * cancel's string.
     */
    public ModelReport(Parcel in) {
        appointment_date = in.readString();
         userid = in.readString();
        complete = in.readString();
         pending = in.readString();
         cancel = in.readString();
         amount = in.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(appointment_date);
        parcel.writeString(userid);
        parcel.writeString(complete);
        parcel.writeString(pending);
        parcel.writeString(cancel);
        parcel.writeString(amount);
    }

    /**
     * Declared with the raw Creator type, so calling createFromParcel through this field yields
     * Object, which callers must cast to ModelReport.
     */
    public static final Creator CREATOR
            = new Creator() {
        public ModelReport createFromParcel(Parcel in) {
            return new ModelReport(in);
        }

        public ModelReport[] newArray(int size) {
            return new ModelReport[size];
        }
    };




    public String getAppointment_date() {
        return appointment_date;
    }

    public void setAppointment_date(String appointment_date) {
        this.appointment_date = appointment_date;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getComplete() {
        return complete;
    }

    public void setComplete(String complete) {
        this.complete = complete;
    }

    public String getPending() {
        return pending;
    }

    public void setPending(String pending) {
        this.pending = pending;
    }

    public String getCancel() {
        return cancel;
    }

    public void setCancel(String cancel) {
        this.cancel = cancel;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }


}
