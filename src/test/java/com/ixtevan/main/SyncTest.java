/*
 * Checks the toolbar's Sync for rows that were written offline. Rows go straight into SQLite
 * through DBHelper with is_sync "0", and the test then starts Sync and compares the local rows
 * with the StandInServer store. The first test covers every synced table, including how local ids
 * of patients and treatments are replaced by server ids in appointments and notes. The other two
 * make one send fail, by swapping MainActivity.service or the static URLClass.UpdateUser_Profile,
 * and check that a later Sync sends the row exactly once.
 */
package com.ixtevan.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.ixtevan.MainActivity;
import com.ixtevan.Screens;
import com.ixtevan.db.DBHelper;
import com.ixtevan.interfaces.API;
import com.ixtevan.services.JSONParser;
import com.ixtevan.standin.StandInServer;
import com.ixtevan.utils.Constant;
import com.ixtevan.utils.URLClass;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The toolbar's Sync: rows changed offline reach the stand-in and come back with their server ids. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /**
     * The helper is opened on the Robolectric application context, and the test relies on it
     * reading and writing the rows the app syncs.
     */
    private final DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());

    /** Inserts an offline row (is_sync "0"; server ids keep their "-1" default) and returns its local id. */
    private String offline(String table, String... pairs) {
        ContentValues values = new ContentValues();
        // The varargs alternate column and value. is_sync is put after them, so it wins over any
        // is_sync passed in.
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        values.put(DBHelper.mFieldIsSync, "0");
        // The id insertRecord returns is turned into a string because the other helpers splice it
        // into SQL.
        return String.valueOf(db.insertRecord(table, values));
    }

    private HashMap<String, String> local(String table, String id) {
        // The id is concatenated unquoted, as a number. get(0) throws when no row matches, so a
        // deleted row is checked with isEmpty instead.
        return db.read("select * from " + table + " where " + DBHelper.mFieldId + " = " + id).get_Listholder().get(0);
    }

    private static Map<String, String> server(String table, String id) {
        synchronized (StandInServer.store()) {
            // The copy is taken under the store's lock, so assertions read a snapshot. A missing
            // table or id makes new HashMap throw NullPointerException.
            return new HashMap<>(StandInServer.store().get(table).get(id));
        }
    }

    @Test
    public void syncSendsEveryOfflineRowThenMarksItWithItsServerIdAndCarriesTheIdsOn() throws Exception {
        MainActivity main = MainScreenTest.logIn("sync");
        String user = RuntimeEnvironment.getApplication().getSharedPreferences(Constant.PREFS_NAME, 0)
                .getString(Constant.USER_ID, "");
        String treatment = offline(DBHelper.mTableTreatment, DBHelper.mFieldUserId, user, DBHelper.mFieldTreatmentTitle,
                "Scaling", DBHelper.mFieldTreatmentDesc, "Full mouth", DBHelper.mFieldTreatmentPrice, "800",
                DBHelper.mFieldTreatmentTime, "1", DBHelper.mFieldStatus, "Active");
        String patient = offline(DBHelper.mTableClient, DBHelper.mFieldUserId, user, DBHelper.mFieldFirstName, "Ben",
                DBHelper.mFieldLastName, "Cole", DBHelper.mFieldMobNo, "9000000001", DBHelper.mFieldGender, "0",
                DBHelper.mFieldDOB, "01-02-1990", DBHelper.mFieldStatus, "Active");
        // The appointment holds the local ids of the patient and treatment inserted above. The
        // assertions further down check that the sync sends their server ids instead.
        String appointment = offline(DBHelper.mTableClientAppointment, DBHelper.mFieldAppUserID, user,
                DBHelper.mFieldAppClientID, patient, DBHelper.mFieldAppTreatmentID, treatment,
                DBHelper.mFieldAppAppoinmentDate, "2031-03-04 12:30:00", DBHelper.mFieldAppAppoinmentStatus, "N", DBHelper.mFieldAmount, "100");
        // The colour -65536 is the signed int form of 0xFFFF0000, and the server is expected to
        // store it as "#FF0000".
        String note = offline(DBHelper.mTablePatientNotes, DBHelper.mFieldUserId, user, DBHelper.mFieldAppClientID, patient,
                DBHelper.mFieldZawID, "11", DBHelper.mFieldNotes, "Cavity", DBHelper.mFieldNotesColor, "-65536",
                DBHelper.mFieldNotesDate, "2031-03-04 10:15:00", DBHelper.mFieldNotesStatus, "Active");
        String drug = offline(DBHelper.mTableDrug, DBHelper.mFieldUserId, user, DBHelper.mFieldDrugTitle, "Amoxicillin",
                DBHelper.mFieldDrugDesc, "500 mg", DBHelper.mFieldStatus, "Active");
        // The drug is first created on the server so it has a real drug_id. A local Inactive row
        // that carries that id then stands for a drug deleted while offline.
        String gone = new JSONObject(new JSONParser().AddDrugs(URLClass.ADD_Drug, user, "", "Old drug", "", false))
                .getString("drug_id");
        String deleted = offline(DBHelper.mTableDrug, DBHelper.mFieldUserId, user, DBHelper.mFieldDrugTitle, "Old drug",
                DBHelper.mFieldStatus, "Inactive", DBHelper.mFieldDrugServerID, gone);
        ContentValues profile = new ContentValues();
        profile.put(DBHelper.mFieldClinicName, "Smile Clinic");
        profile.put(DBHelper.mFieldClinicDay, "Monday,Tuesday,Thursday");
        profile.put(DBHelper.mFieldIsSync, "0");
        // The clinic profile lives on the user's own row, which is marked unsynced like the rest.
        db.updateRecord(DBHelper.mTableApplicationUser, profile, DBHelper.mFieldUserId + "=?", new String[]{user});

        main.mTextViewSync.performClick();
        // The label changes while the sync runs, so the test waits until it reads "Sync" again
        // before reading any rows.
        Screens.await(() -> "Sync".contentEquals(main.mTextViewSync.getText()));
        assertEquals("Sync", main.mTextViewSync.getText().toString());

        Map<String, String> t = local(DBHelper.mTableTreatment, treatment);
        Map<String, String> p = local(DBHelper.mTableClient, patient);
        Map<String, String> a = local(DBHelper.mTableClientAppointment, appointment);
        Map<String, String> n = local(DBHelper.mTablePatientNotes, note);
        Map<String, String> d = local(DBHelper.mTableDrug, drug);
        // All five new rows must be flagged synced afterwards.
        for (Map<String, String> row : new Map[]{t, p, a, n, d}) {
            assertEquals("1", row.get(DBHelper.mFieldIsSync));
        }
        String serverPatient = p.get(DBHelper.mFieldServerClientID);
        String serverTreatment = t.get(DBHelper.mFieldServerTreatmentId);
        assertNotEquals("-1", serverPatient);
        assertEquals("Scaling", server("treatments", serverTreatment).get("treatment_title"));
        assertEquals("Ben", server("patients", serverPatient).get("first_name"));
        // The web_url the server gives the patient is copied back into the local row.
        assertEquals(server("patients", serverPatient).get("web_url"), p.get(DBHelper.mFieldWebURL));

        Map<String, String> sa = server("appointments", a.get(DBHelper.mFieldServerAppointmnentID));
        assertEquals(serverPatient, a.get(DBHelper.mFieldServerClientID));
        assertEquals(serverPatient, sa.get("client_id"));
        assertEquals(serverTreatment, sa.get("treatment_id"));
        assertEquals("2031-03-04 12:30:00", sa.get("appointment_date"));
        Map<String, String> sn = server("notes", n.get(DBHelper.mFieldServerNotesId));
        assertEquals(serverPatient, sn.get("client_id"));
        assertEquals("Cavity", sn.get("patient_notes"));
        assertEquals("#FF0000", sn.get("patient_notes_color"));
        assertEquals("Amoxicillin", server("drugs", d.get(DBHelper.mFieldDrugServerID)).get("drug_title"));

        // A synced Inactive row is marked Inactive on the server and removed from the local table.
        assertEquals("Inactive", server("drugs", gone).get("status"));
        assertTrue(db.read("select * from " + DBHelper.mTableDrug + " where " + DBHelper.mFieldId + " = " + deleted)
                .get_Listholder().isEmpty());
        assertEquals("Smile Clinic", server("users", user).get("clinic_name"));
        assertEquals("Monday,Tuesday,Thursday", server("users", user).get("clinic_day"));
        // Here the user id is quoted because the match is on the user row's text key.
        assertEquals("1", db.read("select * from " + DBHelper.mTableApplicationUser + " where " + DBHelper.mFieldUserId
                + " = '" + user + "'").get_Listholder().get(0).get(DBHelper.mFieldIsSync));
    }

    @Test
    public void aSendThatFailsEndsTheSyncAndTheNextSyncSendsTheRowOnce() throws Exception {
        MainActivity main = MainScreenTest.logIn("syncfails");
        String user = MainScreenTest.pref(Constant.USER_ID);
        offline(DBHelper.mTableTreatment, DBHelper.mFieldUserId, user, DBHelper.mFieldTreatmentTitle, "Bleaching",
                DBHelper.mFieldTreatmentDesc, "Two shades", DBHelper.mFieldTreatmentPrice, "900",
                DBHelper.mFieldTreatmentTime, "1", DBHelper.mFieldStatus, "Active");
        // The working service is kept so it can be restored. Its replacement points at an
        // unreachable base URL, so every request fails.
        API server = main.service;
        main.service = new Retrofit.Builder().baseUrl(Screens.unreachable())
                .addConverterFactory(GsonConverterFactory.create()).build().create(API.class);

        Screens.sync(main);
        // After the failure the label is back to "Sync" and the progress HUD is hidden, so the
        // sync has ended.
        assertEquals("Sync", main.mTextViewSync.getText().toString());
        assertFalse(main.mUtility.mProgressHUD.isShowing());
        main.service = server;
        Screens.sync(main);
        // The count covers every user's treatments, which works only because the title is used by
        // no other test. It must be 1, so the failed attempt left no copy that the second sync
        // sends again.
        int sent = 0;
        synchronized (StandInServer.store()) {
            for (Map<String, String> treatment : StandInServer.store().get("treatments").values()) {
                sent += "Bleaching".equals(treatment.get("treatment_title")) ? 1 : 0;
            }
        }
        assertEquals(1, sent);
    }

    @Test
    public void aProfileSendThatFailsIsNotSentAgainAfterItsRetry() throws Exception {
        MainActivity main = MainScreenTest.logIn("syncprofilefails");
        String user = MainScreenTest.pref(Constant.USER_ID);
        ContentValues profile = new ContentValues();
        profile.put(DBHelper.mFieldClinicName, "Old Smiles");
        profile.put(DBHelper.mFieldIsSync, "0");
        db.updateRecord(DBHelper.mTableApplicationUser, profile, DBHelper.mFieldUserId + "=?", new String[]{user});
        String address = URLClass.UpdateUser_Profile;
        // The URL is a static field. The finally block puts it back even if the sync throws, so
        // later syncs and tests reach the server.
        URLClass.UpdateUser_Profile = Screens.unreachable();
        try {
            Screens.sync(main);
        } finally {
            URLClass.UpdateUser_Profile = address;
        }
        // This retry sends "Old Smiles", which should mark the row as synced.
        Screens.sync(main);
        assertEquals("Old Smiles", server("users", user).get("clinic_name"));

        List<NameValuePair> other = new ArrayList<>();
        other.add(new BasicNameValuePair(Constant.USER_ID, user));
        other.add(new BasicNameValuePair(Constant.CLINICNAME, "New Smiles"));
        // The server's copy is changed outside the app. The next Sync must leave "New Smiles" in
        // place, showing the profile is not sent a second time.
        new JSONParser().UpdateProfile(URLClass.UpdateUser_Profile, other);
        Screens.sync(main);
        assertEquals("New Smiles", server("users", user).get("clinic_name"));
    }
}
