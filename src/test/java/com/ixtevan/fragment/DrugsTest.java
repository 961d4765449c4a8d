/*
 * Drives the drug list page and the add/edit drug form of MainActivity under Robolectric, checking
 * each step three ways: the rows shown in the recycler view, the rows stored in the local drug
 * table, and the server's list fetched through JSONParser. Each test registers its own user with
 * Pages.user, may seed drugs on the server with serverDrug before logging in through Pages.open,
 * and then acts through the page. The user and main fields are assigned at the start of each test
 * and every helper reads them, so no helper may run before both are set. The offline tests turn
 * the network off with Screens.network(false), and later call Screens.sync to see the queued local
 * changes reach the server.
 */
package com.ixtevan.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.EditText;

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

/** D1 and D2: the drug list page and the add/edit drug screen, online, offline and gated. */
@RunWith(RobolectricTestRunner.class)
public class DrugsTest {

	@Rule
	public final Screens.Afternoon afternoon = new Screens.Afternoon();

	/**
	 * Talks to the server directly, without the app's screens, so seeding and the server() check
	 * do not depend on what the page shows.
	 */
	private final JSONParser parser = new JSONParser();
	private MainActivity main;
	private String user;

	/**
	 * Needs user already set; returns the "drug_id" of the reply, which the tests compare with the
	 * server-id column stored locally.
	 */
	private String serverDrug(String title, String desc) throws Exception {
		return new JSONObject(parser.AddDrugs(URLClass.ADD_Drug, user, "", title, desc, false)).getString("drug_id");
	}

	/** The server's active drugs of the user, as "title,desc;". */
	private String server() throws Exception {
		// With Aspirin/75 mg and Amoxicillin/500 mg on the server this yields "Aspirin,75
		// mg;Amoxicillin,500 mg;", and an empty list yields "".
		JSONArray drugs = new JSONObject(parser.DrugList(URLClass.Drug_List, user)).getJSONArray("drug_list");
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < drugs.length(); i++) {
			out.append(drugs.getJSONObject(i).getString("drug_title")).append(',')
					.append(drugs.getJSONObject(i).getString("drug_desc")).append(';');
		}
		return out.toString();
	}

	private String rows() {
		// Only the title view is read, so Pages.rows adds no comma and two rows read
		// "Aspirin;Amoxicillin;".
		return Pages.rows(main, R.id.fragment_drug_list_recycle_view, R.id.drug_item_list_title);
	}

	/**
	 * Tapping the bottom-bar icon again re-enters the page, which is how the offline case makes
	 * the list load again without the network.
	 */
	private void openDrugs() {
		main.findViewById(R.id.activity_main_img_bottom_drug).performClick();
		Screens.settle(1500);
	}

	/**
	 * Positions count in the list as currently shown, so an earlier add, delete or filter changes
	 * which drug a position means.
	 */
	private void tapRow(int position) {
		Screens.tapRow((RecyclerView) Screens.shown(main, R.id.fragment_drug_list_recycle_view), position);
		Screens.settle(500);
	}

	/**
	 * The edit form opened by tapRow uses the same field and button ids as the add form, so this
	 * one helper saves both new and edited drugs; callers read the resulting alert after the
	 * settle.
	 */
	private void save(String title, String desc) {
		Pages.type(main, R.id.fragment_add_drugs_edit_title, title);
		Pages.type(main, R.id.fragment_add_drugs_edit_desc, desc);
		Screens.shown(main, R.id.fragment_add_drugs_btn_add).performClick();
		Screens.settle(1500);
	}

	private void addThroughTheForm(String title, String desc) {
		Screens.shown(main, R.id.fragment_drug_list_floating_button).performClick();
		Screens.settle(500);
		save(title, desc);
	}

	/** Taps the toolbar's delete icon of the open drug and answers YES. */
	private void delete() {
		// The toolbar icon acts on the drug whose form is open, so tapRow must come first; the
		// result alert after YES is left for the caller to read or dismiss.
		main.mImageViewDelete.performClick();
		Screens.settle(300);
		assertEquals("Are you sure you want delete this Drug?", Screens.alertMessage());
		Screens.answer(DialogInterface.BUTTON_POSITIVE);
	}

	private void search(String text) {
		Pages.type(main, R.id.fragment_drug_list_edittext_search, text);
		Screens.settle(300);
	}

	@Test
	public void listShowsTheServersDrugsAndKeepsThemForOffline_searchFiltersAndTheClearIconResets() throws Exception {
		// Subscribed, so adding, searching and editing are not gated here.
		user = Pages.user("druglist", true);
		// Seeded before login so the page's first load fetches both drugs from the server.
		String aspirin = serverDrug("Aspirin", "75 mg"), amoxicillin = serverDrug("Amoxicillin", "500 mg");
		main = Pages.open("druglist", R.id.activity_main_img_bottom_drug);

		assertEquals("Aspirin;Amoxicillin;", rows());
		// Each stored row reads title, server id and the sync flag "1", each followed by a comma,
		// so the downloaded drugs are kept locally as already synced.
		assertEquals("Aspirin," + aspirin + ",1,;Amoxicillin," + amoxicillin + ",1,;", Pages.stored(main,
				DBHelper.mTableDrug, DBHelper.mFieldDrugTitle, DBHelper.mFieldDrugServerID, DBHelper.mFieldIsSync));
		// "ASP" keeps Aspirin, so the filter ignores case; "zz" then matches nothing and the empty
		// view shows.
		search("ASP");
		assertEquals("Aspirin;", rows());
		search("zz");
		assertEquals("", rows());
		assertTrue(Screens.shown(main, R.id.fragment_drug_list_emptyview) != null);
		EditText field = Screens.shown(main, R.id.fragment_drug_list_edittext_search);
		long now = SystemClock.uptimeMillis();
		// An ACTION_UP two pixels inside the field's right edge lands on the clear icon at its
		// end; clearing the text brings back the full list.
		field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, field.getRight() - 2, 10, 0));
		Screens.settle(300);
		assertEquals("", field.getText().toString());
		assertEquals("Aspirin;Amoxicillin;", rows());

		// With the network off, reopening the page still lists both drugs, read from the rows
		// stored above.
		Screens.network(false);
		openDrugs();
		assertEquals("Aspirin;Amoxicillin;", rows());
	}

	@Test
	public void drugIsAddedEditedAndDeletedOnTheServer() throws Exception {
		user = Pages.user("drugonline", true);
		main = Pages.open("drugonline", R.id.activity_main_img_bottom_drug);

		addThroughTheForm("Aspirin", "75 mg");
		// The online path's wording, "Drug added successfully", differs in case from the offline
		// "Drug Added successfully", which tells the two paths apart.
		assertEquals("Drug added successfully", Screens.alertMessage());
		Screens.answer(DialogInterface.BUTTON_POSITIVE);
		addThroughTheForm("Amoxicillin", "500 mg");
		// The second add's result alert is dismissed without checking its text.
		Screens.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Aspirin;Amoxicillin;", rows());
		assertEquals("Aspirin,75 mg;Amoxicillin,500 mg;", server());

		// Position 1 is Amoxicillin, and the edit form opens filled with its title.
		tapRow(1);
		assertEquals("Amoxicillin", ((EditText) Screens.shown(main, R.id.fragment_add_drugs_edit_title)).getText().toString());
		save("Amoxil", "250 mg");
		assertEquals("Drug Updated Successfully", Screens.alertMessage());
		Screens.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Aspirin;Amoxil;", rows());
		assertEquals("Aspirin,75 mg;Amoxil,250 mg;", server());

		tapRow(0);
		delete();
		assertEquals("Drug Deleted Successfully", Screens.alertMessage());
		Screens.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Amoxil;", rows());
		assertEquals("Amoxil,250 mg;", server());
		// After an online delete the local table keeps only Amoxil, so the row is removed rather
		// than kept as Inactive as in the offline case.
		assertEquals("Amoxil,;", Pages.stored(main, DBHelper.mTableDrug, DBHelper.mFieldDrugTitle));
	}

	@Test
	public void offlineAddEditAndDeleteStayLocalUntilTheSyncSendsThem() throws Exception {
		user = Pages.user("drugoffline", true);
		// Seeded before login, so Ibuprofen is stored locally with this server id before the
		// network goes off.
		String ibuprofen = serverDrug("Ibuprofen", "400 mg");
		main = Pages.open("drugoffline", R.id.activity_main_img_bottom_drug);
		Screens.network(false);

		addThroughTheForm("Paracetamol", "500 mg");
		assertEquals("Drug Added successfully", Screens.alertMessage());
		Screens.answer(DialogInterface.BUTTON_POSITIVE);
		// Ibuprofen sits at position 0 and the new Paracetamol at 1; Paracetamol is edited to
		// Panadol, then Ibuprofen is deleted.
		tapRow(1);
		save("Panadol", "650 mg");
		assertEquals("Drug updated successfully", Screens.alertMessage());
		Screens.answer(DialogInterface.BUTTON_POSITIVE);
		tapRow(0);
		delete();
		// This YES dismisses the delete's result alert.
		Screens.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Panadol;", rows());
		String columns[] = {DBHelper.mFieldDrugTitle, DBHelper.mFieldStatus, DBHelper.mFieldIsSync, DBHelper.mFieldDrugServerID};
		// Rows come in local id order: Ibuprofen stays as Inactive with sync flag 0 and its server
		// id, and Panadol has sync flag 0 and server id -1 because the server has not seen it yet.
		assertEquals("Ibuprofen,Inactive,0," + ibuprofen + ",;Panadol,Active,0,-1,;", Pages.stored(main, DBHelper.mTableDrug, columns));
		Screens.assertAfternoon(DBHelper.mTableDrug);
		// While offline the server still has only Ibuprofen.
		assertEquals("Ibuprofen,400 mg;", server());

		Screens.network(true);
		Screens.sync(main);
		assertEquals("Panadol,650 mg;", server());
		// The list reply names the id "id", not "drug_id" as the add reply does.
		String panadol = new JSONObject(parser.DrugList(URLClass.Drug_List, user)).getJSONArray("drug_list").getJSONObject(0).getString("id");
		// After the sync the Inactive Ibuprofen row is gone and Panadol is marked synced with its
		// new server id.
		assertEquals("Panadol,Active,1," + panadol + ",;", Pages.stored(main, DBHelper.mTableDrug, columns));
	}

	@Test
	public void formRefusesAnEmptyTitleOrDescription() throws Exception {
		user = Pages.user("drugform", true);
		main = Pages.open("drugform", R.id.activity_main_img_bottom_drug);
		addThroughTheForm("", "75 mg");
		assertEquals("Please Enter Drug Title", Screens.alertMessage());
		// A description of only spaces is refused too, so blank text counts as empty.
		save("Aspirin", "   ");
		assertEquals("Please Enter Drug Desc", Screens.alertMessage());
		// Neither refused save reached the server or the local table.
		assertEquals("", server());
		assertEquals("", Pages.stored(main, DBHelper.mTableDrug, DBHelper.mFieldDrugTitle));
	}

	@Test
	public void unsubscribedUserGetsTheSubscriptionDialogForAddSearchAndEdit() throws Exception {
		user = Pages.user("druggate", false);
		serverDrug("Aspirin", "75 mg");
		main = Pages.open("druggate", R.id.activity_main_img_bottom_drug);
		// isSubscribedUser holds the text "false", not a boolean.
		assertEquals("false", main.isSubscribedUser);

		// Adding, searching and opening a drug must each bring up the subscription dialog.
		Screens.assertEachAsksForSubscription(
				() -> Screens.shown(main, R.id.fragment_drug_list_floating_button).performClick(),
				() -> search("zz"),
				() -> tapRow(0));
		// The edit form never opened, and the list below shows the seeded drug unfiltered.
		assertNull(Screens.shown(main, R.id.fragment_add_drugs_btn_add));
		assertEquals("Aspirin;", rows());
	}
}
