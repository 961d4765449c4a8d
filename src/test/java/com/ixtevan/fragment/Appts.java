package com.ixtevan.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtevan.MainActivity;
import com.ixtevan.R;
import com.ixtevan.Screens;
import com.ixtevan.StandIn;
import com.ixtevan.services.JSONParser;
import com.ixtevan.standin.StandInServer;
import com.ixtevan.utils.URLClass;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

/** The appointment tests' shared steps: a clinic on the stand-in, the list's rows, menus, pickers, dialogs. */
final class Appts {

	private Appts() {
	}

	/** Registers the user, adds the given treatments on the stand-in (so login stores them), returns the user id. */
	static String clinic(String name, String... treatments) throws Exception {
		String phone = String.format(Locale.US, "55%08d", Math.abs(name.hashCode()) % 100000000);
		String user = Screens.account(name + "@appts.test", phone, "secret1");
		for (String title : treatments) {
			new JSONParser().AddTreatment(URLClass.ADD_Treatment, user, "", title, "", "500", "30", false);
		}
		return user;
	}

	/** The stand-in's id of the user's treatment with that title. */
	static String treatment(String user, String title) throws Exception {
		JSONObject list = new JSONObject(new JSONParser().TreatmentList(URLClass.Treatment_List, user));
		for (int i = 0; i < list.getJSONArray("treatment_list").length(); i++) {
			JSONObject t = list.getJSONArray("treatment_list").getJSONObject(i);
			if (t.getString("treatment_title").equals(title)) {
				return t.getString("id");
			}
		}
		throw new AssertionError("No treatment " + title);
	}

	/** A patient with one appointment, days from today at the time ("h:mm a"), made on the stand-in. */
	static void patient(String user, String first, String mobile, int days, String time, String treatment) throws Exception {
		new JSONParser().AddPatientWithAppointment(URLClass.ADD_PATIENT, user, first, "Lee", mobile, "", "", "",
				"0", day(days, "dd-MM-yyyy"), time, treatment(user, treatment));
	}

	/** Logs in through the login screen, subscribed (marked by this test code) or not. */
	static MainActivity open(String name, boolean subscribed, String user) throws Exception {
		if (subscribed) {
			StandIn.subscribe(user);
		}
		return Screens.logIn(name + "@appts.test", "secret1");
	}

	static String day(int days, String pattern) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(c.getTime());
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static ListView list(MainActivity main) {
		return (ListView) main.getWindow().getDecorView().findViewWithTag("fragment_appointment_listview_appointmente");
	}

	/** What the list shows: a header's date, or "name mobile treatment time" plus " done" for a completed row. */
	static List<String> rows(MainActivity main) {
		List<String> rows = new ArrayList<>();
		ListView list = list(main);
		if (list.getVisibility() != View.VISIBLE) {
			return rows;
		}
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			TextView header = v.findViewById(R.id.raw_chose_services_group_txt_name);
			rows.add(header != null ? header.getText().toString()
					: text(v, R.id.raw_appointment_textview_name) + " " + text(v, R.id.raw_appointment_textview_mobileno_text)
					+ " " + text(v, R.id.raw_appointment_textview_treatment_text) + " " + text(v, R.id.raw_appointment_textview_time)
					+ (v.findViewById(R.id.raw_imageview_status_complete).getVisibility() == View.VISIBLE ? " done" : ""));
		}
		return rows;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String header(int days) {
		return day(days, "dd MMM, yyyy");
	}

	/** The list position of the first row whose name is that. */
	static int row(MainActivity main, String first) {
		List<String> rows = rows(main);
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).startsWith(first + " ")) {
				return i;
			}
		}
		throw new AssertionError("No row of " + first + " in " + rows);
	}

	/** Taps the row (scrolled into view) as a finger would. */
	static void tapRow(MainActivity main, String first) {
		ListView list = list(main);
		int position = row(main, first);
		list.setSelection(position);
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		View child = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(child, position, position);
		idle();
	}

	/** Taps the item of the open popup menu. */
	static void menu(String title) {
		for (ListView items : popupLists()) {
			for (int i = 0; i < items.getAdapter().getCount(); i++) {
				Object item = items.getAdapter().getItem(i);
				if (item instanceof MenuItem && ((MenuItem) item).getTitle().toString().equals(title)) {
					items.performItemClick(null, i, i);
					idle();
					return;
				}
			}
		}
		throw new AssertionError("No open menu with " + title);
	}

	/** The lists shown in the windows open now (popup menus, drop-downs, dialogs). */
	static List<ListView> popupLists() {
		List<ListView> lists = new ArrayList<>();
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		for (String name : windows.getViewRootNames()) {
			listsIn(windows.getRootView(name), lists);
		}
		return lists;
	}

	private static void listsIn(View v, List<ListView> lists) {
		if (v instanceof ListView && ((ListView) v).getAdapter() != null) {
			lists.add((ListView) v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			listsIn(((ViewGroup) v).getChildAt(i), lists);
		}
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** The message of the latest dialog (framework or support AlertDialog), or null. */
	static String message() {
		Dialog d = dialog();
		TextView message = d == null ? null : (TextView) d.findViewById(android.R.id.message);
		return message == null ? null : message.getText().toString();
	}

	/** Taps the positive button of the latest dialog (framework or support AlertDialog). */
	static void yes() {
		Dialog d = dialog();
		Button button = d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)
				: ((android.support.v7.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE);
		button.performClick();
		idle();
	}

	/** Taps the date view and sets the day in its picker. */
	static void pickDate(MainActivity main, int view, int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		main.findViewById(view).performClick();
		DatePickerDialog picker = (DatePickerDialog) dialog();
		picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Taps the time view and sets the hour (0-23) and minute in its picker. */
	static void pickTime(MainActivity main, int view, int hour, int minute) {
		main.findViewById(view).performClick();
		TimePickerDialog picker = (TimePickerDialog) dialog();
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The user's appointments on the stand-in: "first date status treatment amount", sorted. */
	static TreeSet<String> server(String user) {
		Map<String, Map<String, Map<String, String>>> store = StandInServer.store();
		TreeSet<String> found = new TreeSet<>();
		synchronized (store) {
			for (Map<String, String> a : store.get("appointments").values()) {
				if (user.equals(a.get("user_id"))) {
					Map<String, String> t = store.get("treatments").get(a.get("treatment_id"));
					found.add(store.get("patients").get(a.get("client_id")).get("first_name") + " " + a.get("appointment_date")
							+ " " + a.get("appointment_status") + " " + (t == null ? "-" : t.get("treatment_title")) + " " + a.get("amount"));
				}
			}
		}
		return found;
	}

	/** The phone book of the device: two contacts, one with two numbers. */
	public static class Contacts extends ContentProvider {
		static void install() {
			Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			if (uri.getPath().contains("phones")) {
				MatrixCursor phones = new MatrixCursor(new String[]{"contact_id", "data2", "data1"});
				if (args[0].equals("1")) {
					phones.addRow(new Object[]{"1", 2, "555-777 8888"});
					phones.addRow(new Object[]{"1", 3, "5550009999"});
				} else {
					phones.addRow(new Object[]{"2", 1, "5556667777"});
				}
				return phones;
			}
			MatrixCursor contacts = new MatrixCursor(new String[]{"_id", "display_name", "has_phone_number"});
			contacts.addRow(new Object[]{"1", "Eve Park", "1"});
			contacts.addRow(new Object[]{"2", "Finn Lake", "1"});
			return contacts;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
