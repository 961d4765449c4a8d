/*
 * Declares a Retrofit service. Each method maps to one relative server path. Most methods POST a
 * caller-built map as URL-encoded form fields, and checkVersion takes no arguments and issues a
 * GET. Invoking a method only builds a Call; nothing is sent until the caller executes or enqueues
 * it. The response body is then converted, by the Retrofit instance's converter, into the Vo type
 * in the Call's type argument. The add, edit and inactivate or delete methods for one entity share
 * a response type.
 */
package com.ixtevan.interfaces;

import com.ixtevan.VOFiles.VoAddAppointment;
import com.ixtevan.VOFiles.VoAddDrug;
import com.ixtevan.VOFiles.VoAddNotes;
import com.ixtevan.VOFiles.VoAddPatient;
import com.ixtevan.VOFiles.VoAddTreatment;
import com.ixtevan.VOFiles.VoApplicationUser;
import com.ixtevan.VOFiles.VoVersionCheck;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface API {

    //    ------------- User profile---------

    @FormUrlEncoded
    @POST("updateUser_profile")
    Call<VoApplicationUser> updateApplicationUser(@FieldMap Map<String, String> map);

    //    ------------- Treatment ---------
    @FormUrlEncoded
    @POST("add_treatment")
    Call<VoAddTreatment> addTreatment(@FieldMap Map<String, String> map);

    /**
     * Takes the same map shape as addTreatment and returns the same VoAddTreatment type; only the
     * path differs.
     */
    @FormUrlEncoded
    @POST("edit_treatment")
    Call<VoAddTreatment> editTreatment(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("inactive_treatment")
    Call<VoAddTreatment> deleteTreatment(@FieldMap Map<String, String> map);

    //    ------------- Patient---------
    @FormUrlEncoded
    @POST("add_patient")
    Call<VoAddPatient> addPatient(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("edit_patient")
    Call<VoAddPatient> editPatient(@FieldMap Map<String, String> map);

    /**
     * The removal request goes to the inactive_patient path and is answered with a VoAddPatient,
     * as add and edit are.
     */
    @FormUrlEncoded
    @POST("inactive_patient")
    Call<VoAddPatient> deletePatient(@FieldMap Map<String, String> map);

    //    ------------- Drug---------
    @FormUrlEncoded
    @POST("add_drug")
    Call<VoAddDrug> addDrug(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("edit_drug")
    Call<VoAddDrug> editDrug(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("inactive_drug")
    Call<VoAddDrug> deleteDrug(@FieldMap Map<String, String> map);

    //    ------------- Appointment---------
    @FormUrlEncoded
    @POST("add_appointment")
    Call<VoAddAppointment> addAppointment(@FieldMap Map<String, String> map);

    /**
     * Posts to the same path as addAppointment, so any difference between the two requests lies
     * only in the fields the caller puts in the map.
     */
    @FormUrlEncoded
    @POST("add_appointment")
    Call<VoAddAppointment> editAppointment(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("delete_appointment")
    Call<VoAddAppointment> deleteAppointment(@FieldMap Map<String, String> map);


    //    ------------- Notes---------
    @FormUrlEncoded
    @POST("addpatientnotes")
    Call<VoAddNotes> addNotes(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("updatepatientnotes")
    Call<VoAddNotes> editNotes(@FieldMap Map<String, String> map);

    /**
     * Like the other notes calls, the response is parsed into VoAddNotes.
     */
    @FormUrlEncoded
    @POST("patientnotesdelete")
    Call<VoAddNotes> deleteNotes(@FieldMap Map<String, String> map);

//    ------------ version check ------------
    @GET("varsion_check")
    Call<VoVersionCheck> checkVersion();

}
