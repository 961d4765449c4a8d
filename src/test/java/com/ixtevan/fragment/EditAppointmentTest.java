/*
 * Tests rescheduling an appointment through the list row's menu, using the statically imported
 * Appts helpers to register a clinic with treatments, book patients, log in and read the list and
 * the server. Each test opens the edit form with reschedule, changes treatment, day and time with
 * save, and then compares the list rows, and the server's appointments, with what was picked. The
 * offline case makes changes and a toolbar delete with the network off and checks that only
 * Screens.sync carries them to the server.
 */
package com.ixtevan.fragment;

import static com.ixtevan.fragment.Appts.clinic;
import static com.ixtevan.fragment.Appts.day;
import static com.ixtevan.fragment.Appts.header;
import static com.ixtevan.fragment.Appts.message;
import static com.ixtevan.fragment.Appts.open;
import static com.ixtevan.fragment.Appts.patient;
import static com.ixtevan.fragment.Appts.rows;
import static com.ixtevan.fragment.Appts.server;
import static com.ixtevan.fragment.Appts.yes;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Spinner;

import com.ixtevan.MainActivity;
import com.ixtevan.R;
import com.ixtevan.Screens;
import com.ixtevan.services.JSONParser;
import com.ixtevan.utils.URLClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;

/** Reschedule from the row menu (A3): FragmentEditAppointment's new day, time and treatment, or its delete. */
@RunWith(RobolectricTestRunner.class)
public class EditAppointmentTest {

	@Test
	public void reschedulesToAnotherDayTimeAndTreatment() throws Exception {
		// Registers a user with the two treatments and returns the user id used by patient and
		// server.
		String user = clinic("reschedule", "Cleaning", "Filling");
		// Books Bob one day from today at 2:30 PM for Cleaning.
		patient(user, "Bob", "5551112222", 1, "2:30 PM", "Cleaning");
		MainActivity main = open("reschedule", true, user);

		View form = reschedule(main, "Bob");
		assertEquals("Reschedule Appointment", main.mTextViewTitle.getText().toString());
		assertEquals("Bob", Appts.text(form, R.id.fragment_add_appointment_edit_first_name));
		// The form shows the date as dd-MMM-yyyy and the time in a separate field; both are joined
		// here with a space.
		assertEquals(day(1, "dd-MMM-yyyy") + " 2:30 PM", Appts.text(form, R.id.fragment_add_appointment_edittext_date)
				+ " " + Appts.text(form, R.id.fragment_add_appointment_edittext_time));
		// Picking today with the current hour and minute gives a time that is not in the future,
		// so the form refuses it and keeps 2:30 PM.
		Appts.pickDate(main, R.id.fragment_add_appointment_edittext_date, 0);
		Calendar now = Calendar.getInstance();
		Appts.pickTime(main, R.id.fragment_add_appointment_edittext_time, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
		assertEquals("Select time is passed. Please select future time", message());
		assertEquals("2:30 PM", Appts.text(form, R.id.fragment_add_appointment_edittext_time));
		// Filling, three days ahead, at 13:10; the list shows this as "01:10 PM" and the server as
		// "13:10:00" with status R.
		save(main, "Filling", 3, 13, 10);
		Screens.settle(1500);
		assertEquals("Appointment updated successfully", message());
		yes();
		Screens.settle(1500);

		assertEquals(Arrays.asList(header(3), "Bob 5551112222 Filling 01:10 PM"), rows(main));
		assertEquals("[Bob " + day(3, "yyyy-MM-dd") + " 13:10:00 R Filling ]", server(user).toString());
	}

	@Test
	public void offlineRescheduleAndToolbarDeleteReachTheServerBySync() throws Exception {
		String user = clinic("rescheduleOffline", "Cleaning", "Filling");
		patient(user, "Bob", "5551112222", 1, "2:30 PM", "Cleaning");
		patient(user, "Cy", "5551114444", 2, "10:00 AM", "Cleaning");
		MainActivity main = open("rescheduleOffline", true, user);
		// The network goes off only after the list has loaded online.
		Screens.network(false);

		reschedule(main, "Bob");
		// 15:10 shows in the list as "03:10 PM".
		save(main, "Filling", 1, 15, 10);
		assertEquals("Appointment updated successfully", message());
		yes();
		reschedule(main, "Cy");
		// The toolbar delete acts on Cy's open form: a confirmation comes first, then the result
		// alert.
		main.mImageViewDelete.performClick();
		assertEquals("Are you sure you want delete this appointment?", message());
		yes();
		assertEquals("Appointment Deleted Successfully", message());
		yes();
		// Cy is gone from the list, leaving Bob under the day-1 header.
		assertEquals(Arrays.asList(header(1), "Bob 5551112222 Filling 03:10 PM"), rows(main));

		Screens.network(true);
		Screens.sync(main);
		// After the sync Bob carries R with his new time and treatment, and Cy keeps his original
		// time and treatment with status D.
		assertEquals("[Bob " + day(1, "yyyy-MM-dd") + " 15:10:00 R Filling , Cy " + day(2, "yyyy-MM-dd")
				+ " 10:00:00 D Cleaning ]", server(user).toString());
	}

	@Test
	public void saveWithNoTreatmentLeftAsksForOne() throws Exception {
		String user = clinic("rescheduleNoTreatment", "Cleaning");
		patient(user, "Bob", "5551112222", 1, "2:30 PM", "Cleaning");
		// The only treatment is deleted on the server after the booking and before login, so the
		// form's treatment spinner has nothing to offer.
		new JSONParser().DeleteTreatment(URLClass.DELETE_Treatment, Appts.treatment(user, "Cleaning"));
		MainActivity main = open("rescheduleNoTreatment", true, user);

		reschedule(main, "Bob");
		// The button is tapped without picking anything, so the missing treatment is the first
		// thing refused.
		main.findViewById(R.id.fragment_add_appointment_btn_add_appointment).performClick();
		assertEquals("Please select Treatment", message());
	}

	/** Row menu, Reschedule; returns the edit form. */
	private static View reschedule(MainActivity main, String first) {
		// The form is found through its save button so that Appts.text can read its fields from
		// the root view.
		Appts.tapRow(main, first);
		Appts.menu("Reschedule");
		Screens.settle(1000);
		return main.findViewById(R.id.fragment_add_appointment_btn_add_appointment).getRootView();
	}

	/** Picks the treatment, the day (from today) and the time, then taps the form's button. */
	private static void save(MainActivity main, String treatment, int days, int hour, int minute) {
		Spinner treatments = main.findViewById(R.id.fragment_add_appointment_spinner_status);
		// Each spinner item's view is built to read its text; the matching item is selected, the
		// last one wins if two match, and with no match the earlier selection stays.
		for (int i = 0; i < treatments.getCount(); i++) {
			if (Appts.text(treatments.getAdapter().getView(i, null, treatments), R.id.autocomplete_textview).equals(treatment)) {
				treatments.setSelection(i);
			}
		}
		// Days count from today, so 0 is today and 3 is three days ahead.
		Appts.pickDate(main, R.id.fragment_add_appointment_edittext_date, days);
		Appts.pickTime(main, R.id.fragment_add_appointment_edittext_time, hour, minute);
		main.findViewById(R.id.fragment_add_appointment_btn_add_appointment).performClick();
	}
}
