/*
 * Drives the patient screens through Robolectric and checks what each user action leaves on the
 * screen, in the local client table and on the server. Each test first sets up its patients, then
 * taps, types or picks in dialogs, then compares the visible names, the server rows read through
 * server(...) and the local rows read through localPatients(). The offline tests turn the network
 * off, check that the changes stay on the phone only, and then turn it back on and sync.
 * Test-local helpers send touches and read local rows.
 */
package com.ixtevan.patients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtevan.R;
import com.ixtevan.Screens;
import com.ixtevan.StandIn;
import com.ixtevan.db.DBHelper;
import com.ixtevan.services.JSONParser;
import com.ixtevan.utils.URLClass;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Jobs P1 to P8: the patient list, quick add, call, the patient's screen and what it opens. */
@RunWith(RobolectricTestRunner.class)
public class PatientsTest extends PatientScreens {

    /**
     * Screens.Afternoon is applied to every test in this class, and offlineAddKeeps... checks it
     * through Screens.assertAfternoon.
     */
    @Rule
    public final Screens.Afternoon afternoon = new Screens.Afternoon();

    /**
     * Sends a DOWN and then, 20 ms later, an UP at (x, 10) straight to the view, so the view's own
     * touch handling sees a tap at that horizontal spot and not a click on the whole view.
     */
    private static void tap(View view, float x) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, 10, 0));
    }

    /** This user's local patient rows, as "first last server_id is_sync status". */
    private List<String> localPatients() {
        List<String> rows = new ArrayList<>();
        // The user id goes through sqlEscapeString, so it reaches the where clause as a quoted SQL
        // literal. Only this test user's rows are read, and each row is turned into one string.
        for (HashMap<String, String> row : new DBHelper(main).read("select * from " + DBHelper.mTableClient
                + " where user_id = " + DatabaseUtils.sqlEscapeString(uid)).get_Listholder()) {
            rows.add(row.get(DBHelper.mFieldFirstName) + " " + row.get(DBHelper.mFieldLastName) + " "
                    + row.get(DBHelper.mFieldServerClientID) + " " + row.get(DBHelper.mFieldIsSync) + " "
                    + row.get(DBHelper.mFieldStatus));
        }
        return rows;
    }

    @Test
    public void listShowsPatientsByNameWithTheirLetterAndSearchFiltersThem() throws Exception {
        // The assertion right after shows the list sorted by name without regard to case:
        // lowercase "zoe Ray" sorts after "Cara Moe".
        patients("list", true, "zoe Ray 9111", "Adam Ant 9222", "Cara Moe 98-76");
        assertEquals(Arrays.asList("Adam Ant", "Cara Moe", "zoe Ray"), names());
        final StringBuilder badge = new StringBuilder();
        // The badge is read by drawing the row's image view onto a Canvas whose drawText only
        // records the text. Row 2 is "zoe Ray", and its badge is the capital "Z".
        rows().get(2).findViewById(R.id.raw_paatientlist_imageview_patientimage).draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                badge.append(text);
            }
        });
        assertEquals("Z", badge.toString());

        EditText search = (EditText) view(R.id.fragment_patient_list_edittext_search);
        // The search ignores case: "RA" matches "Cara" and "Ray" but not "Adam Ant".
        search.setText("RA");
        assertEquals(Arrays.asList("Cara Moe", "zoe Ray"), names());
        // The search also matches the stored number, so "9111" leaves only zoe Ray.
        search.setText("9111");
        assertEquals(Arrays.asList("zoe Ray"), names());
        View empty = ((View) search.getParent()).findViewById(R.id.fragment_patient_list_emptyview);
        search.setText("nobody");
        assertEquals(0, names().size());
        assertEquals(View.VISIBLE, empty.getVisibility());
        // A tap 4 px inside the right edge of the search field clears it. The full list comes back
        // and the empty view is hidden again.
        tap(search, search.getWidth() - 4);
        assertEquals("", search.getText().toString());
        assertEquals(Arrays.asList("Adam Ant", "Cara Moe", "zoe Ray"), names());
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void withoutSubscriptionAddSearchCallAndOpenAskForIt() throws Exception {
        // With false in place of true, each of the four actions below has to ask for a
        // subscription and change nothing. The list stays as it was, and no patient screen opens,
        // so its save button can't be found.
        patients("gate", false, "Gil Ray 9444", "Al Bo 9555");
        assertEquals(Arrays.asList("Al Bo", "Gil Ray"), names());
        Screens.assertEachAsksForSubscription(
                () -> view(R.id.fragment_add_patient_floating_button_addpatient).performClick(),
                () -> ((EditText) view(R.id.fragment_patient_list_edittext_search)).setText("gil"),
                () -> rows().get(0).findViewById(R.id.raw_patientlist_imageview_call).performClick(),
                () -> rows().get(0).findViewById(R.id.raw_paatientlist_relativelayout_main).performClick());
        assertEquals(Arrays.asList("Al Bo", "Gil Ray"), names());
        assertNull(view(R.id.fragment_add_patient_btn_add_patient));
    }

    @Test
    public void quickAddChecksItsFieldsThenAddsThePatientOnTheServer() throws Exception {
        patients("quickadd", true);
        // Each row holds first name, last name, mobile and the alert expected. The " " last name
        // shows that a name of only spaces counts as missing.
        for (String[] missing : new String[][]{{"", "Cole", "9333", "Please enter First Name."},
                {"Bea", " ", "9333", "Please enter Last Name."}, {"Bea", "Cole", "", "Please Enter mobile no"}}) {
            Dialog dialog = quickAdd(missing[0], missing[1], missing[2]);
            assertEquals(missing[3], Screens.alertMessage());
            // A failed check leaves the quick-add dialog open, so it is dismissed before the next
            // try opens a new one.
            assertTrue(dialog.isShowing());
            dialog.dismiss();
        }
        quickAdd("Bea", "Cole", "9333");
        assertEquals("Patient added successfully", Screens.alertMessage());
        assertEquals(Arrays.asList("Bea Cole"), names());
        Map<String, String> onServer = server("patients").get(0);
        // A quick add sends gender "1" along with the mobile number.
        assertEquals("9333 1", onServer.get("mob_no") + " " + onServer.get("gender"));
        // Once the server accepts the patient, the local row carries the server's id and is_sync
        // 1.
        assertEquals(Arrays.asList("Bea Cole " + onServer.get("id") + " 1 Active"), localPatients());
    }

    @Test
    public void quickAddOfflineKeepsThePatientHereUntilTheSyncSendsIt() throws Exception {
        patients("offlineadd", true);
        Screens.network(false);
        quickAdd("Dan", "Eve", "9666");
        // The offline alert is spelled "Patient Added successfully", with a capital A, which is
        // not the online text "Patient added successfully".
        assertEquals("Patient Added successfully", Screens.alertMessage());
        ok();
        quickAdd("Ed", "Fox", "9667");
        ok();
        assertEquals(Arrays.asList("Dan Eve", "Ed Fox"), names());
        // Rows added offline have server id -1 and is_sync 0 until a sync sends them.
        assertEquals(Arrays.asList("Dan Eve -1 0 Active", "Ed Fox -1 0 Active"), localPatients());
        View screen = openPatient();
        type(screen, R.id.fragment_add_patient_edit_last_name, "Evans");
        screen.findViewById(R.id.fragment_add_patient_btn_add_patient).performClick();
        assertEquals("Patient Updated Successfully", Screens.alertMessage());
        ok();
        assertEquals(Arrays.asList("Dan Evans", "Ed Fox"), names());
        // The offline edit changes only the local row, so the server still has no patients.
        assertEquals(0, server("patients").size());
        Screens.assertAfternoon(DBHelper.mTableClient);

        Screens.network(true);
        Screens.sync(main);
        assertEquals(2, server("patients").size());
        // The sync sends the edited last name "Evans" together with the mobile number from the
        // first add.
        assertEquals("Evans 9666", server("patients").get(0).get("last_name") + " " + server("patients").get(0).get("mob_no"));
        assertEquals(Arrays.asList("Dan Evans " + server("patients").get(0).get("id") + " 1 Active",
                "Ed Fox " + server("patients").get(1).get("id") + " 1 Active"), localPatients());
    }

    @Test
    public void callShowsTheNumberWithoutDashesAndDialsIt() throws Exception {
        // "98-765-4" is stored with dashes. The call popup shows "987654", and the call intent
        // uses the same digits.
        patients("call", true, "Cara Moe 98-765-4");
        rows().get(0).findViewById(R.id.raw_patientlist_imageview_call).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("987654", ((TextView) popup.findViewById(R.id.popup_call_textview_no)).getText().toString());
        popup.findViewById(R.id.popup_call_btn_call).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:987654", call.getAction() + " " + call.getData());
    }

    @Test
    public void patientScreenShowsTheDetailsAndSavesTheEdits() throws Exception {
        patients("edit", true);
        // The patient is added straight through JSONParser. Tapping the bottom patient button then
        // loads it into the list, and the list needs 1500 ms to settle first.
        new JSONParser().AddPatient(URLClass.ADD_PATIENT, uid, "", "Ann", "Bell", "9777", "ann@b.example", "1 Road",
                "15-03-1990", "1", "1,3", "Rest", false);
        main.findViewById(R.id.activity_main_img_bottom_patient).performClick();
        Screens.settle(1500);
        View screen = openPatient();
        assertEquals("Ann Bell 9777 15-03-1990 Rest", text(screen, R.id.fragment_add_patient_edit_first_name) + " "
                + text(screen, R.id.fragment_add_patient_edit_last_name) + " " + text(screen, R.id.fragment_add_patient_edit_mobileno)
                + " " + text(screen, R.id.fragment_add_patient_edit_dob) + " " + text(screen, R.id.fragment_add_patient_edit_prescriptions));
        // Age is shown as "Age  :- " (two spaces) and then the whole years since the birth date.
        assertEquals("Age  :- " + Period.between(LocalDate.of(1990, 3, 15), LocalDate.now()).getYears(),
                text(screen, R.id.fragment_add_patient_textview_age));
        // Diseases "1,3" from the add check box three on the screen.
        assertTrue(((CheckBox) screen.findViewById(R.id.fragment_add_patient_checkbox_diseases_three)).isChecked());

        type(screen, R.id.fragment_add_patient_edit_first_name, "Anna");
        type(screen, R.id.fragment_add_patient_edit_email, "anna@b.example");
        type(screen, R.id.fragment_add_patient_edit_address, "2 Lane");
        type(screen, R.id.fragment_add_patient_edit_prescriptions, "Floss");
        ((CheckBox) screen.findViewById(R.id.fragment_add_patient_checkbox_diseases_one)).setChecked(false);
        ((CheckBox) screen.findViewById(R.id.fragment_add_patient_checkbox_diseases_five)).setChecked(true);
        // Tapping the patient image opens the gender popup. Choosing male and saving changes the
        // gender sent from "1" to "0".
        screen.findViewById(R.id.fragment_add_patient_imageview_patientimage).performClick();
        Dialog gender = ShadowDialog.getLatestDialog();
        gender.findViewById(R.id.fragment_add_patient_imageview_maleimage).performClick();
        gender.findViewById(R.id.popup_textview_button_save).performClick();
        screen.findViewById(R.id.fragment_add_patient_edit_dob).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months start at zero, so (2000, 0, 1) is 1 January 2000, which shows as
        // "01-01-2000". The age label changes with it.
        picker.updateDate(2000, 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle(100);
        assertEquals("01-01-2000", text(screen, R.id.fragment_add_patient_edit_dob));
        assertEquals("Age  :- " + Period.between(LocalDate.of(2000, 1, 1), LocalDate.now()).getYears(),
                text(screen, R.id.fragment_add_patient_textview_age));
        // Tapping the contact image opens a list of phone contacts. Picking the first entry and
        // tapping done closes the dialog, and the saved mobile becomes "98765 43210".
        screen.findViewById(R.id.fragment_add_patient_img_contact).performClick();
        Screens.settle(500);
        Dialog contacts = ShadowDialog.getLatestDialog();
        ListView book = (ListView) contacts.findViewById(R.id.popup_contect_list_listview);
        shadowOf(book).populateItems();
        shadowOf(book).performItemClick(0);
        contacts.findViewById(R.id.popup_contect_list_imageview_done).performClick();
        assertFalse(contacts.isShowing());

        screen.findViewById(R.id.fragment_add_patient_btn_add_patient).performClick();
        Screens.settle(1000);
        assertEquals("Patient Updated Successfully", Screens.alertMessage());
        Map<String, String> onServer = server("patients").get(0);
        // Diseases were "1,3". Box one was cleared and box five checked, so "3,5" is sent.
        assertEquals("Anna Bell 98765 43210 anna@b.example 2 Lane 01-01-2000 0 3,5 Floss", onServer.get("first_name") + " "
                + onServer.get("last_name") + " " + onServer.get("mob_no") + " " + onServer.get("email") + " "
                + onServer.get("address") + " " + onServer.get("dob") + " " + onServer.get("gender") + " "
                + onServer.get("diseases") + " " + onServer.get("prescriptions"));
        ok();
        assertEquals(Arrays.asList("Anna Bell"), names());
    }

    @Test
    public void offlineEditAndDeleteStayOnThePhoneUntilTheSync() throws Exception {
        patients("offlineedit", true, "Fay Gold 9888");
        Screens.network(false);
        View screen = openPatient();
        // The blank last name is refused offline as well, before anything is saved.
        type(screen, R.id.fragment_add_patient_edit_last_name, " ");
        screen.findViewById(R.id.fragment_add_patient_btn_add_patient).performClick();
        assertEquals("Please enter Last Name.", Screens.alertMessage());
        type(screen, R.id.fragment_add_patient_edit_last_name, "Green");
        screen.findViewById(R.id.fragment_add_patient_btn_add_patient).performClick();
        assertEquals("Patient Updated Successfully", Screens.alertMessage());
        ok();
        assertEquals(Arrays.asList("Fay Green"), names());
        String id = server("patients").get(0).get("id");
        // The offline edit keeps the server id it already had and sets is_sync to 0.
        assertEquals(Arrays.asList("Fay Green " + id + " 0 Active"), localPatients());

        openPatient();
        // Deleting takes two OKs: one to confirm and one to close the success alert.
        main.findViewById(R.id.activity_main_img_delete).performClick();
        ok();
        assertEquals("Patient Deleted Successfully", Screens.alertMessage());
        ok();
        assertEquals(0, names().size());
        // The row stays on the phone marked Inactive with is_sync 0, and the list hides it.
        assertEquals(Arrays.asList("Fay Green " + id + " 0 Inactive"), localPatients());

        Screens.network(true);
        Screens.sync(main);
        assertEquals("Inactive", server("patients").get(0).get("status"));
        // After the sync, the server has the patient as Inactive and the local row has been
        // removed.
        assertEquals(0, localPatients().size());
    }

    @Test
    public void deleteRemovesThePatientOnTheServerAndFromTheList() throws Exception {
        patients("delete", true, "Hal Ito 9123", "Ida Jo 9124");
        openPatient();
        main.findViewById(R.id.activity_main_img_delete).performClick();
        ok();
        assertEquals("Patient Deleted Successfully", Screens.alertMessage());
        ok();
        assertEquals(Arrays.asList("Ida Jo"), names());
        // The local table keeps only Ida Jo, while the server keeps Hal as an Inactive row.
        assertEquals(1, localPatients().size());
        for (Map<String, String> patient : server("patients")) {
            assertEquals(patient.get("first_name").equals("Hal") ? "Inactive" : "Active", patient.get("status"));
        }
    }

    @Test
    public void shareSendsThePatientsWebLink() throws Exception {
        patients("share", true, "Kim Lu 9321");
        openPatient();
        main.findViewById(R.id.activity_main_img_share).performClick();
        // Share starts a chooser; the intent it wraps carries the patient's web_url from the
        // server as its text.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(server("patients").get(0).get("web_url"), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void historyListsThePatientsCompletedAppointments() throws Exception {
        uid = Screens.account("history@patients.example", "9345678901", "secret1");
        JSONParser server = new JSONParser();
        // The treatment and two patients are created on the server before the app loads, each
        // patient with one "C" appointment.
        server.AddTreatment(URLClass.ADD_Treatment, uid, "", "Filling", "", "500", "1", false);
        server.AddPatient(URLClass.ADD_PATIENT, uid, "", "Max", "Ng", "9100", "", "", "", "0", "", "", false);
        server.AddPatient(URLClass.ADD_PATIENT, uid, "", "Ola", "Py", "9200", "", "", "", "0", "", "", false);
        List<Map<String, String>> patients = server("patients");
        String treatment = server("treatments").get(0).get("id");
        server.AddAppointment(URLClass.ADD_APPOINTMENT, uid, patients.get(0).get("id"), "05-06-2024", "2:30 PM", "C", treatment);
        server.AddAppointment(URLClass.ADD_APPOINTMENT, uid, patients.get(1).get("id"), "06-06-2024", "3:30 PM", "C", treatment);
        patients("history", true);
        View screen = openPatient();
        screen.findViewById(R.id.fragment_add_patient_history).performClick();
        Activity history = Screens.open(shadowOf(main).getNextStartedActivity());
        Screens.settle(1500);
        RecyclerView list = (RecyclerView) history.findViewById(R.id.fragment_appoiintment_history_recycle_view);
        // Only the opened patient's appointment is listed. "2:30 PM" is shown as "02:30 PM", and
        // status "C" as "Completed".
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("Filling 05-06-2024 02:30 PM Completed", text(row, R.id.appointment_history_list_treatmentname)
                + " " + text(row, R.id.appointment_history_list_date) + " " + text(row, R.id.appointment_history_list_status));
    }

    @Test
    public void photosListThePatientsPicturesAndAddOne() throws Exception {
        // Another practice's patient comes first on the server, so this patient's server id is not its local id 1.
        StandIn.start();
        // This patient belongs to a different user id, so this test user never sees it.
        new JSONParser().AddPatient(URLClass.ADD_PATIENT, "another practice", "", "Gone", "Away", "9401", "", "", "", "0", "", "", false);
        patients("photos", true, "Pia Qu 9400");
        String serverId = server("patients").get(0).get("id");
        View screen = openPatient();
        screen.findViewById(R.id.fragment_add_patient_photo_gallery).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The gallery intent's patient id is not the server id. The first image is therefore
        // uploaded under the server id directly, before the gallery screen opens, and the list
        // starts with one item.
        assertFalse(serverId.equals(intent.getStringExtra("intent_patientID")));
        new JSONParser().UploadPatientImage(URLClass.ADD_PATIENT_IMAGE, uid, serverId, "/sdcard/x-ray.jpg");
        Activity photos = Screens.open(intent);
        Screens.settle(1500);
        RecyclerView list = (RecyclerView) photos.findViewById(R.id.activity_add_patient_photos_recycle_view);
        assertEquals(1, list.getAdapter().getItemCount());

        photos.findViewById(R.id.activity_add_patient_photos_textview_add).performClick();
        Intent chooser = shadowOf(photos).getNextStartedActivityForResult().intent;
        Uri picked = Uri.parse("content://media/external/images/5");
        // The picked content URI is given three bytes to read, so uploading the picked image has
        // data to send.
        shadowOf(photos.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        shadowOf(photos).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        Screens.settle(2000);
        assertEquals(2, list.getAdapter().getItemCount());
        // The new server row's imagename is a path to a file that exists, and the image is
        // attached to the patient's server id.
        assertTrue(new File(server("images").get(1).get("imagename")).exists());
        assertEquals(serverId, server("images").get(1).get("client_id"));
    }
}
