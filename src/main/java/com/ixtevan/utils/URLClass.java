/*
 * Builds each web-service address from one base, MAINURL, then appends a fixed method name.
 * MAINURL is read once, when the class loads, from the system property dental.server, with a
 * built-in fallback. Setting that property before the class is first used therefore moves every
 * endpoint built from MAINURL, and the services group into user, drug, treatment, patient, note,
 * appointment and FAQ calls.
 */
package com.ixtevan.utils;

public class URLClass {
	
	/**
	 * Static fields initialize in the order they are written, so this line must stay above the
	 * fields that use it. Moved below them, they would be built from null and begin with the text
	 * "null".
	 */
	public static String MAINURL=System.getProperty("dental.server", "http://www.dental-app.example/")+"app/index.php/webservices/";
	public static String User_Registrer=MAINURL+"user_register";
	public static String User_Login=MAINURL+"user_login";
	/**
	 * A complete address of its own, so the dental.server property does not change it.
	 */
	public static String TermsAndCondition="http://dental-app.example/terms_and_conditions.html";
	public static String ChangePassword=MAINURL+"changePassword";
	public static String ForgotPassword=MAINURL+"forgot_password";
	public static String PromoCode=MAINURL+"promocode";
	public static String CheckUserSubscribe=MAINURL+"checkusersubscribe";
	/**
	 * Holds only the method name, with no MAINURL in front.
	 */
	public static String Logout="logout";
	public static String GetUser_Profile=MAINURL+"getUser_profile";
	public static String UpdateUser_Profile=MAINURL+"updateUser_profile";
	
	public static String ADD_Drug=MAINURL+"add_drug";
	public static String EDIT_Drug=MAINURL+"edit_drug";
	public static String DELETE_Drug=MAINURL+"inactive_drug";
	public static String Drug_List=MAINURL+"drug_list";
	
	public static String ADD_Treatment=MAINURL+"add_treatment";
	public static String EDIT_Treatment=MAINURL+"edit_treatment";
	public static String DELETE_Treatment=MAINURL+"inactive_treatment";
	public static String Treatment_List=MAINURL+"treatment_list";
	public static String Report_List=MAINURL+"reportlist";
	
	public static String ADD_PATIENT=MAINURL+"add_patient";
	public static String EDIT_PATIENT=MAINURL+"edit_patient";
	public static String DELETE_PATIENT=MAINURL+"inactive_patient";
	public static String PATIENT_LIST=MAINURL+"patient_list";
	public static String ADD_PATIENT_IMAGE=MAINURL+"addpatientimage";
	public static String ADD_PATIENT_NOTES=MAINURL+"addpatientnotes";
	public static String PATIENT_NOTES_LIST=MAINURL+"get_patientnotes_list";
	public static String DELETE_PATIENT_NOTES=MAINURL+"patientnotesdelete";
	public static String UPDATE_PATIENT_NOTES=MAINURL+"updatepatientnotes";
	public static String GET_DEFAULT_COLOR=MAINURL+"default_color";
	
	public static String ADD_APPOINTMENT=MAINURL+"add_appointment";
	/**
	 * Same endpoint string as ADD_APPOINTMENT.
	 */
	public static String EDIT_APPOINTMENT=MAINURL+"add_appointment";
	public static String APPOINTMENT_LIST=MAINURL+"list_appointment";
	public static String DELETE_APPOINTMENT=MAINURL+"delete_appointment";

	public static String GET_FAQ_LIST=MAINURL+"faq_list";

}
