/*
 * Tests LoginActivity against the StandIn server, mostly through Screens helpers that type, tap
 * and wait for alerts or the next started screen. A successful login is checked both on
 * MainActivity's drawer header and in the local tables read back through DBHelper. Other tests
 * walk the forgot-password popup's checks, the runtime permission request and the password field's
 * eye icon. The Afternoon rule moves the default time zone so stored times can be checked for a
 * 12-hour slip.
 */
package com.ixtevan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtevan.db.DBHelper;
import com.ixtevan.services.JSONParser;
import com.ixtevan.utils.URLClass;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The login screen: log in (S2), its forgot-password popup (S3), permissions and the password eye (S7). */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/**
	 * Before each test the default zone is set so local time is near 5 pm, and the old zone is
	 * restored after; assertAfternoon depends on this.
	 */
	@Rule
	public final Screens.Afternoon afternoon = new Screens.Afternoon();

	@BeforeClass
	public static void server() {
		// Runs once before any test, since Screens.logIn and the JSONParser calls below all talk
		// to the server.
		StandIn.start();
	}

	@Test
	public void logInByEmail_storesUserFaqsAndTreatments_andOpensMainWithTheUserInTheDrawer() throws Exception {
		String user = Screens.account("s2.login@auth.example", "7005000201", "tooth42");
		JSONParser parser = new JSONParser();
		// Both treatments are added on the server for this user id before login, so their presence
		// in the local table shows that login fetched them.
		parser.AddTreatment(URLClass.ADD_Treatment, user, "", "Scaling", "Cleaning", "800", "1", false);
		parser.AddTreatment(URLClass.ADD_Treatment, user, "", "Filling", "Composite", "1200", "2", false);

		// logIn waits for the started MainActivity intent, opens it and settles 1.5 s so the
		// drawer and database writes are done before reading.
		MainActivity main = Screens.logIn("s2.login@auth.example", "tooth42");

		assertEquals("Dr. Ann Lee", text(main, R.id.header_txt_username));
		assertEquals("s2.login@auth.example", text(main, R.id.header_txt_email));
		// only requires exactly one row and joins its columns in select order with "|", giving
		// "id|email|phone".
		assertEquals(user + "|s2.login@auth.example|7005000201",
				only("select user_id, email, contact_no from " + DBHelper.mTableApplicationUser));
		// The FAQ table is filled at login; five is the row count the server hands back.
		assertEquals(5, rows("select * from " + DBHelper.mTableFaq).size());
		List<LinkedHashMap<String, String>> treatments = rows("select treatment_title, user_id, status from "
				+ DBHelper.mTableTreatment + " order by treatment_title");
		// Ordering by title puts Filling before Scaling, and both must be Active under the
		// logged-in user.
		assertEquals("Filling|" + user + "|Active, Scaling|" + user + "|Active",
				join(treatments.get(0)) + ", " + join(treatments.get(1)));
		// Each created and updated time must carry an hour of 12 or more, which holds only if
		// times were written in the Afternoon rule's zone.
		Screens.assertAfternoon(DBHelper.mTableTreatment);
	}

	@Test
	public void loginChecksItsFields_thenTheServerRefusesAWrongPassword_andA10DigitPhoneLogsIn() throws Exception {
		Screens.account("s2.checks@auth.example", "7005000202", "tooth42");
		// An empty email or phone is caught first, even with a password present.
		LoginActivity login = Screens.typeLogin("", "tooth42");
		Screens.assertAlert("Please Enter Email/Phone");
		// Nine digits are checked as a phone number and refused; the ten-digit number below is
		// accepted.
		assertLogin(login, "700500020", "tooth42", "Please Enter Valid Phone");
		assertLogin(login, "s2.checks@auth", "tooth42", "Please Enter Valid Email");
		// A malformed email is cleared from the field after its alert.
		assertEquals("", text(login, R.id.activity_login_edit_email));
		assertLogin(login, "s2.checks@auth.example", "", "Please Enter Password");
		assertLogin(login, "s2.checks@auth.example", "wrong", "Invalid email/phone or password");
		// No failed attempt, including the server's refusal, started another screen.
		assertNull(shadowOf(login).getNextStartedActivity());

		type(login, "7005000202", "tooth42");
		// next waits up to ten seconds for the started intent, then login must be finishing.
		Intent main = Screens.next(login);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void forgotPasswordPopup_checksEmailAndPhone_thenConfirmsForAKnownEmail() throws Exception {
		Screens.account("s3.forgot@auth.example", "7005000301", "tooth42");
		LoginActivity login = Screens.typeLogin("", "");
		login.findViewById(R.id.activity_login_txt_forgot_password).performClick();
		// The popup is the latest dialog shown after tapping the forgot-password text.
		Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue(popup.isShowing());

		assertForgot(popup, "", "7005000301", "Please Enter Email");
		assertForgot(popup, "s3.forgot@auth.example", "", "Please Enter Phone No");
		assertForgot(popup, "s3.forgot", "7005000301", "Please Enter Valid Email");
		// The popup's email field reuses the login screen's id and is cleared after a malformed
		// email.
		assertEquals("", ((EditText) popup.findViewById(R.id.activity_login_edit_email)).getText().toString());
		assertForgot(popup, "s3.forgot@auth.example", "700500030", "Please Enter Valid Phone");
		assertForgot(popup, "nobody@auth.example", "7005000301", "This email is not registered");
		// An unregistered email closes the popup, so it is opened again before the last attempt.
		assertFalse(popup.isShowing());

		login.findViewById(R.id.activity_login_txt_forgot_password).performClick();
		assertForgot(ShadowDialog.getLatestDialog(), "s3.forgot@auth.example", "7005000301",
				"Your password will send to through email and sms");
	}

	@Test
	public void loginAsksForTheMissingPermissions_andTheEyeIconShowsAndHidesThePassword() throws Exception {
		// Only these two are granted up front; the six others must be requested together in this
		// order.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
				Manifest.permission.WAKE_LOCK);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		ShadowActivity.PermissionsRequest asked = shadowOf(login).getLastRequestedPermission();
		assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE,
				Manifest.permission.READ_CONTACTS, Manifest.permission.GET_ACCOUNTS}, asked.requestedPermissions);
		// allowPermissions grants every permission in the manifest, so a second launch requests
		// nothing.
		Screens.allowPermissions();
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertNull(shadowOf(again).getLastRequestedPermission());

		assertEyeToggles((EditText) again.findViewById(R.id.activity_login_edit_password));
	}

	/** Taps the field's left side (nothing changes), then its right icon twice: shown, then masked again. */
	static void assertEyeToggles(EditText field) {
		field.setText("tooth42");
		// x sits one pixel inside the left edge, away from the icon, so the password stays masked.
		tap(field, field.getLeft() + 1);
		assertTrue(field.getTransformationMethod() instanceof PasswordTransformationMethod);
		// One pixel inside the right edge lands on the icon; each such tap flips between shown and
		// masked.
		tap(field, field.getRight() - 1);
		assertFalse(field.getTransformationMethod() instanceof PasswordTransformationMethod);
		tap(field, field.getRight() - 1);
		assertTrue(field.getTransformationMethod() instanceof PasswordTransformationMethod);
	}

	private static void tap(EditText field, float x) {
		long now = SystemClock.uptimeMillis();
		// Only an ACTION_UP is sent, at a fixed y of 5, so the field's touch handler acts on the
		// release alone.
		MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0);
		field.dispatchTouchEvent(up);
		// Returns the event to MotionEvent's pool once dispatched.
		up.recycle();
	}

	private static void assertLogin(LoginActivity login, String email, String password, String message) {
		type(login, email, password);
		Screens.assertAlert(message);
	}

	private static void type(LoginActivity login, String email, String password) {
		((EditText) login.findViewById(R.id.activity_login_edit_email)).setText(email);
		((EditText) login.findViewById(R.id.activity_login_edit_password)).setText(password);
		// Tapping Log in after both fields are set; callers then wait for the alert or next
		// screen.
		login.findViewById(R.id.activity_login_btn_login).performClick();
	}

	private static void assertForgot(Dialog popup, String email, String mobile, String message) {
		((EditText) popup.findViewById(R.id.activity_login_edit_email)).setText(email);
		((EditText) popup.findViewById(R.id.activity_login_edit_mobileno)).setText(mobile);
		popup.findViewById(R.id.popup_forgotpassword_btn_submit).performClick();
		// assertAlert runs the main looper until the message shows or thirty seconds pass.
		Screens.assertAlert(message);
	}

	private static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static List<LinkedHashMap<String, String>> rows(String sql) {
		// Each call opens a DBHelper on the test application and returns its rows as
		// column-to-value maps.
		return new DBHelper(RuntimeEnvironment.getApplication()).read(sql).get_Listholder();
	}

	private static String only(String sql) {
		List<LinkedHashMap<String, String>> rows = rows(sql);
		assertEquals(1, rows.size());
		return join(rows.get(0));
	}

	private static String join(Map<String, String> row) {
		// Column order comes from LinkedHashMap keeping insertion order, so values follow the
		// select list.
		return String.join("|", row.values());
	}
}
