/*
 * Drives SplashActivity under Robolectric against the local server that StandIn.start() runs once
 * for the class, and checks where the splash screen leads. Each test builds the activity, runs
 * setup(), and then reads the next started intent through Screens.next or the activity's shadow.
 * The server's reported version is switched with the system property
 * StandInServer.VERSION_SETTING. The @After method clears that property, so tests that leave it
 * unset see no update prompt.
 */
package com.ixtevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.ixtevan.standin.StandInServer;
import com.ixtevan.utils.Constant;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start (S1): database in place, version check, then Login or Main. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	/**
	 * Runs once before every test in the class, so all tests share one running server.
	 */
	@BeforeClass
	public static void server() {
		StandIn.start();
	}

	@After
	public void sameVersion() {
		// Without this, the "5" set by the update test would leak into later tests and show them a
		// prompt.
		System.clearProperty(StandInServer.VERSION_SETTING);
	}

	@Test
	public void sameVersion_putsTheDatabaseInPlace_andOpensLoginWithNoUserKept() {
		// setup() carries the activity through create, start and resume, so the database copy has
		// already run by the time it returns.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("ClinicDb.sqlite").exists());

		// No user id is kept in preferences, so Login is chosen and the splash screen finishes
		// itself.
		assertEquals(LoginActivity.class.getName(), Screens.next(splash).getComponent().getClassName());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void keptUser_opensMain() {
		// commit() writes synchronously, so the id is stored before the splash screen reads
		// preferences.
		RuntimeEnvironment.getApplication().getSharedPreferences(Constant.PREFS_NAME, 0).edit()
				.putString(Constant.USER_ID, "41").commit();
		Intent main = Screens.next(Robolectric.buildActivity(SplashActivity.class).setup().get());

		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// The default is true, so this passes only if the extra is present and set to false.
		assertFalse(main.getBooleanExtra("isFromNotification", true));
	}

	@Test
	public void otherVersion_promptsUpdate_updateOpensTheStoreAndStays_noThanksGoesOn() {
		// A version the test expects to differ from the app's own, which triggers the update
		// prompt.
		System.setProperty(StandInServer.VERSION_SETTING, "5");
		ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
		SplashActivity splash = controller.get();
		AlertDialog prompt = prompt();
		assertEquals("Check out the new update for Dr. Rowan! Available now on google play store.",
				Screens.alertMessage());

		press(prompt, AlertDialog.BUTTON_POSITIVE);
		// Pressing Update starts a view intent for the store page only.
		Intent store = shadowOf(splash).getNextStartedActivity();
		assertEquals("https://play.google.com/store/apps/details?id=com.ixtevan", store.getDataString());
		// Waiting 2000 ms shows that no delayed navigation follows the update answer.
		Screens.settle(2000);
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertFalse(splash.isFinishing());

		// Pausing and resuming asks again and shows a fresh dialog, as the identity check on the
		// next lines confirms.
		controller.pause().resume();
		AlertDialog again = prompt();
		assertTrue(again != prompt);
		press(again, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(LoginActivity.class.getName(), Screens.next(splash).getComponent().getClassName());
	}

	@Test
	public void backingOutBeforeTheVersionAnswerOpensNothing() {
		ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
		// The activity is destroyed before the version answer arrives, and the 2500 ms wait covers
		// that answer.
		controller.pause().stop().destroy();
		Screens.settle(2500);
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling the main looper runs the handler work that the click posts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the version answer and returns the prompt it shows. */
	private static AlertDialog prompt() {
		// Polls in 100 ms steps for up to 10000 ms, which is at most 100 tries, before failing.
		for (int waited = 0; waited < 10000; waited += 100) {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null && dialog.isShowing()) {
				return dialog;
			}
			Screens.settle(100);
		}
		throw new AssertionError("no update prompt");
	}
}
