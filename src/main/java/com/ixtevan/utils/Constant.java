/*
 * Gathers the string keys used across the app: the name of its SharedPreferences file, preference
 * keys for the signed-in user, and field names for drug, treatment, patient, appointment, note and
 * profile data. Keeping them in one place makes the code that writes a value and the code that
 * reads it use the same key. Several constants share one string. DRUG_ID, EDIT_TREATMENT_ID and
 * PATIENT_ID are all "id", and PATIRNT_SEARCH and APPOINTMENT_SEARCH are both "search". They can
 * stand in for each other wherever only the string matters.
 */
package com.ixtevan.utils;

public class Constant {

	/**
	 * Utility opens this preferences file for every read, write and clear. Renaming it leaves
	 * values already saved under the old name unread.
	 */
	public static String PREFS_NAME = "DigiDent_Preferences";
	public static String USER_SUBSCRIPTION="IsSubscribedUser";
	public static String EMAIL="email";
	public static String PASSWORD="password";
	public static String IS_DEVICE_ANDROID="is_device_android";
	/**
	 * DEVICE_ID and UDID hold the same string, so either one names the same preference entry.
	 */
	public static String DEVICE_ID="udid";
	public static String FIRST_NAME="firstName";
	public static String LAST_NAME="lastName";
	public static String PHONE_NUMBER="phoneNumber";
	public static String UDID="udid";
	public static String USER_ID="user_id";
	
	public static String OLD_PASSWORD="old_password";
	public static String NEW_PASSWORD="new_password";
	
	
	public static String DRUG_ID="id";
	public static String DRUD_TITLE="drug_title";
	public static String DRUD_DESC="drug_desc";
	
	public static String TREATMENT_ID="treatment_id";
	public static String EDIT_TREATMENT_ID="id";
	public static String TREATMENT_TITLE="treatment_title";
	public static String TREATMENT_DESC="treatment_desc";
	public static String TREATMENT_PRICE="treatment_price";
	public static String TREATMENT_TIME="treatment_time";
	
	public static String PATIENT_ID="id";
	public static String PATIRNT_FIRSTNAME="first_name";
	public static String PATIRNT_LASTNAME="last_name";
	public static String PATIRNT_MOBILENO="mob_no";
	public static String PATIRNT_GENDER="gender";
	public static String PATIRNT_EMAIL="email";
	public static String PATIRNT_ADDRESS="address";
	public static String PATIRNT_DOB="dob";
	public static String PATIRNT_SEARCH="search";
	public static String PATIENT_IMAGE="imagename";
	public static String PATIRNT_DISEASES="diseases";
	public static String PATIRNT_PRESCRIPTION="prescriptions";
	
	
	public static String APPOINTMENT_ID="appointmentid";
	public static String APPOINTMENT_CLIENTID="client_id";
	public static String APPOINTMENT_DATE="appointment_date";
	public static String APPOINTMENT_TIME="appointment_time";
	public static String APPOINTMENT_STATUS="appointment_status";
	public static String APPOINTMENT_SEARCH="search";
	public static String APP_TREATMENT_ID="treatment_id";

	public static String PATIENT_ZAW_ID="patient_zaw_id";
	public static String PATIENT_NOTES_ID="patient_notes_id";
	/**
	 * The trailing brackets are part of the name. PATIENT_NOTES_UPDATE is the same name without
	 * them, and CLINICDAY uses the same bracket form.
	 */
	public static String PATIENT_NOTES="patient_notes[]";
	public static String PATIENT_NOTES_UPDATE="patient_notes";
	public static String PATIENT_NOTES_DATE="patient_notes_date";
	public static String PATIENT_NOTES_TIME="patient_notes_time";
	public static String PATIENT_NOTES_COLOR="patient_notes_color";

	public static String GOOGLE_PROJECT_ID="YOUR_GOOGLE_PROJECT_ID";


	//Profile
	public static String ADDRESS="address";
	public static String DEGREE="degree";
	public static String CLINICNAME="clinic_name";
	public static String CLINICDAY="clinic_day[]";
	public static String CLINICSTARTTIME="clinic_start_time";
	public static String CLINICCLOSETIME="clinic_end_time";

	/**
	 * Begins with a slash, so appending it to a base directory path supplies the separator.
	 */
	public static String DIRECTORYFOLDERNAME="/Dental App";

}
