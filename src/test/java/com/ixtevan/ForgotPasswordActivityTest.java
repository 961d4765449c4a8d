/*
 * Drives ForgotPasswordActivity under Robolectric against a registered account, typing an email
 * and tapping send, then reading each alert through Screens.assertAlert. Blank, malformed and
 * unregistered emails leave the screen open, while the registered one brings a confirmation whose
 * OK button finishes the screen.
 */
package com.ixtevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The forgot-password screen (S6), which nothing starts: it works when started. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest {

	@Test
	public void checksTheEmail_refusesAnUnknownOne_andConfirmsAKnownOneThenCloses() throws Exception {
		// Screens.account also starts StandIn, so the server knows this email before the screen
		// checks it.
		Screens.account("s6.forgot@auth.example", "7005000601", "tooth42");
		ForgotPasswordActivity screen = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
		EditText email = (EditText) screen.findViewById(R.id.activity_forgot_password_edit_email);

		// Two spaces count as no email at all, so this alert asks for one rather than for a valid
		// one.
		send(screen, "  ");
		Screens.assertAlert("Please Enter Email");
		send(screen, "s6.forgot@auth");
		Screens.assertAlert("Please Enter Valid Email");
		// After the malformed-email alert the field is emptied, which is why it reads back as "".
		assertEquals("", email.getText().toString());
		send(screen, "nobody.s6@auth.example");
		Screens.assertAlert("This email is not registered");
		assertFalse(screen.isFinishing());

		send(screen, "s6.forgot@auth.example");
		Screens.assertAlert("Your password reset request has been received");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work queued by the OK tap before isFinishing is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
	}

	/**
	 * setText replaces the field's text, so each attempt is judged alone.
	 */
	private static void send(ForgotPasswordActivity screen, String email) {
		((EditText) screen.findViewById(R.id.activity_forgot_password_edit_email)).setText(email);
		screen.findViewById(R.id.activity_forgot_password_btn_send).performClick();
	}
}
