/*
 * Holds the doctor's profile as plain strings for other code to fill and read. Nothing here
 * parses, checks or converts a value, so each field keeps exactly the text set into it and stays
 * null until set. The fields are package-private, so classes in com.ixtevan.services can read or
 * write them without the accessors.
 */
package com.ixtevan.services;

/**
 * The logged-in doctor's profile as kept in the application user table, all values as text: dob
 * is yyyy-MM-dd, clinic_day a comma list of week days, the clinic times HH:mm:ss.
 */
public class ModelApplicationUser {

    String userid;
    String firstName;
    String lastName;
    String email;
    /**
     * Kept as text, so a leading zero or a plus sign in a number stays as entered.
     */
    String phone_number;
    String address;
    String gender;
    String dob;
    String degree;
    String clinic_name;
    /**
     * One string holds all the clinic's days; splitting the comma list is left to whoever reads
     * this value.
     */
    String clinic_day;
    /**
     * The start and end times are separate strings, and nothing here checks that the start comes
     * before the end.
     */
    String clinic_start_time;
    String clinic_end_time;
    String due_date;
    String serveruser_id;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getDegree() {
        return degree;
    }

    public void setDegree(String degree) {
        this.degree = degree;
    }

    public String getClinic_name() {
        return clinic_name;
    }

    public void setClinic_name(String clinic_name) {
        this.clinic_name = clinic_name;
    }

    public String getClinic_day() {
        return clinic_day;
    }

    public void setClinic_day(String clinic_day) {
        this.clinic_day = clinic_day;
    }

    public String getClinic_start_time() {
        return clinic_start_time;
    }

    public void setClinic_start_time(String clinic_start_time) {
        this.clinic_start_time = clinic_start_time;
    }

    public String getClinic_end_time() {
        return clinic_end_time;
    }

    public void setClinic_end_time(String clinic_end_time) {
        this.clinic_end_time = clinic_end_time;
    }

    /**
     * Unlike the other fields, due_date and serveruser_id have only setters, so code outside
     * com.ixtevan.services can set them but cannot read them back.
     */
    public void setDue_date(String due_date) {
        this.due_date = due_date;
    }

    public void setServeruser_id(String serveruser_id) {
        this.serveruser_id = serveruser_id;
    }
}
