/*
 * Covers the profile screen, which opens only for a subscribed account, and its edit screen. The
 * tests check that a full edit shows on the profile and reaches both the server's user store and
 * the local user row, that a password change works, and that an edit saved offline is kept and
 * later synced. profile() logs in, subscribes the user, builds a new MainActivity and taps the
 * header's edit icon; edit() then taps the toolbar icon mImageViewDelete to reach the edit
 * fragment. The default locale is restored after every test because one test changes it.
 */
package com.ixtevan.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.Spinner;

import com.ixtevan.MainActivity;
import com.ixtevan.R;
import com.ixtevan.Screens;
import com.ixtevan.StandIn;
import com.ixtevan.db.DBHelper;
import com.ixtevan.fragment.FragmentProfile;
import com.ixtevan.fragment.FragmentProfileEdit;
import com.ixtevan.services.JSONParser;
import com.ixtevan.standin.StandInServer;
import com.ixtevan.utils.Constant;
import com.ixtevan.utils.URLClass;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** The profile (behind the subscription) and its edit screen. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * JUnit builds a new instance for each test, so this captures the locale in force before that
     * test, and languageBack restores it even when the test fails midway.
     */
    private final Locale language = Locale.getDefault();

    @After
    public void languageBack() {
        Locale.setDefault(language);
    }

    /** Logs in as a subscribed user and opens the profile from the drawer header's edit icon. */
    private static MainActivity profile(String name) throws Exception {
        MainScreenTest.logIn(name);
        StandIn.subscribe(MainScreenTest.pref(Constant.USER_ID));
        // A new activity is built after subscribing, as in MainScreenTest, so the header icon
        // finds the subscription set.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.settle(1500);
        ((NavigationView) main.findViewById(R.id.navigation)).getHeaderView(0).findViewById(R.id.header_imgview_edit)
                .performClick();
        Screens.settle(1000);
        return main;
    }

    private static MainActivity edit(String name) throws Exception {
        MainActivity main = profile(name);
        // On the profile, this toolbar icon opens the edit fragment.
        main.mImageViewDelete.performClick();
        Screens.settle(1000);
        assertTrue(MainScreenTest.current(main) instanceof FragmentProfileEdit);
        return main;
    }

    private static void type(MainActivity main, int id, String text) {
        ((EditText) main.findViewById(id)).setText(text);
    }

    private static void pickTime(MainActivity main, int label, int hour, int minute) {
        main.findViewById(label).performClick();
        // Clicking the label opens the picker, so it is the latest dialog; pressing its positive
        // button applies the chosen time.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void editedProfileReachesTheStandInAndTheLocalRowAndShowsOnTheProfile() throws Exception {
        MainActivity main = profile("profile");
        assertEquals("Dr. Ann Lee", MainScreenTest.text(main, R.id.fragment_editprofile_tv_fullname));
        assertEquals("profile@main.test", MainScreenTest.text(main, R.id.fragment_editprofile_tv_email));
        main.mImageViewDelete.performClick();
        Screens.settle(1000);

        type(main, R.id.fragment_profile_edit_firstname, "Maya");
        type(main, R.id.fragment_profile_edit_lastname, "Rao");
        type(main, R.id.fragment_profile_edit_phoneno, "9123456780");
        // An address of a single space must be refused on save, so blank text counts as missing.
        type(main, R.id.fragment_profile_edit_address, " ");
        type(main, R.id.fragment_profile_edit_clinicname, "Bright Teeth");
        ((Spinner) main.findViewById(R.id.fragment_profile_spinner_degree)).setSelection(1);
        main.findViewById(R.id.fragment_profile_textview_dob).performClick();
        DatePickerDialog dob = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months start at zero, so 6 is July: 4 July 1985, shown as 04-07-1985
        // and stored as 1985-07-04.
        dob.updateDate(1985, 6, 4);
        dob.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        Screens.settle(100);
        // The times are picked under a Spanish default locale, then the locale is restored before
        // saving. The expected 09:30:00 and "9:30 AM" therefore require the saved times not to
        // depend on the locale in force while picking.
        Locale.setDefault(new Locale("es"));
        pickTime(main, R.id.fragment_profileedit_textview_opening_time, 9, 30);
        pickTime(main, R.id.fragment_profileedit_textview_closing_time, 18, 0);
        Locale.setDefault(language);
        // Each of the four day boxes is clicked once; they must come back as a comma-joined list
        // in week order with no spaces.
        for (int day : new int[]{R.id.fragment_editprofile_checkbox_monday, R.id.fragment_editprofile_checkbox_tuesday,
                R.id.fragment_editprofile_checkbox_thursday, R.id.fragment_editprofile_checkbox_saturday}) {
            main.findViewById(day).performClick();
        }
        main.findViewById(R.id.fragment_editprofile_btn_save).performClick();
        assertEquals("Please Enter Address", Screens.alertMessage());
        type(main, R.id.fragment_profile_edit_address, "12 Hill Road");
        main.findViewById(R.id.fragment_editprofile_btn_save).performClick();
        Screens.settle(1000);
        assertEquals("Profile updated successfully", Screens.alertMessage());
        Screens.answer(AlertDialog.BUTTON_POSITIVE);

        assertTrue(MainScreenTest.current(main) instanceof FragmentProfile);
        int[] shown = {R.id.fragment_editprofile_tv_fullname, R.id.fragment_editprofile_tv_mobileNo,
                R.id.fragment_editprofile_tv_address, R.id.fragment_editprofile_tv_dob, R.id.fragment_editprofile_tv_degree,
                R.id.fragment_editprofile_tv_clinicname, R.id.fragment_editprofile_tv_openingtime,
                R.id.fragment_editprofile_tv_closingtime, R.id.fragment_editprofile_textview_days};
        String[] expected = {"Dr. Maya Rao", "9123456780", "12 Hill Road", "04-07-1985", "Master of Dental Surgery (MDS)",
                "Bright Teeth", "9:30 AM", "6:00 PM", "Monday,Tuesday,Thursday,Saturday"};
        for (int i = 0; i < shown.length; i++) {
            assertEquals(expected[i], MainScreenTest.text(main, shown[i]));
        }
        String user = MainScreenTest.pref(Constant.USER_ID);
        Map<String, String> server;
        // The store is locked while this user's map is copied, because another thread may write to
        // it; the assertions then read the copy.
        synchronized (StandInServer.store()) {
            server = new HashMap<>(StandInServer.store().get("users").get(user));
        }
        // The local row is looked up by user id, and only the first row found is checked.
        HashMap<String, String> local = new DBHelper(main).read("select * from " + DBHelper.mTableApplicationUser
                + " where " + DBHelper.mFieldUserId + " = '" + user + "'").get_Listholder().get(0);
        // Each row holds the server key, the local column, and the expected value in both. The
        // edit never touches gender, so "f" must be the value the account already had.
        String[][] columns = {{"firstName", DBHelper.mFieldFirstName, "Maya"}, {"lastName", DBHelper.mFieldLastName, "Rao"},
                {"phone_number", DBHelper.mFieldContactNO, "9123456780"}, {"address", DBHelper.mFieldAddress, "12 Hill Road"},
                {"gender", DBHelper.mFieldGender, "f"}, {"dob", DBHelper.mFieldDOB, "1985-07-04"},
                {"degree", DBHelper.mFieldDegree, "Master of Dental Surgery (MDS)"},
                {"clinic_name", DBHelper.mFieldClinicName, "Bright Teeth"},
                {"clinic_start_time", DBHelper.mFieldClinicStartTime, "09:30:00"},
                {"clinic_end_time", DBHelper.mFieldClinicEndTime, "18:00:00"},
                {"clinic_day", DBHelper.mFieldClinicDay, "Monday,Tuesday,Thursday,Saturday"}};
        for (String[] column : columns) {
            assertEquals(column[0], column[2], server.get(column[0]));
            assertEquals(column[1], column[2], local.get(column[1]));
        }
        // After an online save, the sync flag must read "1".
        assertEquals("1", local.get(DBHelper.mFieldIsSync));
    }

    @Test
    public void changePasswordFromTheEditScreenRefusesAWrongOldPasswordThenTakesTheNewOne() throws Exception {
        MainActivity main = edit("profilepassword");
        main.findViewById(R.id.fragment_editprofile_relativelayout_changepassword).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        // The first try differs only in letter case between the last two values and must fail as a
        // mismatch; the second uses a wrong first value. The popup is reopened before the third
        // try, which must take the new password.
        SettingsTest.password(popup, "secret1", "newpass2", "NewPass2");
        assertEquals("Password Do Not Match", Screens.alertMessage());
        SettingsTest.password(popup, "wrong1", "newpass2", "newpass2");
        assertEquals("Old password is incorrect", Screens.alertMessage());
        main.findViewById(R.id.fragment_editprofile_relativelayout_changepassword).performClick();
        SettingsTest.password(ShadowDialog.getLatestDialog(), "secret1", "newpass2", "newpass2");
        // Logging in with the new password, using this phone's own device id, must report success.
        JSONObject login = new JSONObject(new JSONParser().Login(URLClass.User_Login, "profilepassword@main.test",
                "newpass2", "0", RuntimeEnvironment.getApplication().getSharedPreferences(Constant.PREFS_NAME, 0)
                        .getString(Constant.DEVICE_ID, "")));
        assertEquals("1", login.getString("success"));
    }

    @Test
    public void anOfflineEditOutlastsReopeningTheEditScreenOnlineAndTheSyncSendsIt() throws Exception {
        MainActivity main = edit("profileoffline");
        // With the network off, the save still reports success. Reopening the edit screen after
        // the network is back must show the offline value rather than one reloaded from the
        // server.
        Screens.network(false);
        type(main, R.id.fragment_profile_edit_clinicname, "Offline Smiles");
        type(main, R.id.fragment_profile_edit_address, "3 Low Road");
        pickTime(main, R.id.fragment_profileedit_textview_opening_time, 8, 0);
        pickTime(main, R.id.fragment_profileedit_textview_closing_time, 16, 0);
        main.findViewById(R.id.fragment_editprofile_btn_save).performClick();
        assertEquals("Profile updated successfully", Screens.alertMessage());
        Screens.answer(AlertDialog.BUTTON_POSITIVE);
        Screens.network(true);
        main.mImageViewDelete.performClick();
        Screens.settle(1500);
        assertEquals("Offline Smiles", ((EditText) main.findViewById(R.id.fragment_profile_edit_clinicname)).getText().toString());

        // Only the sync is expected to carry the offline edit to the server's user store.
        Screens.sync(main);
        synchronized (StandInServer.store()) {
            assertEquals("Offline Smiles", StandInServer.store().get("users").get(MainScreenTest.pref(Constant.USER_ID)).get("clinic_name"));
        }
    }
}
