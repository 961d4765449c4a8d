/*
 * Drives the add-appointment screen inside MainActivity through the Appts helpers. Each test
 * registers its own clinic and treatments on StandInServer, may add patients there, and logs in
 * through the UI. It then taps views, sets date and time pickers, and answers dialogs, checking
 * both the list rows and the server's stored appointments. Contacts come from Appts.Contacts,
 * which is installed before each test as the "com.android.contacts" provider. The offline test
 * turns the network off with Screens.network and pushes its rows later with Screens.sync. The
 * default Locale is restored after each test because one test changes it partway through.
 */
package com.ixtevan.fragment;

import static com.ixtevan.fragment.Appts.clinic;
import static com.ixtevan.fragment.Appts.day;
import static com.ixtevan.fragment.Appts.dialog;
import static com.ixtevan.fragment.Appts.header;
import static com.ixtevan.fragment.Appts.idle;
import static com.ixtevan.fragment.Appts.message;
import static com.ixtevan.fragment.Appts.open;
import static com.ixtevan.fragment.Appts.patient;
import static com.ixtevan.fragment.Appts.pickDate;
import static com.ixtevan.fragment.Appts.pickTime;
import static com.ixtevan.fragment.Appts.rows;
import static com.ixtevan.fragment.Appts.server;
import static com.ixtevan.fragment.Appts.yes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.ixtevan.MainActivity;
import com.ixtevan.R;
import com.ixtevan.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** The add button's screen (A2): an appointment for a new patient or for one already stored. */
@RunWith(RobolectricTestRunner.class)
public class AddAppointmentTest {

	/**
	 * Read when JUnit creates the instance, which happens anew for each test, so it holds the
	 * locale in force before the test changes anything.
	 */
	private final Locale language = Locale.getDefault();

	@Before
	public void phoneBook() {
		Appts.Contacts.install();
	}

	@After
	public void languageBack() {
		Locale.setDefault(language);
	}

	@Test
	public void addsForANewPatientWithANumberFromContacts() throws Exception {
		// Each test uses its own clinic name, so its account and derived phone number do not
		// collide in the server store shared across the JVM.
		String user = clinic("addNew", "Cleaning", "Filling");
		patient(user, "Bob", "5551112222", 1, "2:30 PM", "Cleaning");
		MainActivity main = open("addNew", true, user);

		newPatientForm(main, "Eve", "Park");
		assertEquals("Add Appointment", main.mTextViewTitle.getText().toString());
		main.findViewById(R.id.fragment_add_appointment_img_contact).performClick();
		Screens.settle(500);
		Dialog picker = dialog();
		ListView contacts = picker.findViewById(R.id.popup_contect_list_listview);
		// Eve has two numbers and Finn has one, so the picker lists 3 entries.
		assertEquals(3, contacts.getAdapter().getCount());
		((EditText) picker.findViewById(R.id.popup_contect_list_edit_search)).setText("eve");
		// The filter "eve" keeps both of Eve's numbers, which gives 2.
		assertEquals(2, contacts.getAdapter().getCount());
		contacts.performItemClick(null, 0, 0);
		picker.findViewById(R.id.popup_contect_list_imageview_done).performClick();
		assertFalse(picker.isShowing());
		assertEquals("555-777 8888", Appts.text(main.getWindow().getDecorView(), R.id.fragment_add_appointment_edit_mobileno));
		((Spinner) main.findViewById(R.id.fragment_add_appointment_spinner_status)).setSelection(1);
		pickDate(main, R.id.fragment_add_appointment_edittext_date, 1);
		// 16:45 on day 1 shows as "04:45 PM" in the list and is stored as "16:45:00" on the
		// server.
		pickTime(main, R.id.fragment_add_appointment_edittext_time, 16, 45);
		main.findViewById(R.id.fragment_add_appointment_btn_add_appointment).performClick();
		Screens.settle(1500);
		assertEquals("Appointment added successfully", message());
		// Confirming the success message returns to the list, which has the title "Appointments".
		yes();
		Screens.settle(1500);

		assertEquals("Appointments", main.mTextViewTitle.getText().toString());
		// Rows sit under their day's header and are sorted by time.
		assertEquals(Arrays.asList(header(1), "Bob 5551112222 Cleaning 02:30 PM", "Eve 555-777 8888 Filling 04:45 PM"), rows(main));
		String day1 = day(1, "yyyy-MM-dd");
		// Each entry reads "first date status treatment amount". These were added online with
		// status N and no amount, hence the trailing space.
		assertEquals("[Bob " + day1 + " 14:30:00 N Cleaning , Eve " + day1 + " 16:45:00 N Filling ]", server(user).toString());
	}

	@Test
	public void offlineAddsForNewAndStoredPatientsReachTheServerBySync() throws Exception {
		String user = clinic("addOffline", "Cleaning");
		patient(user, "Bob", "5551112222", 1, "2:30 PM", "Cleaning");
		MainActivity main = open("addOffline", true, user);
		// With the network off, the saves below stay local; the success message then has a capital
		// "A" in "Added".
		Screens.network(false);

		newPatientForm(main, "Finn", "Lake");
		((EditText) main.findViewById(R.id.fragment_add_appointment_edit_mobileno)).setText("5556667777");
		pickDate(main, R.id.fragment_add_appointment_edittext_date, 2);
		pickTime(main, R.id.fragment_add_appointment_edittext_time, 12, 20);
		main.findViewById(R.id.fragment_add_appointment_btn_add_appointment).performClick();
		assertEquals("Appointment Added successfully", message());
		yes();

		// The date and time are picked under a Spanish default locale, which is switched back
		// before the tap. The stored "09:05:00" below shows the picked values survive the locale
		// change.
		Locale.setDefault(new Locale("es"));
		// "bo" matches only Bob, whose first name then fills the form.
		existingPatientForm(main, "bo");
		assertEquals("Bob", Appts.text(main.getWindow().getDecorView(), R.id.fragment_edit_appointment_edit_first_name));
		pickDate(main, R.id.fragment_edit_appointment_edittext_date, 2);
		pickTime(main, R.id.fragment_edit_appointment_edittext_time, 9, 5);
		Locale.setDefault(language);
		main.findViewById(R.id.fragment_edit_appointment_btn_reschedual_appointment).performClick();
		assertEquals("Appointment Added successfully", message());
		yes();
		// The offline adds join the list at once under a new day-2 header.
		assertEquals(Arrays.asList(header(1), "Bob 5551112222 Cleaning 02:30 PM",
				header(2), "Bob 5551112222 Cleaning 09:05 AM", "Finn 5556667777 Cleaning 12:20 PM"), rows(main));

		Screens.network(true);
		Screens.sync(main);
		String day2 = day(2, "yyyy-MM-dd");
		// The two rows pushed by sync arrive with amount 100, while Bob's first appointment, made
		// online, has none.
		assertEquals("[Bob " + day(1, "yyyy-MM-dd") + " 14:30:00 N Cleaning , Bob " + day2 + " 09:05:00 N Cleaning 100, Finn "
				+ day2 + " 12:20:00 N Cleaning 100]", server(user).toString());
	}

	@Test
	public void formsRefuseAMissingNameOrPatientAndAPassedTime() throws Exception {
		String user = clinic("addMistakes", "Cleaning");
		MainActivity main = open("addMistakes", true, user);

		// An empty first name is refused on submit.
		newPatientForm(main, "", "Park");
		main.findViewById(R.id.fragment_add_appointment_btn_add_appointment).performClick();
		assertEquals("Please enter First Name.", message());
		Calendar now = Calendar.getInstance();
		// Picking the current hour and minute counts as a passed time.
		pickTime(main, R.id.fragment_add_appointment_edittext_time, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
		assertEquals("Select time is passed. Please select future time", message());

		// On the existing-patient tab, submitting with no patient chosen is refused.
		main.findViewById(R.id.fragment_appointment_tab_existing_patient).performClick();
		Screens.settle(1000);
		main.findViewById(R.id.fragment_edit_appointment_btn_reschedual_appointment).performClick();
		assertEquals("please select patient", message());
	}

	@Test
	public void existingPatientFormWithNoTreatmentsStillChecksItsFields() throws Exception {
		// A clinic with no treatments at all still validates the existing-patient form.
		MainActivity main = open("addNoTreatments", true, clinic("addNoTreatments"));
		main.findViewById(R.id.fragment_add_appointment_floating_button_addpatient).performClick();
		Screens.settle(1000);
		main.findViewById(R.id.fragment_appointment_tab_existing_patient).performClick();
		Screens.settle(1000);
		main.findViewById(R.id.fragment_edit_appointment_btn_reschedual_appointment).performClick();
		assertEquals("please select patient", message());
	}

	@Test
	public void aContactTapWhileTheFirstLoadRunsOpensOnePicker() throws Exception {
		MainActivity main = open("addContactsTwice", true, clinic("addContactsTwice", "Cleaning"));
		List<Runnable> loads = new ArrayList<>();
		// Work submitted to the AsyncTask executor is only collected, so the contact load started
		// by these taps stays pending until the second tap is in.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		main.findViewById(R.id.fragment_add_appointment_floating_button_addpatient).performClick();
		idle();
		main.findViewById(R.id.fragment_add_appointment_img_contact).performClick();
		ShadowPausedAsyncTask.overrideExecutor(null);
		// The collected loads run only after the executor is restored, after the contact icon has
		// been tapped.
		loads.forEach(Runnable::run);
		Screens.settle(500);
		int pickers = 0;
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			// Counts only showing dialogs that contain the contact list, so other dialogs do not
			// count.
			pickers += shown.isShowing() && shown.findViewById(R.id.popup_contect_list_listview) != null ? 1 : 0;
		}
		assertEquals(1, pickers);
	}

	/** The add button, then the new-patient tab's names. */
	private static void newPatientForm(MainActivity main, String first, String last) {
		main.findViewById(R.id.fragment_add_appointment_floating_button_addpatient).performClick();
		// Lets the fragment switch finish before its fields are looked up.
		Screens.settle(1000);
		((EditText) main.findViewById(R.id.fragment_add_appointment_edit_first_name)).setText(first);
		((EditText) main.findViewById(R.id.fragment_add_appointment_edit_last_name)).setText(last);
	}

	/** The add button, the existing-patient tab, then the first suggestion for the typed text. */
	private static void existingPatientForm(MainActivity main, String typed) {
		main.findViewById(R.id.fragment_add_appointment_floating_button_addpatient).performClick();
		Screens.settle(1000);
		main.findViewById(R.id.fragment_appointment_tab_existing_patient).performClick();
		Screens.settle(1000);
		AutoCompleteTextView patient = main.findViewById(R.id.fragment_edit_appointment_autocompletetextview);
		patient.requestFocus();
		patient.setText(typed);
		// Lets filtering on the typed text finish before the drop-down opens.
		Screens.settle(300);
		patient.showDropDown();
		for (ListView suggestions : Appts.popupLists()) {
			// The drop-down is found among all window roots by sharing the field's own adapter. It
			// is clicked with the adapter's view for position 0.
			if (suggestions.getAdapter() == patient.getAdapter()) {
				suggestions.performItemClick(suggestions.getAdapter().getView(0, null, suggestions), 0, 0);
				idle();
				return;
			}
		}
		// Reached when no open list uses the field's adapter.
		throw new AssertionError("No suggestions for " + typed);
	}
}
