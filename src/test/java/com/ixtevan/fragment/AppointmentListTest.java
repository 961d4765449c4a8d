/*
 * Drives the appointment list inside MainActivity, with data created through the JSONParser calls
 * and Appts helpers against StandInServer. The tests check row order and grouping by day, text
 * search and its clear icon, the date filter, and the row menu's Complete and Delete both online
 * and offline, comparing the list with the server's stored appointments. They also cover the call
 * popup and its ACTION_CALL intent. Without a subscription, each gated action must bring up the
 * subscription dialog and leave the list unchanged.
 */
package com.ixtevan.fragment;

import static com.ixtevan.fragment.Appts.clinic;
import static com.ixtevan.fragment.Appts.day;
import static com.ixtevan.fragment.Appts.dialog;
import static com.ixtevan.fragment.Appts.header;
import static com.ixtevan.fragment.Appts.message;
import static com.ixtevan.fragment.Appts.open;
import static com.ixtevan.fragment.Appts.patient;
import static com.ixtevan.fragment.Appts.rows;
import static com.ixtevan.fragment.Appts.server;
import static com.ixtevan.fragment.Appts.tapRow;
import static com.ixtevan.fragment.Appts.yes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.ixtevan.MainActivity;
import com.ixtevan.R;
import com.ixtevan.Screens;
import com.ixtevan.services.JSONParser;
import com.ixtevan.utils.URLClass;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The appointment list (A1), its row menu's complete and delete (A3) and its call button (A4). */
@RunWith(RobolectricTestRunner.class)
public class AppointmentListTest {

	/**
	 * Fixed once when the class loads, in the default locale's date.
	 */
	private static final String TODAY = day(0, "yyyy-MM-dd");

	@Test
	public void listsByDaySearchesAndFiltersByDate() throws Exception {
		String user = clinic("listByDay", "Cleaning", "Filling");
		// Made in this order on the stand-in, so the patients' local ids and server ids cross.
		patient(user, "Bob", "5551112222", 2, "2:30 PM", "Cleaning");
		patient(user, "Ann", "5551113333", 1, "9:00 AM", "Filling");
		patient(user, "Cy", "5551114444", 2, "12:15 PM", "Filling");
		// Gus is created and then deleted, leaving an appointment whose patient is gone.
		JSONObject gus = new JSONObject(new JSONParser().AddPatientWithAppointment(URLClass.ADD_PATIENT, user, "Gus", "Lee",
				"5551115555", "", "", "", "0", day(1, "dd-MM-yyyy"), "10:00 AM", Appts.treatment(user, "Cleaning")));
		new JSONParser().DeletePatient(URLClass.DELETE_PATIENT, gus.getString("patient_id"));
		MainActivity main = open("listByDay", true, user);

		// A deleted patient's appointment stays, without a name.
		assertEquals(Arrays.asList(header(1), "Ann 5551113333 Filling 09:00 AM", "  Cleaning 10:00 AM",
				header(2), "Cy 5551114444 Filling 12:15 PM", "Bob 5551112222 Cleaning 02:30 PM"), rows(main));

		EditText search = main.findViewById(R.id.fragment_appoinment_edittext_search);
		search.setText("an");
		// Only Ann matches "an", and only her day's header is kept.
		assertEquals(Arrays.asList(header(1), "Ann 5551113333 Filling 09:00 AM"), rows(main));
		// The clear icon at the field's right end.
		long now = SystemClock.uptimeMillis();
		// A touch-up one pixel inside the right edge at y 5 lands on the clear icon. The full list
		// then comes back as 2 headers plus 4 rows.
		search.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, search.getRight() - 1, 5, 0));
		assertEquals("", search.getText().toString());
		assertEquals(6, rows(main).size());

		// The date filter keeps only the day-2 group.
		Appts.pickDate(main, R.id.fragment_appoinment_imageview_date, 2);
		assertEquals(Arrays.asList(header(2), "Cy 5551114444 Filling 12:15 PM", "Bob 5551112222 Cleaning 02:30 PM"), rows(main));
		// Tapping the date icon again, after the wait, removes the filter.
		main.findViewById(R.id.fragment_appoinment_imageview_date).performClick();
		Screens.settle(1500);
		assertEquals(6, rows(main).size());
	}

	@Test
	public void completesWithAnAmountAndDeletesFromTheRowMenu() throws Exception {
		String user = clinic("rowMenu", "Filling");
		// Dana's appointment is today at 12:05 AM, so its time has already passed when it is
		// completed.
		patient(user, "Dana", "5551116666", 0, "12:05 AM", "Filling");
		patient(user, "Bob", "5551112222", 1, "2:30 PM", "Filling");
		MainActivity main = open("rowMenu", true, user);

		complete(main, "Dana", "750");
		Screens.settle(1500);
		// Online completion shows its message in the dialog that Screens.alertMessage reads, and
		// the row gets the done mark.
		assertEquals("Appointment completed successfully", Screens.alertMessage());
		assertTrue(rows(main).contains("Dana 5551116666 Filling 12:05 AM done"));

		tapRow(main, "Bob");
		Appts.menu("Delete");
		assertEquals("Are you sure you want delete this appointment?", message());
		yes();
		Screens.settle(1500);
		assertEquals("Appointment Deleted Successfully", message());
		yes();
		Screens.settle(1500);
		assertEquals(Arrays.asList(header(0), "Dana 5551116666 Filling 12:05 AM done"), rows(main));
		// The deleted appointment stays on the server with status D, and the completed one has
		// status C and amount 750.
		assertEquals("[Bob " + day(1, "yyyy-MM-dd") + " 14:30:00 D Filling , Dana " + TODAY + " 00:05:00 C Filling 750]",
				server(user).toString());
	}

	@Test
	public void offlineCompletionAndDeletionReachTheServerBySync() throws Exception {
		String user = clinic("rowMenuOffline", "Filling");
		patient(user, "Dana", "5551116666", 0, "12:05 AM", "Filling");
		patient(user, "Bob", "5551112222", 1, "2:30 PM", "Filling");
		MainActivity main = open("rowMenuOffline", true, user);
		Screens.network(false);

		// An empty price is refused before anything is saved.
		complete(main, "Dana", "");
		assertEquals("Please Enter Price", message());
		complete(main, "Dana", "750");
		assertEquals("Appointment completed successfully", message());
		yes();
		tapRow(main, "Bob");
		Appts.menu("Delete");
		// The first tap confirms the delete and the second dismisses the success message.
		yes();
		yes();
		assertEquals(Arrays.asList(header(0), "Dana 5551116666 Filling 12:05 AM done"), rows(main));

		Screens.network(true);
		Screens.sync(main);
		// After sync the server holds the same state as in the online test.
		assertEquals("[Bob " + day(1, "yyyy-MM-dd") + " 14:30:00 D Filling , Dana " + TODAY + " 00:05:00 C Filling 750]",
				server(user).toString());
	}

	@Test
	public void callsThePatientOfARow() throws Exception {
		String user = clinic("callRow", "Filling");
		// The number is stored with a dash and a space, while the popup and the call intent show
		// digits only.
		patient(user, "Ann", "555-111 3333", 1, "9:00 AM", "Filling");
		MainActivity main = open("callRow", true, user);

		ListView list = Appts.list(main);
		// Builds the row's view from the adapter at Ann's position so its call icon can be
		// clicked.
		list.getAdapter().getView(Appts.row(main, "Ann"), null, list).findViewById(R.id.raw_imageview_call).performClick();
		Dialog popup = dialog();
		assertEquals("5551113333", Appts.text(popup.getWindow().getDecorView(), R.id.popup_call_textview_no));
		popup.findViewById(R.id.popup_call_btn_call).performClick();
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5551113333", call.getDataString());
		assertFalse(popup.isShowing());
	}

	@Test
	public void gatedActionsShowTheSubscriptionDialog() throws Exception {
		String user = clinic("notSubscribed", "Filling");
		patient(user, "Ann", "5551113333", 1, "9:00 AM", "Filling");
		// The user is left unsubscribed, so the gated actions below are blocked.
		MainActivity main = open("notSubscribed", false, user);

		Screens.assertEachAsksForSubscription(
				() -> main.findViewById(R.id.fragment_add_appointment_floating_button_addpatient).performClick(),
				() -> main.findViewById(R.id.fragment_appoinment_imageview_date).performClick(),
				() -> ((EditText) main.findViewById(R.id.fragment_appoinment_edittext_search)).setText("zz"),
				() -> tapRow(main, "Ann"));
		// No gated action leaves the main fragment, and the "zz" search does not filter the list.
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.activity_main_frame_container) instanceof FragmentMain);
		assertEquals(Arrays.asList(header(1), "Ann 5551113333 Filling 09:00 AM"), rows(main));
	}

	/** Row menu, Complete, then the price typed into the popup and submitted. */
	private static void complete(MainActivity main, String first, String price) {
		tapRow(main, first);
		Appts.menu("Complete");
		Dialog popup = dialog();
		// The completion popup names the appointment's treatment.
		assertEquals("Filling", Appts.text(popup.getWindow().getDecorView(), R.id.popup_complete_textview_alert));
		((EditText) popup.findViewById(R.id.popup_complete_edit_price)).setText(price);
		popup.findViewById(R.id.popup_complete_btn_submit).performClick();
		// Runs the work that the submit posts before the caller checks the result.
		Appts.idle();
	}
}
