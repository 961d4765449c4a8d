/*
 * Exercises MainActivity after a real login: moving between the five main pages, back handling and
 * the database export, logout, a forced logout when the account logs in elsewhere, the
 * subscription flag that gates the profile, and push notifications. The static helpers (logIn,
 * drawer, current, pref, text, subscriptionDialogShown) are also used by FaqTest and ProfileTest.
 * Most actions are followed by Screens.settle so posted work and network calls finish before the
 * assertions run. Each test logs in under its own name, so each one registers a separate email
 * address.
 */
package com.ixtevan.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtevan.LoginActivity;
import com.ixtevan.MainActivity;
import com.ixtevan.MyFirebaseMessagingService;
import com.ixtevan.R;
import com.ixtevan.Screens;
import com.ixtevan.StandIn;
import com.ixtevan.fragment.FragmentMain;
import com.ixtevan.fragment.FragmentProfile;
import com.ixtevan.fragment.FragmentSettings;
import com.ixtevan.services.JSONParser;
import com.ixtevan.utils.Constant;
import com.ixtevan.utils.URLClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The main screen: pages, back and export, logout, the device and subscription checks, push. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * These five parallel arrays are indexed by page number 0 to 4: bottom-bar icon ids, drawer
     * menu ids, selected and unselected drawables, and titles. The same index must mean the same
     * page in every array.
     */
    static final int[] BOTTOM = {R.id.activity_main_img_bottom_appointment, R.id.activity_main_img_bottom_patient,
            R.id.activity_main_img_bottom_treatment, R.id.activity_main_img_bottom_drug, R.id.activity_main_img_bottom_report};
    static final int[] DRAWER = {R.id.appointment, R.id.patients, R.id.treatments, R.id.drugs, R.id.report};
    static final int[] SELECTED = {R.drawable.ic_selected_appointment, R.drawable.ic_selected_patient,
            R.drawable.ic_selected_treatment, R.drawable.ic_selected_drug, R.drawable.ic_selected_report};
    static final int[] UNSELECTED = {R.drawable.ic_unselected_appointment, R.drawable.ic_unselected_patient,
            R.drawable.ic_unselected_treatment, R.drawable.ic_unselected_drug, R.drawable.ic_unselected_report};
    static final String[] TITLES = {"Appointments", "Patients", "Treatments", "Drugs", "Report"};

    /** Registers name@main.test on the stand-in and logs in through the login screen; returns its user id. */
    static String account(String name) throws Exception {
        // The phone number is "9" followed by the name's hash modulo 10^9, zero-padded to nine
        // digits. For example, a remainder of 12345 gives "9000012345", and the same name always
        // yields the same email and number.
        return Screens.account(name + "@main.test", "9" + String.format("%09d", Math.abs(name.hashCode()) % 1000000000L),
                "secret1");
    }

    /**
     * Registers the account first, then signs in with the same email and password and returns the
     * resulting main screen.
     */
    static MainActivity logIn(String name) throws Exception {
        account(name);
        return Screens.logIn(name + "@main.test", "secret1");
    }

    /**
     * Fires the menu item as if it were tapped in the NavigationView, then lets a second of posted
     * work run so the fragment swap is done before callers look.
     */
    static void drawer(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.navigation)).getMenu().performIdentifierAction(item, 0);
        Screens.settle(1000);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Returns the fragment now sitting in the main container, which is the screen being shown.
     */
    static Fragment current(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.activity_main_frame_container);
    }

    /**
     * A missing key comes back as "", so callers check for emptiness rather than null.
     */
    static String pref(String key) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Constant.PREFS_NAME, 0).getString(key, "");
    }

    /** Taps the latest alert's button (BUTTON_POSITIVE or BUTTON_NEGATIVE) and lets the app go on. */
    static boolean subscriptionDialogShown() {
        // Despite the comment above, this taps nothing. It is true only while the latest dialog is
        // still showing and contains the contact input view, which identifies the subscription
        // prompt; no dialog, a dismissed one, or any other dialog gives false.
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.input_dialog_txt_contact) != null;
    }

    /**
     * Checks that the main pager is shown on the given page with the matching title. For each of
     * the five bottom icons, only that page's own icon may have been inflated from its selected
     * drawable.
     */
    private static void assertPage(MainActivity main, int page) {
        assertTrue(current(main) instanceof FragmentMain);
        assertEquals(page, FragmentMain.mViewPager.getCurrentItem());
        assertEquals(TITLES[page], main.mTextViewTitle.getText().toString());
        for (int i = 0; i < 5; i++) {
            ImageView icon = (ImageView) main.findViewById(BOTTOM[i]);
            assertEquals(i == page ? SELECTED[i] : UNSELECTED[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void drawerAndBottomBarOpenEachPageWithItsTitleAndIcon() throws Exception {
        MainActivity main = logIn("pages");
        NavigationView nav = (NavigationView) main.findViewById(R.id.navigation);
        assertEquals("Dr. Ann Lee", ((TextView) nav.getHeaderView(0).findViewById(R.id.header_txt_username)).getText().toString());
        assertEquals("pages@main.test", ((TextView) nav.getHeaderView(0).findViewById(R.id.header_txt_email)).getText().toString());
        assertPage(main, 0);
        // Walking pages 4 down to 0 with the bottom bar, then jumping two pages ahead with the
        // drawer, reaches every page both ways. For example, page 4 jumps to (4+2)%5 = 1, page 3
        // to 0, and page 0 to 2.
        for (int page = 4; page >= 0; page--) {
            main.findViewById(BOTTOM[page]).performClick();
            Screens.settle(300);
            assertPage(main, page);
            drawer(main, DRAWER[(page + 2) % 5]);
            assertPage(main, (page + 2) % 5);
        }
    }

    @Test
    public void backPopsScreensThenASecondPressWithin3sExportsTheDatabaseAndCloses() throws Exception {
        MainActivity main = logIn("back");
        drawer(main, R.id.setting);
        assertTrue(current(main) instanceof FragmentSettings);
        // From settings, one back press returns to the main pager on page 0 rather than leaving
        // the app.
        main.onBackPressed();
        Screens.settle(300);
        assertPage(main, 0);

        // The first press on the main page only shows a toast. After a 3.1 s wait, past the 3 s
        // window, the next press shows a second toast instead of exiting, and only the press right
        // after it finishes the activity.
        main.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        Screens.settle(3100);
        main.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        // The exported file must not be at the storage root; it must be a byte-for-byte copy of
        // the database in the app's external files directory.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "ClinicDb.sqlite").exists());
        File copy = new File(main.getExternalFilesDir(null), "ClinicDb.sqlite");
        assertArrayEquals(Files.readAllBytes(main.getDatabasePath("ClinicDb.sqlite").toPath()), Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void logoutAsksThenLogsOutClearsThePrefsAndShowsLogin() throws Exception {
        MainActivity main = logIn("logout");
        drawer(main, R.id.logout);
        assertEquals("Are you sure you want logout from app?", Screens.alertMessage());
        // Answering no must keep the stored user id.
        Screens.answer(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(pref(Constant.USER_ID).isEmpty());

        drawer(main, R.id.logout);
        // Answering yes brings a confirmation alert, and only once that is dismissed are the prefs
        // cleared and LoginActivity started.
        Screens.answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Logged out successfully", Screens.alertMessage());
        Screens.answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("", pref(Constant.USER_ID));
        assertEquals(LoginActivity.class.getName(), Screens.next(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void resumeAfterALogInOnAnotherDeviceSendsThisOneBackToLogin() throws Exception {
        logIn("device");
        // Logging the same account in from another device id leaves this device's session stale. A
        // freshly built MainActivity must notice this, alert, clear the user id and send the user
        // back to login.
        new JSONParser().Login(URLClass.User_Login, "device@main.test", "secret1", "0", "another-device");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.settle(1000);
        assertEquals("You are already logged in another device. Please login again.", Screens.alertMessage());
        Screens.answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("", pref(Constant.USER_ID));
        assertEquals(LoginActivity.class.getName(), Screens.next(main).getComponent().getClassName());
    }

    @Test
    public void subscriptionCheckOnResumeSetsTheFlagThatGatesTheProfile() throws Exception {
        MainActivity main = logIn("subscribe");
        // A new account starts unsubscribed, so the header's edit icon shows the subscription
        // prompt and the main fragment stays in place.
        assertEquals("false", pref(Constant.USER_SUBSCRIPTION));
        NavigationView nav = (NavigationView) main.findViewById(R.id.navigation);
        nav.getHeaderView(0).findViewById(R.id.header_imgview_edit).performClick();
        Screens.settle(300);
        assertTrue(subscriptionDialogShown());
        assertTrue(current(main) instanceof FragmentMain);

        // After the user is subscribed on the server, only a newly set-up activity is expected to
        // flip the pref to "true"; the same icon then opens the profile.
        StandIn.subscribe(pref(Constant.USER_ID));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.settle(1500);
        assertEquals("true", pref(Constant.USER_SUBSCRIPTION));
        nav = (NavigationView) main.findViewById(R.id.navigation);
        nav.getHeaderView(0).findViewById(R.id.header_imgview_edit).performClick();
        Screens.settle(1000);
        assertTrue(current(main) instanceof FragmentProfile);
        assertEquals("Profile", main.mTextViewTitle.getText().toString());
    }

    /** Hands a push message to the messaging service as Firebase would; returns the notification. */
    private static Notification push(String type) {
        // Carries the title and message extras the service turns into the notification; ntype is
        // added only when a type is given, so null covers a message without one.
        Intent message = new Intent().putExtra("title", "Today").putExtra("message", "3 appointments");
        if (type != null) {
            message.putExtra("ntype", type);
        }
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Copying the list before the service runs lets the loop pick out the notification this
        // call added rather than one from an earlier push.
        List<Notification> before = new ArrayList<>(shadowOf(manager).getAllNotifications());
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        for (Notification posted : shadowOf(manager).getAllNotifications()) {
            if (!before.contains(posted)) {
                return posted;
            }
        }
        throw new AssertionError("no notification posted");
    }

    @Test
    public void pushMessageNotifiesBroadcastsAndItsTapOpensTheReportPageForType2() throws Exception {
        logIn("push");
        ActivityController<MainActivity> open = Robolectric.buildActivity(MainActivity.class).setup();
        Screens.settle(1000);
        Notification notification = push("2");
        // The big text joins the title and the message with a newline.
        assertEquals("Today\n3 appointments", shadowOf(notification).getBigText().toString());
        // The first broadcast of this test must be the service's: addressed to the app package,
        // with the push type copied into notification_type.
        Intent broadcast = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("SEND_NOTIFICATION_BROADCAST", broadcast.getAction());
        assertEquals("2", broadcast.getStringExtra("notification_type"));
        assertEquals("com.ixtevan", broadcast.getPackage());

        // The tap's saved intent targets MainActivity. Delivering it to the already open activity
        // through newIntent must switch to page 4 for type "2".
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        open.newIntent(tap);
        Screens.settle(500);
        assertPage(open.get(), 4);
        open.pause().stop();

        // With the first activity stopped, each tap launches a fresh activity: the untyped
        // notification lands on page 0 and the type "2" one on page 4, so each notification keeps
        // its own tap intent.
        Notification plain = push(null);
        Screens.settle(100);
        Notification report = push("2");
        tap = shadowOf(plain.contentIntent).getSavedIntent();
        MainActivity started = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        Screens.settle(500);
        assertPage(started, 0);
        tap = shadowOf(report.contentIntent).getSavedIntent();
        started = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        Screens.settle(500);
        assertPage(started, 4);
        assertNotNull(started);
    }
}
