/*
 * Tests RegisterActivity against StandIn: signing up from the login screen, then logging in with
 * the new account, the order in which each field is checked, the terms link opening
 * ActivityWebView, and both password eyes. FIELDS fixes the order in which fill types values, and
 * the mistake table indexes into it. Each wrong value is tried with every other field valid, so
 * the alert shown belongs to that one field.
 */
package com.ixtevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtevan.utils.URLClass;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The register screen: sign up (S4), the terms link (S5), the password eyes (S7). */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	/**
	 * Index order here is the order of fill's values and of the mistake table's first column: 0
	 * first name up to 5 confirm password.
	 */
	private static final int[] FIELDS = {R.id.activity_register_edit_first_name, R.id.activity_register_edit_last_name,
			R.id.activity_register_edit_email, R.id.activity_register_edit_password,
			R.id.activity_register_edit_phone_number, R.id.activity_register_edit_conform_password};

	@BeforeClass
	public static void server() {
		StandIn.start();
	}

	@Test
	public void signUpFromLogin_thenOkGoesBack_andTheNewAccountLogsIn() throws Exception {
		// Both login fields are empty, so the tap only raises an alert and the screen stays for
		// the sign-up button.
		LoginActivity login = Screens.typeLogin("", "");
		login.findViewById(R.id.activity_login_btn_sign_up).performClick();
		// next waits for the started intent and open builds RegisterActivity from it.
		RegisterActivity register = Screens.open(Screens.next(login));

		fill(register, "Meera", "Shah", "s4.new@auth.example", "gum-care", "7005000401", "gum-care");
		// Ticking the agreement box is needed; without it sign-up stops at the terms alert seen in
		// the next test.
		register.findViewById(R.id.actiity_register_checkbox_agrement).performClick();
		signUp(register);
		Screens.assertAlert("Registered successfully. Please log in.");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After OK and an idle looper the register screen finishes, returning to login.
		assertTrue(register.isFinishing());

		// Logging in by the phone number just registered shows the new name in the drawer.
		MainActivity main = Screens.logIn("7005000401", "gum-care");
		assertEquals("Dr. Meera Shah", ((TextView) main.findViewById(R.id.header_txt_username)).getText().toString());
	}

	@Test
	public void signUpChecksEachFieldInTurn_thenTheServerRefusesATakenEmail() throws Exception {
		Screens.account("s4.taken@auth.example", "7005000402", "tooth42");
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		String[] good = {"Ravi", "Kumar", "s4.other@auth.example", "tooth42", "7005000403", "tooth42"};
		// Each entry is field index, bad value, expected alert and an optional fourth item meaning
		// the field is emptied afterwards.
		String[][] mistakes = {
				{"0", "", "Please Enter First Name"},
				{"1", " ", "Please Enter Last Name"},
				{"2", "", "Please Enter Email"},
				{"2", "s4.other@auth", "Please Enter Valid Email", "cleared"},
				{"3", "", "Please Enter Password"},
				{"4", "", "Please Enter Phone Number"},
				{"4", "700500040", "Please Enter Valid Phone Number"},
				{"5", "", "Please Enter Confirm Password"},
				{"5", "tooth43", "Password Do Not Match", "cleared"}};
		for (String[] mistake : mistakes) {
			// A fresh clone per mistake keeps every other field valid; e.g. index 5 with "tooth43"
			// against password "tooth42" gives the mismatch alert.
			String[] values = good.clone();
			int field = Integer.parseInt(mistake[0]);
			values[field] = mistake[1];
			fill(register, values);
			signUp(register);
			Screens.assertAlert(mistake[2]);
			// Without a fourth item the bad value must stay, so " " stays " "; with it the field
			// must be "".
			assertEquals(mistake.length > 3 ? "" : mistake[1], text(register, FIELDS[field]));
		}

		fill(register, good);
		signUp(register);
		// Every field is now valid, so only the unticked agreement box is left to refuse.
		Screens.assertAlert("Please click on terms of service");

		// Tapping the agreement text ticks the box, as the next line checks.
		register.findViewById(R.id.actiity_register_textview_agrement).performClick();
		assertTrue(((CheckBox) register.findViewById(R.id.actiity_register_checkbox_agrement)).isChecked());
		good[2] = "s4.taken@auth.example";
		fill(register, good);
		signUp(register);
		// The email was registered at the start of this test, so the server refuses it.
		Screens.assertAlert("This email is already registered");
	}

	@Test
	public void termsLinkOpensTheTermsPage_andBackCloses() {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		Spanned agreement = (Spanned) ((TextView) register.findViewById(R.id.actiity_register_textview_agrement)).getText();
		// The first clickable span must cover exactly the link words checked next.
		ClickableSpan[] links = agreement.getSpans(0, agreement.length(), ClickableSpan.class);
		assertEquals("Terms and Privacy Policy.",
				agreement.subSequence(agreement.getSpanStart(links[0]), agreement.getSpanEnd(links[0])).toString());

		// The span's onClick is called directly with its text view rather than through a tap at a
		// character position.
		links[0].onClick(register.findViewById(R.id.actiity_register_textview_agrement));
		Intent terms = shadowOf(register).getNextStartedActivity();
		ActivityWebView page = Screens.open(terms);
		WebView view = (WebView) page.findViewById(R.id.activity_webview_agrement);
		// The page loads URLClass.TermsAndCondition with JavaScript enabled.
		assertEquals(URLClass.TermsAndCondition, shadowOf(view).getLastLoadedUrl());
		assertTrue(view.getSettings().getJavaScriptEnabled());

		page.findViewById(R.id.activity_webview_imageview_back).performClick();
		// The back image finishes the page.
		assertTrue(page.isFinishing());
	}

	@Test
	public void bothPasswordEyesShowAndHideTheirField() {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Reuses the login test's package-level eye check on both password fields.
		LoginActivityTest.assertEyeToggles((EditText) register.findViewById(R.id.activity_register_edit_password));
		LoginActivityTest.assertEyeToggles((EditText) register.findViewById(R.id.activity_register_edit_conform_password));
	}

	/** Types first name, last name, email, password, phone and confirm password. */
	private static void fill(RegisterActivity register, String... values) {
		// values needs at least six entries, one per FIELDS id, or indexing fails.
		for (int i = 0; i < FIELDS.length; i++) {
			((EditText) register.findViewById(FIELDS[i])).setText(values[i]);
		}
	}

	private static void signUp(RegisterActivity register) {
		// Only taps the button; callers wait for the alert through assertAlert.
		register.findViewById(R.id.activity_register_btn_sine_up).performClick();
	}

	private static String text(RegisterActivity register, int id) {
		// Reads an EditText's current text, used to see whether a field was cleared.
		return ((EditText) register.findViewById(id)).getText().toString();
	}
}
