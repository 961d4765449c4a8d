package com.ixtevan.VOFiles;

/**
 * One phone number of a phone-book contact: the contact's name, the number's type (such as home
 * or mobile) and the number.
 */
public class VoContactNumber {

    private String mStringName;
    private String mStringType;
    private String mStringPhoneNo;

    public String getmStringName() {
        return mStringName;
    }

    public void setmStringName(String mStringName) {
        this.mStringName = mStringName;
    }

    public String getmStringType() {
        return mStringType;
    }

    public void setmStringType(String mStringType) {
        this.mStringType = mStringType;
    }

    public String getmStringPhoneNo() {
        return mStringPhoneNo;
    }

    public void setmStringPhoneNo(String mStringPhoneNo) {
        this.mStringPhoneNo = mStringPhoneNo;
    }
}
