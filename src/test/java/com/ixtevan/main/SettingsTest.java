/*
 * Checks the Settings page of MainActivity under Robolectric. Each test logs in a fresh user
 * through MainScreenTest and opens Settings from the drawer. It then taps a row, fills the popup
 * that row opened, and checks the alert text, the toolbar title or the StandInServer store. The
 * helpers build on each other in order: settings opens the page, popup taps a row and returns its
 * dialog, and fill or password type into that dialog and tap its button.
 */
package com.ixtevan.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.ixtevan.LoginActivity;
import com.ixtevan.MainActivity;
import com.ixtevan.R;
import com.ixtevan.Screens;
import com.ixtevan.StandIn;
import com.ixtevan.fragment.FragmentAbout;
import com.ixtevan.fragment.FragmentSettings;
import com.ixtevan.standin.StandInServer;
import com.ixtevan.utils.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Locale;

/** Settings: the subscription's due date, change password, the promo code and About. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The name is passed to MainScreenTest.logIn, so each test works on its own account and its
     * tests do not share server rows.
     */
    private static MainActivity settings(String name) throws Exception {
        MainActivity main = MainScreenTest.logIn(name);
        MainScreenTest.drawer(main, R.id.setting);
        return main;
    }

    /** Taps a Settings row and returns the popup it opened. */
    private static Dialog popup(MainActivity main, int row) {
        main.findViewById(row).performClick();
        // This returns the most recent dialog of the whole run, so if the tap opened no dialog the
        // caller gets an older one.
        return ShadowDialog.getLatestDialog();
    }

    /** Types into the popup's fields (in the given order of ids and texts) and taps its button. */
    static void fill(Dialog popup, int button, Object... fields) {
        // The fields alternate an Integer view id and a String text. An odd count throws on
        // fields[i + 1], and a wrong type throws ClassCastException. With no fields the method
        // only taps the button, which the promo test uses to submit an empty form.
        for (int i = 0; i < fields.length; i += 2) {
            ((EditText) popup.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
        }
        popup.findViewById(button).performClick();
        // This waits for the button's request and the alert it raises, so callers can read
        // Screens.alertMessage straight after.
        Screens.settle(1000);
    }

    static void password(Dialog popup, String old, String typed, String confirm) {
        // The fields are old, new and confirm. The button id carries the edit-profile prefix even
        // though it sits in the change-password popup.
        fill(popup, R.id.fragment_editprofile_btn_change, R.id.popup_changepassword_edit_oldpassword, old,
                R.id.popup_changepassword_edit_newpassword, typed, R.id.popup_changepassword_edit_confirmpassword, confirm);
    }

    @Test
    public void settingsShowsTheSubscriptionDueDateAndOpensAbout() throws Exception {
        MainActivity main = settings("due");
        String due;
        // The lock keeps the read consistent while the server thread may write. The row is the one
        // for the user id the app saved in its preferences.
        synchronized (StandInServer.store()) {
            due = StandInServer.store().get("users").get(MainScreenTest.pref(Constant.USER_ID)).get("due_date");
        }
        // The server's due_date is re-rendered in the page's format and locale, for example
        // "2030-01-05 00:00:00" becomes "05 Jan, 2030" in an English locale.
        String shown = new SimpleDateFormat("dd MMM, yyyy", Locale.getDefault())
                .format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(due));
        assertEquals("Your subscription is expired on " + shown, MainScreenTest.text(main, R.id.fragment_settings_textview_subscription_exp_msg));
        assertEquals("Settings", main.mTextViewTitle.getText().toString());
        // On Settings the bottom bar is hidden.
        assertEquals(View.GONE, main.mLinearLayoutBottom.getVisibility());

        main.findViewById(R.id.fragment_settings_linearlayout_about).performClick();
        Screens.settle(300);
        assertTrue(MainScreenTest.current(main) instanceof FragmentAbout);
        assertEquals("About", main.mTextViewTitle.getText().toString());
        // Back from About must return to Settings and restore its title.
        main.onBackPressed();
        Screens.settle(300);
        assertTrue(MainScreenTest.current(main) instanceof FragmentSettings);
        assertEquals("Settings", main.mTextViewTitle.getText().toString());
    }

    @Test
    public void changePasswordIsGatedRefusesAWrongOldPasswordThenLogsOutToTheNewOne() throws Exception {
        MainActivity main = settings("password");
        main.findViewById(R.id.fragment_settings_linearlayout_changepassword).performClick();
        // Before the user subscribes, the change-password row shows the subscription dialog and no
        // password popup.
        assertTrue(MainScreenTest.subscriptionDialogShown());

        StandIn.subscribe(MainScreenTest.pref(Constant.USER_ID));
        // A new MainActivity is built after subscribing so that it reads the subscribed state at
        // startup. The 1500 ms settle lets that load finish.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.settle(1500);
        MainScreenTest.drawer(main, R.id.setting);
        Dialog popup = popup(main, R.id.fragment_settings_linearlayout_changepassword);
        // An empty old password is refused and the popup stays open, so the same popup is used
        // again on the next line.
        password(popup, "", "newpass1", "newpass1");
        assertEquals("Please Enter Old Password", Screens.alertMessage());
        password(popup, "wrong1", "newpass1", "newpass1");
        // A wrong old password closes the popup, so the last attempt has to open a new one.
        assertFalse(popup.isShowing());
        assertEquals("Old password is incorrect", Screens.alertMessage());

        password(popup(main, R.id.fragment_settings_linearlayout_changepassword), "secret1", "newpass1", "newpass1");
        assertEquals("Logged out successfully", Screens.alertMessage());
        Screens.answer(AlertDialog.BUTTON_POSITIVE);
        // Confirming the logout alert starts LoginActivity and clears the saved user id.
        assertEquals(LoginActivity.class.getName(), Screens.next(main).getComponent().getClassName());
        assertEquals("", MainScreenTest.pref(Constant.USER_ID));
        // Logging in with the new password succeeds only if the server stored it.
        Screens.logIn("password@main.test", "newpass1");
        assertFalse(MainScreenTest.pref(Constant.USER_ID).isEmpty());
    }

    @Test
    public void promoCodeFieldOpensForAnAgentCodeAndTheStandInRefusesTheCode() throws Exception {
        MainActivity main = settings("promo");
        Dialog popup = popup(main, R.id.fragment_settings_linearlayout_promocode);
        View promo = popup.findViewById(R.id.popup_promocode_edit_promocode);
        EditText agent = (EditText) popup.findViewById(R.id.popup_promocode_edit_agentcode);
        agent.setText("zz999");
        // "zz999" keeps the promo field hidden and "pp002" shows it, so the field's visibility
        // follows the agent code typed.
        assertEquals(View.GONE, promo.getVisibility());
        agent.setText("pp002");
        assertEquals(View.VISIBLE, promo.getVisibility());
        // With no fields typed, the apply button is tapped while the promo code is still empty.
        fill(popup, R.id.fragment_editprofile_btn_applycode);
        assertEquals("Please Enter Promo Code", Screens.alertMessage());
        fill(popup, R.id.fragment_editprofile_btn_applycode, R.id.popup_promocode_edit_agentcode, "pp002",
                R.id.popup_promocode_edit_promocode, "SMILE10");
        assertFalse(popup.isShowing());
        assertEquals("Invalid promo code", Screens.alertMessage());
        // A refused code leaves the subscription preference at "false".
        assertEquals("false", MainScreenTest.pref(Constant.USER_SUBSCRIPTION));
    }
}
