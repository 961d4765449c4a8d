package com.ixtevan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtevan.services.JSONParser;
import com.ixtevan.utils.URLClass;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

/** The tests' host: settles the main looper, follows started screens, logs a user in. */
public final class Screens {

	private Screens() {
	}

	/** Runs the main looper for the given time while background work (AsyncTask, Retrofit) goes on. */
	public static void settle(int millis) {
		for (int i = 0; i < millis / 50; i++) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** The next screen the activity started, waiting up to ten seconds for it; null if none. */
	public static Intent next(Activity activity) {
		for (int waited = 0; waited < 10000; waited += 100) {
			Intent intent = shadowOf(activity).getNextStartedActivity();
			if (intent != null) {
				return intent;
			}
			settle(100);
		}
		return null;
	}

	/** Opens the screen the intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) {
		try {
			Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(screen, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Grants the permissions the manifest asks for, as a user answering "allow" would. */
	public static void allowPermissions() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		shadowOf(app).grantPermissions(info.requestedPermissions);
	}

	/** Registers an account on the stand-in (if new) and returns its user id. */
	public static String account(String email, String phone, String password) throws Exception {
		StandIn.start();
		new JSONParser().Register(URLClass.User_Registrer, "Ann", "Lee", phone, email, password, "0", "");
		JSONObject login = new JSONObject(new JSONParser().Login(URLClass.User_Login, email, password, "0", ""));
		return login.getJSONObject("user").getString("user_id");
	}

	/** Types into the login screen and taps Log in; returns the login screen. */
	public static LoginActivity typeLogin(String emailOrPhone, String password) throws Exception {
		allowPermissions();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.activity_login_edit_email)).setText(emailOrPhone);
		((EditText) login.findViewById(R.id.activity_login_edit_password)).setText(password);
		login.findViewById(R.id.activity_login_btn_login).performClick();
		return login;
	}

	/** Logs in through the login screen and returns the main screen it opens, settled. */
	public static MainActivity logIn(String email, String password) throws Exception {
		Intent main = next(typeLogin(email, password));
		MainActivity activity = open(main);
		settle(1500);
		return activity;
	}

	/** Turns the device's network off, or back on (Wi-Fi), as Utility.haveInternet sees it. */
	public static void network(boolean on) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** Runs each test in a zone where it is about 5 pm, whatever the hour of the run, so a 12-hour slip shows. */
	public static final class Afternoon extends org.junit.rules.ExternalResource {
		private final java.util.TimeZone zone = java.util.TimeZone.getDefault();

		@Override
		protected void before() {
			java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(java.time.ZoneOffset.ofHours(
					(53 - java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC).getHour()) % 24 - 12)));
		}

		@Override
		protected void after() {
			java.util.TimeZone.setDefault(zone);
		}
	}

	/** Asserts that each created and updated time the table keeps has an afternoon hour, as in Afternoon's zone. */
	public static void assertAfternoon(String table) {
		for (java.util.HashMap<String, String> row : new com.ixtevan.db.DBHelper(RuntimeEnvironment.getApplication())
				.read("select * from " + table).get_Listholder()) {
			for (String time : new String[] {row.get(com.ixtevan.db.DBHelper.mFieldCreatedAt),
					row.get(com.ixtevan.db.DBHelper.mFieldUpdatedAt)}) {
				org.junit.Assert.assertTrue(time, time == null || time.substring(11, 13).compareTo("12") >= 0);
			}
		}
	}

	/** An address on this machine where nothing listens, so a request to it fails at once. */
	public static String unreachable() throws java.io.IOException {
		try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
			return "http://localhost:" + socket.getLocalPort() + "/";
		}
	}

	/** Taps a button (DialogInterface.BUTTON_...) of the latest alert and lets the screen settle. */
	public static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		settle(1500);
	}

	/** Taps the toolbar's Sync and waits for the whole sync chain to end. */
	public static void sync(MainActivity main) {
		main.mTextViewSync.performClick();
		await(() -> "Sync".contentEquals(main.mTextViewSync.getText()));
	}

	/** Asserts that each action, in turn, opens the subscription dialog (Utility's), and closes it. */
	public static void assertEachAsksForSubscription(Runnable... actions) {
		Dialog before = ShadowDialog.getLatestDialog();
		for (Runnable action : actions) {
			action.run();
			settle(500);
			Dialog dialog = ShadowDialog.getLatestDialog();
			org.junit.Assert.assertNotSame(before, dialog);
			org.junit.Assert.assertTrue(dialog.isShowing() && dialog.findViewById(R.id.input_dialog_txt_contact) != null);
			dialog.dismiss();
			before = dialog;
		}
	}

	/** Runs the main looper until the condition holds, for up to thirty seconds (a slow machine's sync). */
	public static void await(java.util.function.BooleanSupplier condition) {
		for (int waited = 0; waited < 30000 && !condition.getAsBoolean(); waited += 100) {
			settle(100);
		}
	}

	/** Asserts that an alert dialog shows this message, running the main looper until it does. */
	public static void assertAlert(String message) {
		await(() -> message.equals(alertMessage()));
		org.junit.Assert.assertEquals(message, alertMessage());
	}

	/** The message of the latest alert dialog, or null if none was shown. */
	public static String alertMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog == null) {
			return null;
		}
		TextView message = (TextView) dialog.findViewById(android.R.id.message);
		return message == null ? null : message.getText().toString();
	}

	/**
	 * The view with this id that is on screen (laid out and shown), passing over hidden copies: a
	 * pager page can be built twice, and the copy the pager does not place stays 0 wide.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends View> T shown(Activity activity, int id) {
		return (T) shown(activity.getWindow().getDecorView(), id);
	}

	private static View shown(View view, int id) {
		if (view.getId() == id && view.isShown() && view.getWidth() > 0) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = shown(((ViewGroup) view).getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the list's row at this adapter position, as a finger would (down, then up). */
	public static void tapRow(RecyclerView list, int position) {
		View row = list.getLayoutManager().findViewByPosition(position);
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}
}
