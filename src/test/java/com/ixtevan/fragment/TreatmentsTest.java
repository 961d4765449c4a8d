/*
 * Drives the treatment list page and the add/edit treatment form of MainActivity under
 * Robolectric, comparing the shown rows, the local treatment table and the server's list after
 * each step. Each test registers its own user with Pages.user, may seed treatments on the server
 * with serverTreatment or write rows straight into the local table with storeLocally, then logs in
 * with Pages.open; the user and main fields are set first and read by every helper. The list is
 * sorted by title, so tapRow positions follow that order. Server failures are made by swapping a
 * static URLClass address for Screens.unreachable() and putting it back in a finally block.
 * Offline changes are checked to stay local until Screens.sync sends them.
 */
package com.ixtevan.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.ixtevan.MainActivity;
import com.ixtevan.R;
import com.ixtevan.Screens;
import com.ixtevan.db.DBHelper;
import com.ixtevan.services.JSONParser;
import com.ixtevan.utils.URLClass;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** D3 and D4: the treatment list page and the add/edit treatment screen. */
@RunWith(RobolectricTestRunner.class)
public class TreatmentsTest {

	@Rule
	public final Screens.Afternoon afternoon = new Screens.Afternoon();

	private final JSONParser parser = new JSONParser();
	private MainActivity main;
	private String user;

	/**
	 * The description is always the title plus " care", and price and hours go as text; the
	 * reply's "treatment_id" is returned.
	 */
	private String serverTreatment(String title, String price, String hours) throws Exception {
		return new JSONObject(parser.AddTreatment(URLClass.ADD_Treatment, user, "", title, title + " care", price, hours, false))
				.getString("treatment_id");
	}

	/** The server's active treatments of the user, as "title,price,hours;". */
	private String server() throws Exception {
		// With Scaling at 800 for 1 hour this yields "Scaling,800,1;", in the server's own order,
		// not the page's sorted order.
		JSONArray list = new JSONObject(parser.TreatmentList(URLClass.Treatment_List, user)).getJSONArray("treatment_list");
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.length(); i++) {
			JSONObject t = list.getJSONObject(i);
			out.append(t.getString("treatment_title")).append(',').append(t.getString("treatment_price")).append(',')
					.append(t.getString("treatment_time")).append(';');
		}
		return out.toString();
	}

	private String rows() {
		// Three views per row, so each value is followed by a comma and the page adds the units:
		// "Scaling,800 Rs,1 hrs,;".
		return Pages.rows(main, R.id.fragment_treatment_list_recycle_view, R.id.treatment_item_list_title,
				R.id.treatment_item_list_price, R.id.treatment_item_list_time);
	}

	private void openTreatments() {
		main.findViewById(R.id.activity_main_img_bottom_treatment).performClick();
		Screens.settle(1500);
	}

	private void tapRow(int position) {
		// Positions follow the list's title order, not the order of creation.
		Screens.tapRow((RecyclerView) Screens.shown(main, R.id.fragment_treatment_list_recycle_view), position);
		Screens.settle(500);
	}

	/** Fills the form (hours through the picker dialog, 0 for none) and taps its button. */
	private void save(String title, String desc, int hours, String price) {
		Pages.type(main, R.id.fragment_add_treatment_edit_title, title);
		Pages.type(main, R.id.fragment_add_treatment_edit_desc, desc);
		Pages.type(main, R.id.fragment_add_treatment_edit_price, price);
		if (hours > 0) {
			Screens.shown(main, R.id.fragment_add_treatment_linearlayout_selecttime).performClick();
			// ShadowDialog.getLatestDialog returns the last dialog shown, which is the hours
			// picker just opened.
			Dialog picker = ShadowDialog.getLatestDialog();
			((NumberPicker) picker.findViewById(R.id.custom_calender_np_date)).setValue(hours);
			picker.findViewById(R.id.custom_calender_btn_ok).performClick();
		}
		Screens.shown(main, R.id.fragment_add_treatment_btn_add).performClick();
		Screens.settle(1500);
	}

	private void addThroughTheForm(String title, int hours, String price) {
		Screens.shown(main, R.id.fragment_treatment_list_floating_button).performClick();
		Screens.settle(500);
		// The description is built from the title, as in serverTreatment.
		save(title, title + " care", hours, price);
	}

	private void delete() {
		// Acts on the treatment whose form is open, so tapRow must come first; the result alert is
		// left to the caller.
		main.mImageViewDelete.performClick();
		Screens.settle(300);
		assertEquals("Are you sure you want delete this treatment?", Screens.alertMessage());
		Screens.answer(DialogInterface.BUTTON_POSITIVE);
	}

	private void search(String text) {
		Pages.type(main, R.id.fragment_treatment_list_edittext_search, text);
		Screens.settle(300);
	}

	private void storeLocally(String owner, String title) {
		// Writes a row straight into the local table with the given owner id, price 300, 1 hour,
		// Active and already synced, bypassing the server.
		ContentValues row = new ContentValues();
		row.put(DBHelper.mFieldUserId, owner);
		row.put(DBHelper.mFieldTreatmentTitle, title);
		row.put(DBHelper.mFieldTreatmentDesc, title);
		row.put(DBHelper.mFieldTreatmentPrice, "300");
		row.put(DBHelper.mFieldTreatmentTime, "1");
		row.put(DBHelper.mFieldStatus, "Active");
		row.put(DBHelper.mFieldIsSync, "1");
		DBHelper db = new DBHelper(main);
		db.insertRecord(DBHelper.mTableTreatment, row);
		db.close();
	}

	@Test
	public void listShowsOwnAndSharedTreatmentsSorted_alsoOffline_searchAndClear() throws Exception {
		user = Pages.user("treatmentlist", true);
		serverTreatment("Scaling", "800", "1");
		serverTreatment("Root canal", "5000", "3");
		// Logs in on another page so that the local rows can be inserted before the treatment page
		// first loads.
		main = Pages.open("treatmentlist", R.id.activity_main_img_bottom_appointment);
		// The row with owner "0" shows beside the user's own treatments, while the one owned by
		// "999" does not.
		storeLocally("0", "Consultation");
		storeLocally("999", "Whitening");
		openTreatments();

		// Sorted by title: Consultation, Root canal, then Scaling.
		String all = "Consultation,300 Rs,1 hrs,;Root canal,5000 Rs,3 hrs,;Scaling,800 Rs,1 hrs,;";
		assertEquals(all, rows());
		// "ROOT" matches "Root canal", so the search ignores case.
		search("ROOT");
		assertEquals("Root canal,5000 Rs,3 hrs,;", rows());
		EditText field = Screens.shown(main, R.id.fragment_treatment_list_edittext_search);
		long now = SystemClock.uptimeMillis();
		// An ACTION_UP two pixels inside the right edge hits the clear icon, bringing back the
		// full list.
		field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, field.getRight() - 2, 10, 0));
		Screens.settle(300);
		assertEquals(all, rows());

		// Offline, reopening the page still shows all three from the local table.
		Screens.network(false);
		openTreatments();
		assertEquals(all, rows());
	}

	@Test
	public void treatmentWithPriceAndHoursIsAddedEditedAndDeletedOnTheServer() throws Exception {
		user = Pages.user("treatmentonline", true);
		main = Pages.open("treatmentonline", R.id.activity_main_img_bottom_treatment);

		String add = URLClass.ADD_Treatment;
		// URLClass fields are static and shared, so the original address is restored in finally
		// even if the add throws.
		URLClass.ADD_Treatment = Screens.unreachable();
		try {
			addThroughTheForm("Scaling", 2, "800");
		} finally {
			URLClass.ADD_Treatment = add;
		}
		// The failed add leaves the form open and filled, so saving again with hours 0 keeps the 2
		// hours already picked.
		assertEquals("Please try again", Screens.alertMessage());
		Screens.answer(DialogInterface.BUTTON_POSITIVE);
		save("Scaling", "Scaling care", 0, "800");
		assertEquals("Treatment added successfully", Screens.alertMessage());
		Screens.answer(DialogInterface.BUTTON_POSITIVE);
		addThroughTheForm("Root canal", 3, "5000");
		Screens.answer(DialogInterface.BUTTON_POSITIVE);
		// The page sorts by title while the server keeps creation order.
		assertEquals("Root canal,5000 Rs,3 hrs,;Scaling,800 Rs,2 hrs,;", rows());
		assertEquals("Scaling,800,2;Root canal,5000,3;", server());

		tapRow(0);
		// Position 0 is Root canal, and the edit form shows its 3 hours.
		assertEquals("3", ((TextView) Screens.shown(main, R.id.fragment_add_treatment_edit_time)).getText().toString());
		save("Root canal", "Molar", 4, "6000");
		assertEquals("Treatment updated successfully", Screens.alertMessage());
		Screens.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Scaling,800,2;Root canal,6000,4;", server());

		// Position 1 is Scaling; its first delete fails against the swapped address and the retry
		// succeeds.
		tapRow(1);
		String delete = URLClass.DELETE_Treatment;
		URLClass.DELETE_Treatment = Screens.unreachable();
		try {
			delete();
		} finally {
			URLClass.DELETE_Treatment = delete;
		}
		assertEquals("Please try again", Screens.alertMessage());
		Screens.answer(DialogInterface.BUTTON_POSITIVE);
		delete();
		assertEquals("Treatment Deleted Successfully", Screens.alertMessage());
		Screens.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Root canal,6000 Rs,4 hrs,;", rows());
		assertEquals("Root canal,6000,4;", server());
	}

	@Test
	public void aChangeMadeOnTheServerUpdatesTheStoredTreatment() throws Exception {
		user = Pages.user("treatmentupdate", true);
		// A deleted treatment takes a server id, so the next one's differs from its local id.
		parser.DeleteTreatment(URLClass.DELETE_Treatment, serverTreatment("Old", "1", "1"));
		// Seeded before login, so the first list load stores Scaling with this server id.
		String scaling = serverTreatment("Scaling", "800", "1");
		main = Pages.open("treatmentupdate", R.id.activity_main_img_bottom_treatment);
		assertEquals("Scaling,800 Rs,1 hrs,;", rows());

		// AddTreatment with the edit URL, this id and true changes the treatment on the server
		// behind the app's back.
		parser.AddTreatment(URLClass.EDIT_Treatment, user, scaling, "Scaling", "Deep", "950", "2", true);
		openTreatments();
		assertEquals("Scaling,950 Rs,2 hrs,;", rows());
		// One stored row, so the change updated the existing row in place, keeping the same server
		// id.
		assertEquals("950," + scaling + ",;", Pages.stored(main, DBHelper.mTableTreatment,
				DBHelper.mFieldTreatmentPrice, DBHelper.mFieldServerTreatmentId));
		Screens.assertAfternoon(DBHelper.mTableTreatment);
	}

	@Test
	public void offlineAddEditAndDeleteStayLocalUntilTheSyncSendsThem() throws Exception {
		user = Pages.user("treatmentoffline", true);
		// The two treatments are downloaded and stored before the network goes off.
		String scaling = serverTreatment("Scaling", "800", "1"), whitening = serverTreatment("Whitening", "3000", "2");
		main = Pages.open("treatmentoffline", R.id.activity_main_img_bottom_treatment);
		Screens.network(false);

		addThroughTheForm("Filling", 1, "1500");
		// The offline wording "Added" is capitalised, unlike the online "added".
		assertEquals("Treatment Added successfully", Screens.alertMessage());
		Screens.assertAfternoon(DBHelper.mTableTreatment);
		Screens.answer(DialogInterface.BUTTON_POSITIVE);
		// Sorted, Filling is 0, Scaling 1 and Whitening 2; Scaling is edited, then Whitening is
		// deleted.
		tapRow(1);
		save("Scaling", "Deep", 2, "900");
		assertEquals("Treatment updated successfully", Screens.alertMessage());
		Screens.answer(DialogInterface.BUTTON_POSITIVE);
		tapRow(2);
		delete();
		Screens.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Filling,1500 Rs,1 hrs,;Scaling,900 Rs,2 hrs,;", rows());
		// In local id order: Scaling edited but unsynced with its server id, Whitening kept as
		// Inactive, and Filling new with server id -1.
		assertEquals("Scaling,Active,0," + scaling + ",;Whitening,Inactive,0," + whitening + ",;Filling,Active,0,-1,;",
				Pages.stored(main, DBHelper.mTableTreatment, DBHelper.mFieldTreatmentTitle, DBHelper.mFieldStatus,
						DBHelper.mFieldIsSync, DBHelper.mFieldServerTreatmentId));
		// While offline the server still has the original two.
		assertEquals("Scaling,800,1;Whitening,3000,2;", server());

		Screens.network(true);
		Screens.sync(main);
		// The sync edits Scaling in place, removes Whitening and adds Filling after it.
		assertEquals("Scaling,900,2;Filling,1500,1;", server());
		// Locally the Inactive Whitening row is gone and both remaining rows are marked synced.
		assertEquals("Scaling,1,;Filling,1,;", Pages.stored(main, DBHelper.mTableTreatment, DBHelper.mFieldTreatmentTitle, DBHelper.mFieldIsSync));
	}

	@Test
	public void formRefusesEachEmptyFieldInOrder() throws Exception {
		user = Pages.user("treatmentform", true);
		main = Pages.open("treatmentform", R.id.activity_main_img_bottom_treatment);
		// Each refused save leaves this same form open, so the saves below keep refilling it.
		Screens.shown(main, R.id.fragment_treatment_list_floating_button).performClick();
		Screens.settle(500);
		// Checks run in order: title, then a description of only spaces, then time, then price.
		save("", "Cleaning", 0, "800");
		assertEquals("Please Enter Treatment Title", Screens.alertMessage());
		save("Scaling", " ", 0, "800");
		assertEquals("Please Enter Treatment Desc", Screens.alertMessage());
		// No hours were ever picked on this form, so the time is still empty.
		save("Scaling", "Cleaning", 0, "800");
		assertEquals("Please Enter Treatment Time", Screens.alertMessage());
		// Picking 1 hour passes the time check, leaving the empty price to be refused.
		save("Scaling", "Cleaning", 1, "");
		assertEquals("Please Enter Treatment Price", Screens.alertMessage());
		// None of the refused saves reached the server.
		assertEquals("", server());
	}

	@Test
	public void unsubscribedUserGetsTheSubscriptionDialogForAddSearchAndEdit() throws Exception {
		user = Pages.user("treatmentgate", false);
		serverTreatment("Scaling", "800", "1");
		main = Pages.open("treatmentgate", R.id.activity_main_img_bottom_treatment);

		// Adding, searching and opening a treatment must each bring up the subscription dialog.
		Screens.assertEachAsksForSubscription(
				() -> Screens.shown(main, R.id.fragment_treatment_list_floating_button).performClick(),
				() -> search("zz"),
				() -> tapRow(0));
		// The edit form never opened, and the list shows the seeded treatment unfiltered.
		assertNull(Screens.shown(main, R.id.fragment_add_treatment_btn_add));
		assertEquals("Scaling,800 Rs,1 hrs,;", rows());
	}
}
