package com.ixtevan.patients;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtevan.MainActivity;
import com.ixtevan.R;
import com.ixtevan.Screens;
import com.ixtevan.StandIn;
import com.ixtevan.services.JSONParser;
import com.ixtevan.standin.StandInServer;
import com.ixtevan.utils.URLClass;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host of the patient and notes tests: a user on the patients page, the views on screen, the
 * phone's network, the local table and the stand-in's rows.
 */
@Config(qualifiers = "h1000dp")
public abstract class PatientScreens {

    protected MainActivity main;
    protected String uid;

    /** Logs a new user in (subscribed if asked) with the given "first last mobile" patients on the server and opens the patients page. */
    protected void patients(String name, boolean subscribed, String... serverPatients) throws Exception {
        uid = Screens.account(name + "@patients.example", "9" + (100000000 + Math.abs(name.hashCode()) % 800000000), "secret1");
        if (subscribed) {
            StandIn.subscribe(uid);
        }
        for (String patient : serverPatients) {
            String[] f = patient.split(" ");
            new JSONParser().AddPatient(URLClass.ADD_PATIENT, uid, "", f[0], f[1], f[2], "", "", "", "0", "", "", false);
        }
        main = Screens.logIn(name + "@patients.example", "secret1");
        main.findViewById(R.id.activity_main_img_bottom_patient).performClick();
        Screens.settle(1500);
    }

    /** The view with this id that is on screen (the pager may hold a second, unshown copy of a page). */
    protected View view(int id) {
        return shown(main.getWindow().getDecorView(), id);
    }

    private static View shown(View v, int id) {
        if (v.getId() == id && v.getWidth() > 0) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = shown(((ViewGroup) v).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The rows the list shows, laid out as a frame would. */
    protected List<View> rows() {
        Screens.settle(200);
        RecyclerView list = (RecyclerView) view(R.id.fragment_patient_list_recycle_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    protected List<String> names() {
        List<String> names = new ArrayList<>();
        for (View row : rows()) {
            names.add(((TextView) row.findViewById(R.id.raw_paatientlist_textview_name)).getText().toString());
        }
        return names;
    }

    /** The stand-in's rows of a table that belong to this user. */
    protected List<Map<String, String>> server(String table) {
        List<Map<String, String>> rows = new ArrayList<>();
        Map<String, Map<String, Map<String, String>>> store = StandInServer.store();
        synchronized (store) {
            for (Map<String, String> row : store.containsKey(table) ? store.get(table).values()
                    : new ArrayList<Map<String, String>>()) {
                if (uid.equals(row.get("user_id"))) {
                    rows.add(new HashMap<>(row));
                }
            }
        }
        return rows;
    }

    /** Fills the quick-add dialog and taps Save; returns the dialog. */
    protected Dialog quickAdd(String first, String last, String mobile) {
        view(R.id.fragment_add_patient_floating_button_addpatient).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.fragment_add_popup_textview_patient_firstname)).setText(first);
        ((EditText) dialog.findViewById(R.id.fragment_add_popup_textview_patient_lastname)).setText(last);
        ((EditText) dialog.findViewById(R.id.fragment_add_popup_textview_patient_mobileno)).setText(mobile);
        dialog.findViewById(R.id.fragment_add_patient_imageview_femaletimage).performClick();
        dialog.findViewById(R.id.popup_textview_button_save).performClick();
        Screens.settle(1000);
        return dialog;
    }

    /** The phone's address book: one contact with a mobile number. */
    public static class AddressBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (uri.getPath().contains("phones")) {
                MatrixCursor phones = new MatrixCursor(new String[]{Phone.TYPE, Phone.NUMBER});
                phones.addRow(new Object[]{Phone.TYPE_MOBILE, "98765 43210"});
                return phones;
            }
            MatrixCursor contacts = new MatrixCursor(new String[]{Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER});
            contacts.addRow(new Object[]{"7", "Bob Smith", "1"});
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

    /** Opens the first patient of the list and returns the patient's screen. */
    protected View openPatient() {
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        rows().get(0).findViewById(R.id.raw_paatientlist_relativelayout_main).performClick();
        Screens.settle(1000);
        return view(R.id.fragment_add_patient_btn_add_patient).getRootView();
    }

    protected static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static void type(View screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** Taps the dialog's OK (or YES) button and lets its handler run. */
    protected static void ok() {
        Screens.answer(DialogInterface.BUTTON_POSITIVE);
    }

}
