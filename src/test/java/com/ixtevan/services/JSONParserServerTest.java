/*
 * Calls the app's JSONParser methods against the server that StandIn.start() brings up once per
 * class, and checks each JSON reply the way the screens read it. ok() parses a reply, asserts
 * success "1" and hands back the object; success() returns the flag for calls expected to be
 * refused. Each test registers and logs in its own user through newUser(), so users made by other
 * tests don't show in its lists. Several tests check how the server rewrites data: dd-MM-yyyy
 * dates with 12-hour times come back as yyyy-MM-dd HH:mm:ss, soft deletes change the status, and
 * lists are filtered and paged.
 */
package com.ixtevan.services;

import com.ixtevan.StandIn;
import com.ixtevan.utils.URLClass;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * The app's JSONParser calls against the stand-in server over loopback, read the way the
 * screens read the replies.
 */
@RunWith(RobolectricTestRunner.class)
public class JSONParserServerTest {

    /**
     * Every test calls through this one parser instance.
     */
    private final JSONParser parser = new JSONParser();

    @BeforeClass
    public static void startServer() {
        StandIn.start();
    }

    @Test
    public void registeredUserLogsInByEmailOrPhone_wrongPasswordAndTakenEmailRefused() throws Exception {
        String n = unique();
        String email = "dr" + n + "@clinic.example", phone = "9" + n;
        // The same user must then be found both by email and by phone number, and both logins give
        // the same user_id.
        ok(parser.Register(URLClass.User_Registrer, "Asha", "Rao", phone, email, "secret1", "0", "device-a"));

        JSONObject user = ok(parser.Login(URLClass.User_Login, email, "secret1", "0", "device-a")).getJSONObject("user");
        assertEquals(email, user.getString("email"));
        assertEquals(phone, user.getString("phone_number"));
        JSONObject byPhone = ok(parser.Login(URLClass.User_Login, phone, "secret1", "0", "device-a")).getJSONObject("user");
        assertEquals(user.getString("user_id"), byPhone.getString("user_id"));

        assertEquals("0", success(parser.Login(URLClass.User_Login, email, "wrong", "0", "device-a")));
        // Registering again with an email already taken is refused, even with a new phone number.
        assertEquals("0", success(parser.Register(URLClass.User_Registrer, "B", "C", "8" + n, email, "x", "0", "")));
    }

    @Test
    public void rawBodyCallThatFailsReturnsNothingFromTheCallBefore() throws Exception {
        assertEquals("1", success(parser.getJSONFromUrl(URLClass.GET_FAQ_LIST, null, "")));
        // After a successful FAQ call, a call to an address from Screens.unreachable() gives an
        // empty string and not the FAQ body from the call before.
        assertEquals("", parser.getJSONFromUrl(com.ixtevan.Screens.unreachable(), null, ""));
    }

    @Test
    public void addedRowsAreListedBack_andASoftDeleteHidesThem() throws Exception {
        String user = newUser();
        String drug = ok(parser.AddDrugs(URLClass.ADD_Drug, user, "", "Amoxicillin", "500 mg", false)).getString("drug_id");
        String treatment = ok(parser.AddTreatment(URLClass.ADD_Treatment, user, "", "Scaling", "Cleaning", "800", "1", false)).getString("treatment_id");
        String patient = newPatient(user);
        // Notes take dd-MM-yyyy and a 12-hour time, "05-03-2030" "02:05 PM", and list back as
        // "2030-03-05 14:05:00". The appointment's "2:05 PM" turns into 14:05:00 in the same way.
        String note = ok(parser.AddPatientNotes(URLClass.ADD_PATIENT_NOTES, user, patient, "", "12", "Cavity", "05-03-2030", "02:05 PM", false, "#ffc0392b")).getString("patientnotes_id");
        String appointment = ok(parser.AddAppointment(URLClass.ADD_APPOINTMENT, user, patient, "06-03-2030", "2:05 PM", "N", treatment)).getString("appointment_id");

        JSONObject drugRow = only(ok(parser.DrugList(URLClass.Drug_List, user)).getJSONArray("drug_list"));
        assertEquals(drug + "|" + user + "|Amoxicillin|Active", drugRow.getString("id") + "|" + drugRow.getString("user_id") + "|" + drugRow.getString("drug_title") + "|" + drugRow.getString("status"));
        JSONObject treatments = ok(parser.TreatmentList(URLClass.Treatment_List, user));
        // A new user has no default treatments, only the one it added.
        assertEquals(0, treatments.getJSONArray("default_treatment_list").length());
        assertEquals("Scaling", only(treatments.getJSONArray("treatment_list")).getString("treatment_title"));
        assertEquals("Ravi", only(ok(parser.PatientList(URLClass.PATIENT_LIST, user, "")).getJSONArray("patient_list")).getString("first_name"));
        JSONObject noteRow = only(ok(parser.GetPatientZawNotesList(URLClass.PATIENT_NOTES_LIST, user, patient, "12")).getJSONArray("patient_notes_list"));
        assertEquals(note + "|Cavity|2030-03-05 14:05:00", noteRow.getString("patient_notes_id") + "|" + noteRow.getString("patient_notes") + "|" + noteRow.getString("notes_date"));
        // The appointment list is an array of days, each an array of appointments. The
        // appointment's id is read back under the key "appointent_id".
        JSONObject day = only(oneDay(ok(parser.AppointmentList(URLClass.APPOINTMENT_LIST, user, "", 0)).getJSONArray("date")));
        assertEquals(appointment + "|2030-03-06 14:05:00|N|Ravi|800", day.getString("appointent_id") + "|" + day.getString("appointment_date") + "|" + day.getString("appointment_status") + "|" + day.getString("patient_first_name") + "|" + day.getString("treatment_price"));

        // Each delete returns the deleted id, and the list that follows no longer shows the row.
        assertEquals(drug, ok(parser.DeleteDrugs(URLClass.DELETE_Drug, drug)).getString("drug_id"));
        assertEquals(0, ok(parser.DrugList(URLClass.Drug_List, user)).getJSONArray("drug_list").length());
        assertEquals(patient, ok(parser.DeletePatient(URLClass.DELETE_PATIENT, patient)).getString("patient_id"));
        assertEquals(0, ok(parser.PatientList(URLClass.PATIENT_LIST, user, "")).getJSONArray("patient_list").length());
        assertEquals(note, ok(parser.DeletePatientZawNotes(URLClass.DELETE_PATIENT_NOTES, note)).getString("patientnotes_id"));
        // After the delete, the notes list is asked for with "" in place of "12", and it still
        // returns nothing.
        assertEquals(0, ok(parser.GetPatientZawNotesList(URLClass.PATIENT_NOTES_LIST, user, patient, "")).getJSONArray("patient_notes_list").length());
    }

    @Test
    public void appointmentListFiltersByStatusPatientAndDay() throws Exception {
        String user = newUser();
        String treatment = ok(parser.AddTreatment(URLClass.ADD_Treatment, user, "", "Filling", "", "300", "1", false)).getString("treatment_id");
        String patient = newPatient(user);
        String done = ok(parser.AddAppointment(URLClass.ADD_APPOINTMENT, user, patient, "01-04-2030", "10:00 AM", "N", treatment)).getString("appointment_id");
        String cancelled = ok(parser.AddAppointment(URLClass.ADD_APPOINTMENT, user, patient, "01-04-2030", "11:30 AM", "N", treatment)).getString("appointment_id");
        ok(parser.AddAppointment(URLClass.ADD_APPOINTMENT, user, patient, "02-04-2030", "9:15 AM", "N", treatment));
        // Completing an appointment goes through the add URL and sets status "C" with price 650,
        // in place of the treatment's 300.
        ok(parser.CompleteAppointment(URLClass.ADD_APPOINTMENT, user, done, patient, "C", treatment, "650", "01-04-2030", "10:00 AM"));
        ok(parser.DeleteAppointment(URLClass.DELETE_APPOINTMENT, cancelled));

        JSONArray days = ok(parser.AppointmentList(URLClass.APPOINTMENT_LIST, user, "", 0)).getJSONArray("date");
        assertEquals(2, days.length());
        // The cancelled appointment stays in the day's list with status "D", after the completed
        // one.
        assertEquals("C|D", days.getJSONArray(0).getJSONObject(0).getString("appointment_status") + "|" + days.getJSONArray(0).getJSONObject(1).getString("appointment_status"));
        // The history holds only the completed appointment, with its new price.
        JSONObject history = only(oneDay(ok(parser.AppointmentHistoryList(URLClass.APPOINTMENT_LIST, user, patient)).getJSONArray("date")));
        assertEquals(done + "|650", history.getString("appointent_id") + "|" + history.getString("treatment_price"));
        // With these flags and the date 01-04-2030, the report list returns just the cancelled
        // appointment of that day.
        JSONObject cancelledThatDay = only(oneDay(ok(parser.GetAllReportList(URLClass.APPOINTMENT_LIST, user, "1", false, true, false, "01-04-2030")).getJSONArray("date")));
        assertEquals(cancelled, cancelledThatDay.getString("appointent_id"));
    }

    @Test
    public void reportListCountsEachDay_tenDaysAPageNewestFirst() throws Exception {
        String user = newUser();
        String treatment = ok(parser.AddTreatment(URLClass.ADD_Treatment, user, "", "Check-up", "", "200", "1", false)).getString("treatment_id");
        String patient = newPatient(user);
        // Eleven days get one 9:00 AM appointment each. 11 May then also gets one completed and
        // one cancelled appointment.
        for (int day = 1; day <= 11; day++) {
            ok(parser.AddAppointment(URLClass.ADD_APPOINTMENT, user, patient, String.format("%02d-05-2030", day), "9:00 AM", "N", treatment));
        }
        String done = ok(parser.AddAppointment(URLClass.ADD_APPOINTMENT, user, patient, "11-05-2030", "10:00 AM", "N", treatment)).getString("appointment_id");
        ok(parser.CompleteAppointment(URLClass.ADD_APPOINTMENT, user, done, patient, "C", treatment, "500", "11-05-2030", "10:00 AM"));
        String cancelled = ok(parser.AddAppointment(URLClass.ADD_APPOINTMENT, user, patient, "11-05-2030", "11:00 AM", "N", treatment)).getString("appointment_id");
        ok(parser.DeleteAppointment(URLClass.DELETE_APPOINTMENT, cancelled));

        JSONArray first = ok(parser.ReportList(URLClass.Report_List, user, "1")).getJSONArray("reportlist");
        // Page "1" holds 10 days, newest first. 11 May counts 1 complete, 1 pending, 1 cancelled
        // and amount 500, the price given when completing.
        assertEquals(10, first.length());
        assertEquals("11-05-2030|" + user + "|1|1|1|500", report(first.getJSONObject(0)));
        // Page "2" holds only the oldest day, 1 May, with its single pending appointment.
        assertEquals("01-05-2030|" + user + "|0|1|0|0", report(only(ok(parser.ReportList(URLClass.Report_List, user, "2")).getJSONArray("reportlist"))));
    }

    @Test
    public void subscriptionAndPromoCodeAreRefused() throws Exception {
        String user = newUser();
        assertEquals("0", success(parser.checkUserSubscribe(URLClass.CheckUserSubscribe, user)));
        // The promo code is refused, and the user is still not subscribed afterwards.
        assertEquals("0", success(parser.ApplyPromoCode(URLClass.PromoCode, user, "db001", "WELCOME")));
        assertEquals("0", success(parser.checkUserSubscribe(URLClass.CheckUserSubscribe, user)));
        // Only a due date ahead, which only test code sets, counts as subscribed.
        StandIn.subscribe(user);
        assertEquals("1", success(parser.checkUserSubscribe(URLClass.CheckUserSubscribe, user)));
    }

    /**
     * Registers with a fresh email and phone, logs in by email, and returns the user_id the server
     * gave.
     */
    private String newUser() throws JSONException {
        String n = unique();
        ok(parser.Register(URLClass.User_Registrer, "Test", "User", "7" + n, "user" + n + "@clinic.example", "pw", "0", ""));
        return ok(parser.Login(URLClass.User_Login, "user" + n + "@clinic.example", "pw", "0", "")).getJSONObject("user").getString("user_id");
    }

    private String newPatient(String user) throws JSONException {
        // Adds a patient "Ravi Kumar" for the user and returns the server's patient_id. List rows
        // are checked against this first name.
        return ok(parser.AddPatient(URLClass.ADD_PATIENT, user, "", "Ravi", "Kumar", "9000000001", "", "", "", "0", "", "", false)).getString("patient_id");
    }

    /** Nine digits that no other user of this JVM has. */
    private static String unique() {
        // Keeps the last nine digits of nanoTime, padded with zeros. For example, 12345678901234
        // gives "678901234", so "9" + n is a 10-digit phone number.
        return String.format("%09d", System.nanoTime() % 1000000000L);
    }

    private static String success(String reply) throws JSONException {
        return new JSONObject(reply).getString("success");
    }

    /**
     * The raw reply is the assertion message, so a failed call prints the body the server sent.
     */
    private static JSONObject ok(String reply) throws JSONException {
        JSONObject json = new JSONObject(reply);
        assertEquals(reply, "1", json.getString("success"));
        return json;
    }

    /**
     * Fails unless the array has exactly one element, then returns that element as an object.
     */
    private static JSONObject only(JSONArray array) throws JSONException {
        assertEquals(array.toString(), 1, array.length());
        return array.getJSONObject(0);
    }

    /**
     * Fails unless there is exactly one day, then returns that day's appointments.
     */
    private static JSONArray oneDay(JSONArray days) throws JSONException {
        assertEquals(days.toString(), 1, days.length());
        return days.getJSONArray(0);
    }

    /**
     * Joins a report row's date, user, complete, pending, cancel and amount with "|", in the order
     * the expected strings use.
     */
    private static String report(JSONObject row) throws JSONException {
        return row.getString("appointment_date") + "|" + row.getString("userid") + "|" + row.getString("complete") + "|"
                + row.getString("pending") + "|" + row.getString("cancel") + "|" + row.getString("amount");
    }
}
