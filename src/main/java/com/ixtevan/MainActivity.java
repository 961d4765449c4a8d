/*
 * Runs the app's one main screen: it swaps list, profile, settings and help fragments into a
 * single container from a bottom bar and a navigation drawer, and on each resume pushes locally
 * changed rows from the SQLite database to a web service. Each sync stage is an AsyncTask that
 * reads rows whose sync flag is '0' into a shared list field; a matching addX method then sends
 * the head of that list through a Retrofit call, drops it in the callback and calls itself again
 * until the list is empty, then starts the next stage. A successful reply marks the local row
 * synced and stores the id the server gave it, and patient and treatment replies also copy that id
 * into the appointment and note rows that point at the local record. Logout, a device check and a
 * subscription check are separate AsyncTasks whose JSON 'success' field picks the next step, and
 * the double-back exit writes a copy of the database file to external storage.
 */
package com.ixtevan;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtevan.VOFiles.VoAddAppointment;
import com.ixtevan.VOFiles.VoAddDrug;
import com.ixtevan.VOFiles.VoAddNotes;
import com.ixtevan.VOFiles.VoAddPatient;
import com.ixtevan.VOFiles.VoAddTreatment;
import com.ixtevan.db.DBHelper;
import com.ixtevan.db.DataHolder;
import com.ixtevan.fragment.FragmentAddDrugs;
import com.ixtevan.fragment.FragmentAddPatient;
import com.ixtevan.fragment.FragmentAddTreatment;
import com.ixtevan.fragment.FragmentAppointment;
import com.ixtevan.fragment.FragmentEditAppointment;
import com.ixtevan.fragment.FragmentFAQ;
import com.ixtevan.fragment.FragmentMain;
import com.ixtevan.fragment.FragmentProfile;
import com.ixtevan.fragment.FragmentSettings;
import com.ixtevan.interfaces.API;
import com.ixtevan.interfaces.onNotificationRecive;
import com.ixtevan.services.DrugList;
import com.ixtevan.services.JSONParser;
import com.ixtevan.services.ModelApplicationUser;
import com.ixtevan.services.ModelAppointment;
import com.ixtevan.services.ModelPatient;
import com.ixtevan.services.ModelZaw;
import com.ixtevan.services.TreatmentList;
import com.ixtevan.utils.Constant;
import com.ixtevan.utils.URLClass;
import com.ixtevan.utils.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Keeps its state in public fields shared by the click handlers, the AsyncTasks and the Retrofit
 * callbacks below. The ArrayList fields act as per-table work queues: a SyncX task fills one, and
 * the matching addX method empties it one element at a time, always working on index 0.
 */
public class MainActivity extends FragmentActivity {
    public BroadcastReceiver receiver;
    public IntentFilter filter;
    /**
     * Bottom-bar icons plus the delete and share icons. The tab and drawer handlers below hide
     * delete and share, so a fragment that needs them has to show them again after it is placed.
     */
    public ImageView mImageViewAppointment, mImageViewPatient, mImageViewTreatment, mImageViewDrug, mImageViewReport, mImageViewDelete, mImageViewShare;
    public LinearLayout mLinearLayoutBottom;
    public Utility mUtility;
    /**
     * mTextViewSync doubles as the sync status: startDataBaseSync sets its text to "Syncing..",
     * and the end of the chain (or stopSync) sets it back to "Sync". Its visibility is switched
     * per screen by the navigation handlers.
     */
    public TextView mTextViewTitle, mTextViewSync;
    /**
     * Retrofit proxy built in onCreate; every add, edit and delete request sent during the sync
     * goes through it, so it must exist before onResume starts the chain.
     */
    public API service;
    /**
     * Queue of unsynced drug rows. SyncDrugData appends to it, addDrug sends and removes index 0,
     * and stopSync clears it when a request fails. The treatment, patient, note and appointment
     * lists below follow the same pattern with their own tasks and methods.
     */
    public ArrayList<DrugList> mArrayListDrugLists;
    public ArrayList<String> mArrayListAgentCode;
    public ArrayList<TreatmentList> mArrayListTreatmentList;
    public ArrayList<ModelPatient> mArrayListPatient;
    public ArrayList<ModelZaw> mArrayListNotes;
    public ArrayList<ModelAppointment> mArrayListAppointment;
    /**
     * Filled by SyncApplicationUserData with the current user's unsynced profile rows.
     * UpdateUserDetails builds its request from element 0 and removes that element only when the
     * server replies with success "1".
     */
    public ArrayList<ModelApplicationUser> mArrayListUsers;
    /*notificationVariable*/
    public onNotificationRecive mOnNotificationRecive;
    public Retrofit mRetrofit;
    /**
     * Read once in onCreate from preferences. The user-profile sync query and the subscription
     * check both use this copy, and setNavigationDrawer sends the user to LoginActivity when the
     * stored id is an empty string.
     */
    public String mStringUSerID = "";
    /**
     * Holds the text "true" or "false" and is compared case-insensitively. It starts from
     * preferences in onCreate, and GetUserSubscription rewrites both the preference and this
     * field.
     */
    public String isSubscribedUser = "false";
    /**
     * The three formats convert a stored appointment timestamp into the separate date and time
     * fields the server expects. They use the device's default locale, so the AM/PM marker follows
     * it. In an English locale a stored time of 14:05:00 becomes "2:05 PM", and 09:05:00 becomes
     * "9:05 AM" because "h" does not pad.
     */
    public SimpleDateFormat mSimpleDateFormatDate = new SimpleDateFormat("dd-MM-yyyy");
    public SimpleDateFormat mSimpleDateFormatFull = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public SimpleDateFormat mSimpleDateFormaTime = new SimpleDateFormat("h:mm a");
    public DBHelper mDbHelper;
    /**
     * Each holder keeps the last mDbHelper.read result of one sync task. The task replaces it on
     * every run, so its content only describes the most recent read.
     */
    public DataHolder mDataHolderPatient, mDataHolderApplicationUser, mDataHolderAppointment, mDataHolderTreatment, mDataHolderNotes, mDataHolderDrug;
    /**
     * Each flag is set by its addX method before the request is queued and read in that request's
     * callback to choose between a local delete and a local update. Because the next request of a
     * table is sent only from the previous callback, one flag serves exactly one pending call.
     */
    public boolean isDeleteAppointment = false, isDeleteTreatment = false, isDeletePatient = false, isDeleteDrug = false, isDeleteNotes = false;
    /**
     * Taken from the launching intent. setNavigationDrawer uses it to choose the first page, and
     * it is cleared there after a type "2" notification has been handled.
     */
    public boolean isFromNotification = false;
    /**
     * Assigned in setNavigationDrawer at the end of onCreate. The click listeners dereference it
     * only when a click arrives, which is after that assignment.
     */
    DrawerLayout dLayout;//drawerLayout
    ImageView mImageViewDrawer;
    JSONParser mJsonParser;
    /**
     * Double-back exit guard. The first back press on the main list sets it, and a Handler resets
     * it to false after 3000 ms; a second press while it is true exports the database and
     * finishes.
     */
    private Boolean exit = false;

    /**
     * Builds helpers, the Retrofit service, the empty work queues, the view references and the
     * click handlers. It then finishes with the drawer setup, which either shows the first page or
     * redirects to login.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Utility is created first because the user id, the subscription flag and the drawer
        // header text are all read from preferences through it.
        mUtility = new Utility(this);
        mJsonParser = new JSONParser();
        mDbHelper = new DBHelper(this);
        mStringUSerID = mUtility.getAppPrefString(Constant.USER_ID);
        mDbHelper = new DBHelper(this);
        // The database is created if needed and opened before any sync task can query it. An
        // exception here is only printed, so onCreate carries on with the helper in whatever state
        // it was left.
        try {
            mDbHelper.createDataBase();
            mDbHelper.openDatabase();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // False when the activity was started normally. Notifications that arrive while the
        // activity is already running do not pass through here.
        isFromNotification = getIntent().getBooleanExtra("isFromNotification", false);
        System.out.println("isFromNotification--" + isFromNotification);

        mArrayListAgentCode = new ArrayList<>();
        mArrayListAgentCode.add("db001");
        mArrayListAgentCode.add("pp002");
        mArrayListAgentCode.add("dm003");
        // Cached subscription state. The profile edit button checks it, and the resume flow
        // refreshes it after the device check.
        isSubscribedUser = mUtility.getAppPrefString(Constant.USER_SUBSCRIPTION);
        // The server root can be overridden through the dental.server system property. The
        // webservices path is appended to whichever root is used, so that root has to end with a
        // slash for the joined URL to be well formed.
        mRetrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("dental.server", "http://www.clinic-sync.example/") + "app/index.php/webservices/")
                .addConverterFactory(GsonConverterFactory.create()).build();
        service = mRetrofit.create(API.class);
        // The queues must exist before onResume, which runs after onCreate and starts the sync
        // that appends to them.
        mArrayListDrugLists = new ArrayList<>();
        mArrayListTreatmentList = new ArrayList<>();
        mArrayListPatient = new ArrayList<>();
        mArrayListNotes = new ArrayList<>();
        mArrayListAppointment = new ArrayList<>();
        mArrayListUsers = new ArrayList<>();
        mImageViewDrawer = (ImageView) findViewById(R.id.activity_main_img_drawer);
        mImageViewAppointment = (ImageView) findViewById(R.id.activity_main_img_bottom_appointment);
        mImageViewPatient = (ImageView) findViewById(R.id.activity_main_img_bottom_patient);
        mImageViewTreatment = (ImageView) findViewById(R.id.activity_main_img_bottom_treatment);
        mImageViewDrug = (ImageView) findViewById(R.id.activity_main_img_bottom_drug);
        mImageViewReport = (ImageView) findViewById(R.id.activity_main_img_bottom_report);
        mImageViewDelete = (ImageView) findViewById(R.id.activity_main_img_delete);
        mImageViewShare = (ImageView) findViewById(R.id.activity_main_img_share);
        mTextViewTitle = (TextView) findViewById(R.id.activity_main_txt_title);
        mTextViewSync = (TextView) findViewById(R.id.activity_main_txt_sync);
        mLinearLayoutBottom = (LinearLayout) findViewById(R.id.activity_main_ll_bottom);


        // The action filter used to register the receiver: onResume registers it and onPause
        // unregisters it. The receiver reads the title, message and type extras of each broadcast.
        filter = new IntentFilter();
        filter.addAction("SEND_NOTIFICATION_BROADCAST");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                System.out.println(" BroadcastReceiver onReceive()");
                String title = intent.getStringExtra("title");
                String message = intent.getStringExtra("message");
                String notificationType = intent.getStringExtra("notification_type");
            }
        };

        // Toggles the left drawer from the header icon: it closes the drawer when it is open and
        // opens it otherwise.
        mImageViewDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dLayout.isDrawerOpen(Gravity.LEFT)) {
                    dLayout.closeDrawer(Gravity.LEFT);
                } else {
                    dLayout.openDrawer(Gravity.LEFT);
                }
            }
        });
        // Each bottom tab closes the drawer, clears the back stack, shows the sync button,
        // highlights its icon and shows a fresh FragmentMain with a page number. The icon index
        // and the page differ by one: appointments are icon 1 and page 0, patients 2 and 1,
        // treatments 3 and 2, drugs 4 and 3. The report tab is the exception, with 5 for both.
        mImageViewAppointment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dLayout.isDrawerOpen(Gravity.LEFT)) {
                    dLayout.closeDrawer(Gravity.LEFT);
                }
                // Clearing the back stack first makes the new FragmentMain the root. A later back
                // press then reaches the exit logic in onBackPressed instead of popping into an
                // older screen.
                removeAllFragmentFromBack();
                mTextViewSync.setVisibility(View.VISIBLE);
                mImageViewDelete.setVisibility(View.GONE);
                mImageViewShare.setVisibility(View.GONE);
                Utility.setBottomImages(MainActivity.this, 1);
                FragmentMain mFragmentMain = new FragmentMain();
                Bundle mBundle = new Bundle();
                mBundle.putInt("selectedPosition", 0);
                replashFragment(mFragmentMain, false, mBundle);
                mTextViewTitle.setText(getString(R.string.title_appointment_list));
            }
        });

        mImageViewPatient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dLayout.isDrawerOpen(Gravity.LEFT)) {
                    dLayout.closeDrawer(Gravity.LEFT);
                }
                removeAllFragmentFromBack();
                mTextViewSync.setVisibility(View.VISIBLE);
                mImageViewDelete.setVisibility(View.GONE);
                mImageViewShare.setVisibility(View.GONE);
                Utility.setBottomImages(MainActivity.this, 2);
                FragmentMain mFragmentMain = new FragmentMain();
                Bundle mBundle = new Bundle();
                mBundle.putInt("selectedPosition", 1);
                replashFragment(mFragmentMain, false, mBundle);
                mTextViewTitle.setText(getString(R.string.title_patient_list));
            }
        });

        mImageViewTreatment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dLayout.isDrawerOpen(Gravity.LEFT)) {
                    dLayout.closeDrawer(Gravity.LEFT);
                }
                removeAllFragmentFromBack();
                mTextViewSync.setVisibility(View.VISIBLE);
                mImageViewShare.setVisibility(View.GONE);
                mImageViewDelete.setVisibility(View.GONE);
                Utility.setBottomImages(MainActivity.this, 3);
                FragmentMain mFragmentMain = new FragmentMain();
                Bundle mBundle = new Bundle();
                mBundle.putInt("selectedPosition", 2);
                replashFragment(mFragmentMain, false, mBundle);
                mTextViewTitle.setText(getString(R.string.title_treatment_list));
            }
        });

        mImageViewDrug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dLayout.isDrawerOpen(Gravity.LEFT)) {
                    dLayout.closeDrawer(Gravity.LEFT);
                }
                removeAllFragmentFromBack();
                mTextViewSync.setVisibility(View.VISIBLE);
                mImageViewShare.setVisibility(View.GONE);
                mImageViewDelete.setVisibility(View.GONE);
                Utility.setBottomImages(MainActivity.this, 4);
                FragmentMain mFragmentMain = new FragmentMain();
                Bundle mBundle = new Bundle();
                mBundle.putInt("selectedPosition", 3);
                replashFragment(mFragmentMain, false, mBundle);
                mTextViewTitle.setText(getString(R.string.title_drug_list));
            }
        });

        // Report tab: same steps as the others with page 5. This handler does not set the title
        // text.
        mImageViewReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dLayout.isDrawerOpen(Gravity.LEFT)) {
                    dLayout.closeDrawer(Gravity.LEFT);
                }
                removeAllFragmentFromBack();
                mTextViewSync.setVisibility(View.VISIBLE);
                mImageViewShare.setVisibility(View.GONE);
                mImageViewDelete.setVisibility(View.GONE);
                FragmentMain mFragmentMain = new FragmentMain();
                Bundle mBundle = new Bundle();
                mBundle.putInt("selectedPosition", 5);
                replashFragment(mFragmentMain, false, mBundle);
                Utility.setBottomImages(MainActivity.this, 5);
            }
        });

        filter = new IntentFilter();
        filter.addAction("SEND_NOTIFICATION_BROADCAST");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                System.out.println(" BroadcastReceiver onReceive()");
                String title = intent.getStringExtra("title");
                String message = intent.getStringExtra("message");
                String notificationType = intent.getStringExtra("notification_type");
            }
        };
        // Runs last because it assigns dLayout, shows the first page and may call finish() to move
        // to LoginActivity.
        setNavigationDrawer();
    }

    /**
     * Stores the callback supplied by the caller in mOnNotificationRecive, replacing any earlier
     * one.
     */
    public void onNotificationRecive(onNotificationRecive mOnNotificationRecive) {
        this.mOnNotificationRecive = mOnNotificationRecive;
    }

    // A tapped notification reaches the running screen here (its intent is SINGLE_TOP)
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only a notification flagged with type "2" changes the screen. performClick runs the
        // report tab's handler, so the drawer closes, the back stack is cleared and page 5 is
        // shown exactly as on a tap. Other types leave the current fragment in place.
        if (intent.getBooleanExtra("isFromNotification", false) && "2".equalsIgnoreCase(intent.getStringExtra("intentNotificationType"))) {
            mImageViewReport.performClick();
        }
    }

    @Override
    protected void onDestroy() {
        // Hides the progress indicator that the sync and logout tasks show, before the activity is
        // torn down.
        mUtility.HideProgress();
        super.onDestroy();


    }

    // Copies the app database to the app's own folder on external storage
    public void exportDB() {

        // The target folder is the app-specific directory on external storage, which needs no
        // storage permission.
        String inFileName = getExternalFilesDir(null).getAbsolutePath();

        File dbFile = new File(inFileName);

        // The backup keeps the database's file name, so each export replaces the previous backup
        // in that folder; FileOutputStream truncates an existing target before the copy starts.
        String backupFileName = "ClinicDb.sqlite";
        File currentDB = getDatabasePath(backupFileName);
        File backupDB = new File(dbFile, backupFileName);

        System.out.println(currentDB.getAbsoluteFile());
        System.out.println(backupDB.getAbsoluteFile());
        try {

            FileChannel src = new FileInputStream(currentDB).getChannel();
            FileChannel dst = new FileOutputStream(backupDB).getChannel();
            // One transferFrom call copies src.size() bytes from position 0, which is the whole
            // file as it stands at that moment. An IOException is only printed, and the caller in
            // onBackPressed finishes the activity anyway.
            dst.transferFrom(src, 0, src.size());
            src.close();
            dst.close();

        } catch (IOException e1) {

            e1.printStackTrace();

        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the drawer for the home button and returns true to consume it. Any other item
        // returns false, leaving it to other handlers.
        switch (item.getItemId()) {
            case android.R.id.home:
                dLayout.openDrawer(Gravity.START);
                return true;
            default:
                return false;
        }
    }

    private void setNavigationDrawer() {
        // Looks up the drawer, the navigation view and its inflated header, then fills the header
        // with "Dr. " plus the stored first and last name and the stored e-mail.
        dLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        NavigationView navView = (NavigationView) findViewById(R.id.navigation);
        View headerLayout = navView.inflateHeaderView(R.layout.header);
        TextView txtUserName = (TextView) headerLayout.findViewById(R.id.header_txt_username);
        TextView txtEmail = (TextView) headerLayout.findViewById(R.id.header_txt_email);
        ImageView mImageViewEdit = (ImageView) headerLayout.findViewById(R.id.header_imgview_edit);
        txtUserName.setText("Dr. " + mUtility.getAppPrefString(Constant.FIRST_NAME) + " " + mUtility.getAppPrefString(Constant.LAST_NAME));
        txtEmail.setText(mUtility.getAppPrefString(Constant.EMAIL));

        // A null tint list keeps the menu icons in their own colours instead of tinting them.
        navView.setItemIconTintList(null);
        mImageViewEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dLayout.closeDrawers();
                // Only a user whose cached flag reads "true" reaches the profile fragment, which
                // is added to the back stack. Everyone else gets the subscription dialog from
                // Utility.
                if (isSubscribedUser.equalsIgnoreCase("true")) {
                    mTextViewSync.setVisibility(View.GONE);
                    mImageViewDelete.setVisibility(View.GONE);
                    mImageViewShare.setVisibility(View.GONE);
                    replashFragment(new FragmentProfile(), true, null);
                } else {
                    mUtility.showSubscribtionDialog("", "");
                }

            }
        });

        mTextViewSync.setVisibility(View.VISIBLE);
        // An empty stored user id means no one is logged in: LoginActivity is started and this
        // activity finishes. The title is still set below before finish takes effect.
        if (mUtility.getAppPrefString(Constant.USER_ID).equalsIgnoreCase("")) {
            Intent mIntent = new Intent(this, LoginActivity.class);
            startActivity(mIntent);
            finish();
        } else {
            FragmentMain mFragmentMain = new FragmentMain();
            Bundle mBundle = new Bundle();
            // Starting from a type "2" notification opens page 5 and clears the flag. Any other
            // start opens page 0, the appointment list.
            if (isFromNotification) {
                if ("2".equalsIgnoreCase(getIntent().getStringExtra("intentNotificationType"))) {
                    mBundle.putInt("selectedPosition", 5);
                    isFromNotification = false;
                } else {
                    mBundle.putInt("selectedPosition", 0);
                }
            } else {
                mBundle.putInt("selectedPosition", 0);
            }
            replashFragment(mFragmentMain, false, mBundle);
        }
        mTextViewTitle.setText(getString(R.string.title_appointment_list));
        // Drawer items repeat the bottom tabs with the same icon and page numbers. Help and
        // Settings are added to the back stack after clearing it, so back returns to the
        // FragmentMain they replaced.
        navView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                mImageViewDelete.setVisibility(View.GONE);
                mImageViewShare.setVisibility(View.GONE);

                int itemId = menuItem.getItemId();
                Log.e("itemId", itemId + "");
                dLayout.closeDrawers();
                if (itemId == R.id.appointment) {
                    mTextViewSync.setVisibility(View.VISIBLE);
                    removeAllFragmentFromBack();
                    mTextViewTitle.setText(getString(R.string.title_appointment_list));
                    Utility.setBottomImages(MainActivity.this, 1);
                    FragmentMain mFragmentMain = new FragmentMain();
                    Bundle mBundle = new Bundle();
                    mBundle.putInt("selectedPosition", 0);
                    replashFragment(mFragmentMain, false, mBundle);

                } else if (itemId == R.id.patients) {
                    mTextViewSync.setVisibility(View.VISIBLE);
                    removeAllFragmentFromBack();
                    mTextViewTitle.setText(getString(R.string.title_patient_list));
                    Utility.setBottomImages(MainActivity.this, 2);
                    FragmentMain mFragmentMain = new FragmentMain();
                    Bundle mBundle = new Bundle();
                    mBundle.putInt("selectedPosition", 1);
                    replashFragment(mFragmentMain, false, mBundle);
                } else if (itemId == R.id.drugs) {
                    mTextViewSync.setVisibility(View.VISIBLE);
                    removeAllFragmentFromBack();
                    mTextViewTitle.setText(getString(R.string.title_drug_list));
                    Utility.setBottomImages(MainActivity.this, 4);
                    FragmentMain mFragmentMain = new FragmentMain();
                    Bundle mBundle = new Bundle();
                    mBundle.putInt("selectedPosition", 3);
                    replashFragment(mFragmentMain, false, mBundle);

                } else if (itemId == R.id.treatments) {
                    mTextViewSync.setVisibility(View.VISIBLE);
                    removeAllFragmentFromBack();
                    mTextViewTitle.setText(getString(R.string.title_treatment_list));
                    Utility.setBottomImages(MainActivity.this, 3);
                    FragmentMain mFragmentMain = new FragmentMain();
                    Bundle mBundle = new Bundle();
                    mBundle.putInt("selectedPosition", 2);
                    replashFragment(mFragmentMain, false, mBundle);

                } else if (itemId == R.id.report) {
                    mTextViewSync.setVisibility(View.VISIBLE);
                    removeAllFragmentFromBack();
                    // The report title is a literal here, while the other list titles come from
                    // string resources.
                    mTextViewTitle.setText("Report");
                    Utility.setBottomImages(MainActivity.this, 5);
                    FragmentMain mFragmentMain = new FragmentMain();
                    Bundle mBundle = new Bundle();
                    mBundle.putInt("selectedPosition", 5);
                    replashFragment(mFragmentMain, false, mBundle);

                } else if (itemId == R.id.help) {
                    removeAllFragmentFromBack();
                    mTextViewTitle.setText(getString(R.string.title_faq_list));
                    mTextViewSync.setVisibility(View.GONE);
                    mImageViewDelete.setVisibility(View.GONE);
                    mImageViewShare.setVisibility(View.GONE);
                    replashFragment(new FragmentFAQ(), true, null);
                } else if (itemId == R.id.setting) {
                    removeAllFragmentFromBack();
                    mTextViewTitle.setText("Settings");
                    mTextViewSync.setVisibility(View.GONE);
                    mImageViewDelete.setVisibility(View.GONE);
                    mImageViewShare.setVisibility(View.GONE);
                    replashFragment(new FragmentSettings(), true, null);
                } else if (itemId == R.id.logout) {
                    // The logout confirmation uses the Dialog style on Lollipop and newer, and the
                    // default builder on older releases.
                    AlertDialog.Builder alertDialog;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        alertDialog = new AlertDialog.Builder(MainActivity.this, R.style.Dialog);
                    } else {
                        alertDialog = new AlertDialog.Builder(MainActivity.this);
                    }
                    alertDialog.setMessage("Are you sure you want logout from app?");
                    alertDialog.setPositiveButton("YES",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    // With no connection, YES only closes the dialog; no request
                                    // is sent and the user stays logged in.
                                    if (mUtility.haveInternet()) {
                                        new Logout().execute();
                                    }

                                }
                            });

                    alertDialog.setNegativeButton("NO",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });


                    alertDialog.show();

                }
                // Returning false tells NavigationView not to show the tapped item as selected.
                return false;
            }
        });

    }

    /**
     * Sends a logout request with the stored e-mail and device id while the progress indicator is
     * shown. The reply is a JSON string.
     */
    public class Logout extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mUtility.ShowProgress();
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on the background thread, so the blocking request made by JSONParser does not
            // stall the UI.
            return mJsonParser.Logout(URLClass.MAINURL + URLClass.Logout, mUtility.getAppPrefString(Constant.EMAIL), mUtility.getAppPrefString(Constant.DEVICE_ID));
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            mUtility.HideProgress();
            try {
                // A success value of "1" shows the server's message in a dialog that cannot be
                // cancelled. Any other value, or a reply that is not valid JSON, leaves the user
                // logged in with nothing shown beyond the hidden progress indicator.
                JSONObject mJsonObject = new JSONObject(result);
                if (mJsonObject.getString("success").equalsIgnoreCase("1")) {
                    AlertDialog.Builder builder;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder = new AlertDialog.Builder(MainActivity.this, R.style.Dialog);
                    } else {
                        builder = new AlertDialog.Builder(MainActivity.this);
                    }
                    builder.setMessage(mJsonObject.getString("message"))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    // Local data is cleared only after the user taps OK. The login
                                    // screen is then started and this activity finishes, so back
                                    // does not return here.
                                    mUtility.clearAllData();
                                    Intent mIntent = new Intent(MainActivity.this, LoginActivity.class);
                                    startActivity(mIntent);
                                    finish();
                                }
                            });
                    builder.create().show();
                }

            } catch (JSONException e) {

            }
            System.out.println("result...." + result);
        }
    }

    /**
     * Checks, with the stored user id and device id, whether the account is in use on another
     * device. The subscription refresh runs only after this check comes back without a success of
     * "1".
     */
    public class CheckUdid extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            String response = mJsonParser.checkUdid(URLClass.MAINURL + URLClass.Logout, mUtility.getAppPrefString(Constant.USER_ID), mUtility.getAppPrefString(Constant.DEVICE_ID));
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                JSONObject mJsonObject = new JSONObject(result);
                // A success of "1" here triggers the forced re-login message. OK clears local data
                // and opens LoginActivity, the same exit path as a logout.
                if (mJsonObject.getString("success").equalsIgnoreCase("1")) {
                    AlertDialog.Builder builder;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder = new AlertDialog.Builder(MainActivity.this, R.style.Dialog);
                    } else {
                        builder = new AlertDialog.Builder(MainActivity.this);
                    }
                    builder.setMessage("You are already logged in another device. Please login again.")
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    mUtility.clearAllData();
                                    Intent mIntent = new Intent(MainActivity.this, LoginActivity.class);
                                    startActivity(mIntent);
                                    finish();
                                }
                            });
                    builder.create().show();
                } else {
                    // Any other success value chains the subscription check, so a resume while
                    // online runs the device check first and then the subscription check.
                    new GetUserSubscription().execute();
                }

            } catch (JSONException e) {

            }
            System.out.println("result...." + result);
        }
    }

    /**
     * Asks the server whether the current user is subscribed and stores the answer as "true" or
     * "false" in preferences.
     */
    public class GetUserSubscription extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Uses mStringUSerID, the id read in onCreate, rather than reading preferences again.
            String response = mJsonParser.checkUserSubscribe(URLClass.CheckUserSubscribe, mStringUSerID);
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                System.out.println("result..." + result);
                JSONObject mJsonObject = new JSONObject(result);
                // Any success value other than "1" stores "false". A JSONException is printed and
                // leaves both the preference and the field unchanged.
                if (mJsonObject.getString("success").equalsIgnoreCase("1")) {
                    mUtility.writeSharedPreferencesString(Constant.USER_SUBSCRIPTION, "true");
                } else {
                    mUtility.writeSharedPreferencesString(Constant.USER_SUBSCRIPTION, "false");
                }
                // Reading the preference back keeps the field equal to what was just stored, so
                // the profile edit button sees the new state at once.
                isSubscribedUser = mUtility.getAppPrefString(Constant.USER_SUBSCRIPTION);
            } catch (JSONException e) {
                System.out.println("JSONException..." + e.toString());
            }
        }
    }

    /**
     * Entry point of the device check and subscription chain; onResume calls it only while a
     * connection is available.
     */
    public void checkUdid() {
        new CheckUdid().execute();

    }

    /**
     * Last read stage of the sync chain. Unlike the other stages, it reads only the current user's
     * row in the user table.
     */
    public class SyncApplicationUserData extends AsyncTask<String, String, String> {
        Map<String, String> mHashMap = new HashMap<>();

        @Override
        protected String doInBackground(String... strings) {
            mDataHolderApplicationUser = new DataHolder();
            // Selects rows of the user table whose user id equals mStringUSerID and whose sync
            // flag is '0'. The value is joined into the SQL text inside quotes.
            String sql = "select * from " + mDbHelper.mTableApplicationUser + " where " + mDbHelper.mFieldUserId + " ='" + mStringUSerID + "' AND " + mDbHelper.mFieldIsSync + " ='0'";
            System.out.println("Sync User SyncUSERData() Called... : " + sql);
            mDataHolderApplicationUser = mDbHelper.read(sql);
            // A null result adds nothing, so onPostExecute sees whatever the list held before and
            // ends the chain when it is empty.
            if (mDataHolderApplicationUser != null) {
                System.out.println("Sync User Found  : " + mDataHolderApplicationUser.get_Listholder().size());
                for (int i = 0; i < mDataHolderApplicationUser.get_Listholder().size(); i++) {
                    ModelApplicationUser modelApplicationUser = new ModelApplicationUser();
                    modelApplicationUser.setUserid(mDataHolderApplicationUser.get_Listholder().get(i).get(mDbHelper.mFieldUserId));
                    modelApplicationUser.setFirstName(mDataHolderApplicationUser.get_Listholder().get(i).get(mDbHelper.mFieldFirstName));
                    modelApplicationUser.setLastName(mDataHolderApplicationUser.get_Listholder().get(i).get(mDbHelper.mFieldLastName));
                    modelApplicationUser.setEmail(mDataHolderApplicationUser.get_Listholder().get(i).get(mDbHelper.mFieldEmail));
                    modelApplicationUser.setPhone_number(mDataHolderApplicationUser.get_Listholder().get(i).get(mDbHelper.mFieldContactNO));
                    modelApplicationUser.setAddress(mDataHolderApplicationUser.get_Listholder().get(i).get(mDbHelper.mFieldAddress));
                    modelApplicationUser.setGender(mDataHolderApplicationUser.get_Listholder().get(i).get(mDbHelper.mFieldGender));
                    modelApplicationUser.setDob(mDataHolderApplicationUser.get_Listholder().get(i).get(mDbHelper.mFieldDOB));
                    modelApplicationUser.setDegree(mDataHolderApplicationUser.get_Listholder().get(i).get(mDbHelper.mFieldDegree));
                    modelApplicationUser.setClinic_name(mDataHolderApplicationUser.get_Listholder().get(i).get(mDbHelper.mFieldClinicName));
                    modelApplicationUser.setClinic_day(mDataHolderApplicationUser.get_Listholder().get(i).get(mDbHelper.mFieldClinicDay));
                    modelApplicationUser.setClinic_start_time(mDataHolderApplicationUser.get_Listholder().get(i).get(mDbHelper.mFieldClinicStartTime));
                    modelApplicationUser.setClinic_end_time(mDataHolderApplicationUser.get_Listholder().get(i).get(mDbHelper.mFieldClinicEndTime));
                    modelApplicationUser.setDue_date(mDataHolderApplicationUser.get_Listholder().get(i).get(mDbHelper.mFieldDueDate));
                    modelApplicationUser.setServeruser_id(mDataHolderApplicationUser.get_Listholder().get(i).get(mDbHelper.mFieldServerUserID));
                    mArrayListUsers.add(modelApplicationUser);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // An unsynced profile goes on to UpdateUserDetails, which hides the progress indicator
            // itself. Otherwise the whole sync ends here, resetting the button text.
            if (mArrayListUsers != null && mArrayListUsers.size() > 0) {
                new UpdateUserDetails().execute();
            } else {
                mUtility.HideProgress();
                mTextViewSync.setText("Sync");
            }
        }
    }


    /**
     * Sends the first queued profile to the server as form pairs. Reaching its onPostExecute ends
     * the sync chain whether or not the update worked.
     */
    public class UpdateUserDetails extends AsyncTask<String, String, String> {

        List<NameValuePair> nameValuePairs = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread and reads only element 0, so at most one profile row is sent
            // per sync run. Any null field is sent as an empty string.
            nameValuePairs.add(new BasicNameValuePair(Constant.USER_ID, mArrayListUsers.get(0).getUserid()));
            // The IS_DEVICE_ANDROID key is always sent with the value "0".
            nameValuePairs.add(new BasicNameValuePair(Constant.IS_DEVICE_ANDROID, "0"));
            nameValuePairs.add(new BasicNameValuePair(Constant.DEVICE_ID, mUtility.getAppPrefString(Constant.DEVICE_ID)));
            if (mArrayListUsers.get(0).getFirstName() != null) {
                nameValuePairs.add(new BasicNameValuePair(Constant.FIRST_NAME, mArrayListUsers.get(0).getFirstName()));
            } else {
                nameValuePairs.add(new BasicNameValuePair(Constant.FIRST_NAME, ""));
            }
            if (mArrayListUsers.get(0).getLastName() != null) {
                nameValuePairs.add(new BasicNameValuePair(Constant.LAST_NAME, mArrayListUsers.get(0).getLastName()));
            } else {
                nameValuePairs.add(new BasicNameValuePair(Constant.LAST_NAME, ""));

            }
            if (mArrayListUsers.get(0).getEmail() != null) {
                nameValuePairs.add(new BasicNameValuePair(Constant.EMAIL, mArrayListUsers.get(0).getEmail()));
            } else {
                nameValuePairs.add(new BasicNameValuePair(Constant.EMAIL, ""));

            }
            if (mArrayListUsers.get(0).getPhone_number() != null) {
                nameValuePairs.add(new BasicNameValuePair(Constant.PHONE_NUMBER, mArrayListUsers.get(0).getPhone_number()));
            } else {

                nameValuePairs.add(new BasicNameValuePair(Constant.PHONE_NUMBER, ""));

            }
            if (mArrayListUsers.get(0).getAddress() != null) {
                nameValuePairs.add(new BasicNameValuePair(Constant.PATIRNT_ADDRESS, mArrayListUsers.get(0).getAddress()));
            } else {
                nameValuePairs.add(new BasicNameValuePair(Constant.PATIRNT_ADDRESS, ""));

            }
            if (mArrayListUsers.get(0).getGender() != null) {
                nameValuePairs.add(new BasicNameValuePair(Constant.PATIRNT_GENDER, mArrayListUsers.get(0).getGender()));
            } else {
                nameValuePairs.add(new BasicNameValuePair(Constant.PATIRNT_GENDER, ""));

            }
            if (mArrayListUsers.get(0).getDob() != null) {
                nameValuePairs.add(new BasicNameValuePair(Constant.PATIRNT_DOB, mArrayListUsers.get(0).getDob()));
            } else {
                nameValuePairs.add(new BasicNameValuePair(Constant.PATIRNT_DOB, ""));

            }
            if (mArrayListUsers.get(0).getDegree() != null) {
                nameValuePairs.add(new BasicNameValuePair(Constant.DEGREE, mArrayListUsers.get(0).getDegree()));
            } else {
                nameValuePairs.add(new BasicNameValuePair(Constant.DEGREE, ""));

            }
            if (mArrayListUsers.get(0).getClinic_name() != null) {
                nameValuePairs.add(new BasicNameValuePair(Constant.CLINICNAME, mArrayListUsers.get(0).getClinic_name()));
            } else {
                nameValuePairs.add(new BasicNameValuePair(Constant.CLINICNAME, ""));

            }
            if (mArrayListUsers.get(0).getClinic_start_time() != null) {
                nameValuePairs.add(new BasicNameValuePair(Constant.CLINICSTARTTIME, mArrayListUsers.get(0).getClinic_start_time()));
            } else {
                nameValuePairs.add(new BasicNameValuePair(Constant.CLINICSTARTTIME, ""));

            }
            if (mArrayListUsers.get(0).getClinic_end_time() != null) {
                nameValuePairs.add(new BasicNameValuePair(Constant.CLINICCLOSETIME, mArrayListUsers.get(0).getClinic_end_time()));
            } else {
                nameValuePairs.add(new BasicNameValuePair(Constant.CLINICCLOSETIME, ""));

            }
            // Adds one CLINICDAY pair per weekday whose lowercase name appears anywhere in the
            // stored text. The pairs always come out in Monday-to-Sunday order. Stored "Sunday,
            // Monday" gives two CLINICDAY pairs, Monday then Sunday. An empty or null value adds
            // no CLINICDAY pair at all.
            String days = mArrayListUsers.get(0).getClinic_day();
            if (days != null && !days.equals("")) {
                if (days.toLowerCase().contains("monday")) {
                    nameValuePairs.add(new BasicNameValuePair(Constant.CLINICDAY, "Monday"));
                }
                if (days.toLowerCase().contains("tuesday")) {
                    nameValuePairs.add(new BasicNameValuePair(Constant.CLINICDAY, "Tuesday"));
                }
                if (days.toLowerCase().contains("wednesday")) {
                    nameValuePairs.add(new BasicNameValuePair(Constant.CLINICDAY, "Wednesday"));
                }
                if (days.toLowerCase().contains("thursday")) {
                    nameValuePairs.add(new BasicNameValuePair(Constant.CLINICDAY, "Thursday"));
                }
                if (days.toLowerCase().contains("friday")) {
                    nameValuePairs.add(new BasicNameValuePair(Constant.CLINICDAY, "Friday"));
                }
                if (days.toLowerCase().contains("saturday")) {
                    nameValuePairs.add(new BasicNameValuePair(Constant.CLINICDAY, "Saturday"));
                }
                if (days.toLowerCase().contains("sunday")) {
                    nameValuePairs.add(new BasicNameValuePair(Constant.CLINICDAY, "Sunday"));
                }
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            // Runs on the background thread and passes the pairs built in onPreExecute.
            String response = mJsonParser.UpdateProfile(URLClass.UpdateUser_Profile, nameValuePairs);
            Log.e("response", response);
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The button text and progress indicator are reset before the reply is parsed, so the
            // sync shows as finished even when parsing fails.
            mTextViewSync.setText("Sync");
            mUtility.HideProgress();
            try {
                JSONObject mJsonObject = new JSONObject(result);
                System.out.println("result..." + result);
                // A success of "1" sets the sync flag to '1' for every user-table row with that
                // user id and drops the profile from the queue. Other values leave both the row
                // and the list unchanged.
                if (mJsonObject.getString("success").equalsIgnoreCase("1")) {
                    ContentValues mContentValues = new ContentValues();
                    mContentValues.put(mDbHelper.mFieldIsSync, "1");
                    String[] mArray = {mArrayListUsers.get(0).getUserid()};
                    mDbHelper.updateRecord(mDbHelper.mTableApplicationUser, mContentValues, mDbHelper.mFieldUserId + "=?", mArray);
                    mArrayListUsers.remove(0);
                }

            } catch (JSONException e) {
                System.out.println("JSONException..." + e.toString());
                // A reply that is not valid JSON empties the whole user queue.
                mArrayListUsers.clear();
            }
        }
    }

    /**
     * Sends the drug at index 0 of the queue, so the queue must not be empty when called. A server
     * id of "-1" marks a row never sent. A known server id with status "Inactive" becomes a
     * delete, a known id with any other status becomes an edit, and "-1" becomes an add. A row
     * with "-1" and "Inactive" therefore goes to the add branch.
     */
    public void addDrug() {
        isDeleteDrug = false;
        final Map<String, String> mHashMap = new HashMap<>();
        Call<VoAddDrug> addDrug;
        if (!mArrayListDrugLists.get(0).getServer_drug_id().equalsIgnoreCase("-1") && mArrayListDrugLists.get(0).getStatus().equalsIgnoreCase("Inactive")) {
            isDeleteDrug = true;
            mHashMap.put(Constant.DRUG_ID, mArrayListDrugLists.get(0).getServer_drug_id());
            addDrug = service.deleteDrug(mHashMap);
        } else {
            mHashMap.put(Constant.USER_ID, mArrayListDrugLists.get(0).getUser_id());
            mHashMap.put(Constant.DRUD_TITLE, mArrayListDrugLists.get(0).getDrug_title());
            mHashMap.put(Constant.DRUD_DESC, mArrayListDrugLists.get(0).getDrug_desc());
            // Edit and add carry user id, title and description. Only edit also carries the server
            // id, so the server can tell which record to change.
            if (!mArrayListDrugLists.get(0).getServer_drug_id().equalsIgnoreCase("-1")) {
                mHashMap.put(Constant.DRUG_ID, mArrayListDrugLists.get(0).getServer_drug_id());
                addDrug = service.editDrug(mHashMap);
            } else {
                addDrug = service.addDrug(mHashMap);
            }
        }
        System.out.println("Sync Drug addDrug() Called... : " + mHashMap.toString());
        // enqueue returns at once and the callback runs later. addDrug calling itself from the
        // callback therefore walks the queue one request at a time without deepening the stack.
        addDrug.enqueue(new retrofit2.Callback<VoAddDrug>() {
            @Override
            public void onResponse(Call<VoAddDrug> call, Response<VoAddDrug> response) {
                VoAddDrug mVoAddDrug = response.body();

                // A null body (for example a non-2xx reply) writes nothing locally. The row is
                // still dropped from the queue, and its sync flag stays '0' for the next run.
                if (mVoAddDrug != null) {
                    if (mVoAddDrug.getSuccess().equalsIgnoreCase("1")) {
                        // A delete removes the local row matching the drug id echoed in the reply.
                        // An add or edit sets the sync flag to '1' and stores the returned server
                        // id on the row with the queued local id.
                        if (isDeleteDrug) {
                            String[] mArray = {mVoAddDrug.getDrug_id()};
                            mDbHelper.onDelete(mDbHelper.mTableDrug, mDbHelper.mFieldDrugServerID + "=?", mArray);
                        } else {
                            ContentValues mContentValues = new ContentValues();
                            mContentValues.put(mDbHelper.mFieldIsSync, "1");
                            mContentValues.put(mDbHelper.mFieldDrugServerID, mVoAddDrug.getDrug_id());
                            String[] mArray = {mArrayListDrugLists.get(0).getId()};
                            mDbHelper.updateRecord(mDbHelper.mTableDrug, mContentValues, mDbHelper.mFieldId + "=?", mArray);
                        }
                        System.out.println("Sync Drug onResponse() Called... : Record Add/Update Success");
                    } else {
                        System.out.println("Sync Drug onResponse() Called... Unsuccess : " + mVoAddDrug.getMessage());
                    }
                }
                mArrayListDrugLists.remove(0);
                // Sends the next queued drug if any. Once the queue is empty, the profile stage
                // starts, the last stage of the chain.
                if (mArrayListDrugLists != null && mArrayListDrugLists.size() > 0) {
                    addDrug();
                } else {
                    new SyncApplicationUserData().execute();
                }
            }

            @Override
            public void onFailure(Call<VoAddDrug> call, Throwable t) {
                System.out.println("Sync Drug onFailure() Called... : Record Add/Update Unsuccess");
                t.printStackTrace();
                stopSync(mArrayListDrugLists);
            }
        });
    }

    // A send that fails ends the sync. Its rows stay unsynced, so the next sync reads them again.
    private void stopSync(List<?> pending) {
        // Emptying the queue matters because the next run's read stage appends to the same list;
        // leftovers would be sent again next to the freshly read rows.
        pending.clear();
        mTextViewSync.setText("Sync");
        mUtility.HideProgress();
    }

    public void removeAllFragmentFromBack() {
        // Passing null with POP_BACK_STACK_INCLUSIVE pops every entry. The pop is queued, not
        // immediate, and is carried out with the fragment manager's pending transactions.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public void removeNumberOfFragmnet(int number) {
        // Queues one popBackStack per count, so a count of 0 or less pops nothing. Each pop
        // removes one back-stack entry once the queue runs.
        for (int i = 0; i < number; i++) {
            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Replaces whatever fragment sits in the main container with mFragment. A null bundle leaves
     * the fragment's arguments as they were.
     */
    public void replashFragment(Fragment mFragment, boolean isBackState, Bundle mBundle) {
        FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (mBundle != null) {
            // Arguments are attached before the transaction is committed, which is how
            // FragmentMain receives its selectedPosition page.
            mFragment.setArguments(mBundle);
        }
        mFragmentTransaction.replace(R.id.activity_main_frame_container, mFragment);
        // With isBackState false the replace is not recorded, so back cannot return to the
        // previous fragment. With true, back restores it.
        if (isBackState) {
            mFragmentTransaction.addToBackStack(null);
        }
        // commit() schedules the transaction rather than running it at once, and the support
        // library throws IllegalStateException if it is called after the activity state has been
        // saved.
        mFragmentTransaction.commit();

    }

    /**
     * Every resume re-registers the receiver, runs the device check when online and starts a full
     * sync pass.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Dr32cApp.activityResumed();
        // Paired with the unregister in onPause, so the receiver is registered only while the
        // activity is in the foreground.
        registerReceiver(receiver, filter);
        if (mUtility.haveInternet()) {
            checkUdid();
        }

        // Called even when the device check was skipped, because startDataBaseSync checks the
        // connection itself.
        startDataBaseSync();
    }

    @Override
    protected void onPause() {
        // The receiver field is non-null after onCreate, so the unregister matches the register
        // done in onResume.
        super.onPause();
        Dr32cApp.activityPaused();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    // Sync chain: treatments, patients, appointments, notes, drugs, then the user profile
    public void startDataBaseSync() {
        // With no connection nothing happens: the button text and the queues are left as they are.
        if (mUtility.haveInternet()) {
            mTextViewSync.setText("Syncing..");

            // The chain starts with treatments. Each SyncX stage either sends its queue or starts
            // the next stage, so a single execute here walks every table.
            new SyncTreatmentData().execute();
        }
    }

    /**
     * Works like addDrug for the treatment at index 0, using the treatment server id and status
     * "Inactive" for deletes. Add and edit also send the price and time fields.
     */
    public void addTreatment() {
        isDeleteTreatment = false;
        final Map<String, String> mHashMap = new HashMap<>();
        Call<VoAddTreatment> addTreatment;
        if (!mArrayListTreatmentList.get(0).getServer_treatment_id().equalsIgnoreCase("-1") && mArrayListTreatmentList.get(0).getStatus().equalsIgnoreCase("Inactive")) {
            isDeleteTreatment = true;
            mHashMap.put(Constant.EDIT_TREATMENT_ID, mArrayListTreatmentList.get(0).getServer_treatment_id());
            addTreatment = service.deleteTreatment(mHashMap);
        } else {
            mHashMap.put(Constant.USER_ID, mArrayListTreatmentList.get(0).getUser_id());
            mHashMap.put(Constant.TREATMENT_TITLE, mArrayListTreatmentList.get(0).getTreatment_title());
            mHashMap.put(Constant.TREATMENT_DESC, mArrayListTreatmentList.get(0).getTreatment_desc());
            mHashMap.put(Constant.TREATMENT_PRICE, mArrayListTreatmentList.get(0).getTreatment_price());
            mHashMap.put(Constant.TREATMENT_TIME, mArrayListTreatmentList.get(0).getTreatment_time());
            if (!mArrayListTreatmentList.get(0).getServer_treatment_id().equalsIgnoreCase("-1")) {
                mHashMap.put(Constant.EDIT_TREATMENT_ID, mArrayListTreatmentList.get(0).getServer_treatment_id());
                addTreatment = service.editTreatment(mHashMap);
            } else {
                addTreatment = service.addTreatment(mHashMap);
            }
        }
        System.out.println("Sync Treatment addTreatment() Called... : " + mHashMap.toString());
        addTreatment.enqueue(new retrofit2.Callback<VoAddTreatment>() {
            @Override
            public void onResponse(Call<VoAddTreatment> call, Response<VoAddTreatment> response) {
                VoAddTreatment mVoAddTreatment = response.body();
                if (mVoAddTreatment != null) {
                    if (mVoAddTreatment.getSuccess().equalsIgnoreCase("1")) {
                        if (isDeleteTreatment) {
                            String[] mArray = {mVoAddTreatment.getTreatment_id()};
                            mDbHelper.onDelete(mDbHelper.mTableTreatment, mDbHelper.mFieldServerTreatmentId + "=?", mArray);
                        } else {
                            ContentValues mContentValues = new ContentValues();
                            mContentValues.put(mDbHelper.mFieldIsSync, "1");
                            mContentValues.put(mDbHelper.mFieldServerTreatmentId, mVoAddTreatment.getTreatment_id());
                            String[] mArray = {mArrayListTreatmentList.get(0).getId()};
                            mDbHelper.updateRecord(mDbHelper.mTableTreatment, mContentValues, mDbHelper.mFieldId + "=?", mArray);
                            // After a successful add or edit, appointment rows pointing at this
                            // local treatment receive the server treatment id. The helper looks at
                            // the first matching appointment only.
                            String treatmentServerID = CheckTreatmentIDExistInAppointment(mArrayListTreatmentList.get(0).getId());
                            System.out.println("treatmentServerID" + treatmentServerID);
                            if (treatmentServerID == null) {
                                treatmentServerID = "";
                            }
                            // The update runs when that first appointment's server id is null,
                            // empty or "-1". Example: local treatment 7 with an appointment whose
                            // server treatment id is "-1" gets the returned id written into every
                            // appointment row with treatment id 7. A first row already holding an
                            // id such as "12" blocks the update, and the "00" result for no
                            // appointments skips it.
                            if (treatmentServerID.equals("") || treatmentServerID.equals("-1")) {
                                System.out.println("update");
                                ContentValues mContentValuesTreatment = new ContentValues();
                                mContentValuesTreatment.put(mDbHelper.mFieldServerTreatmentId, mVoAddTreatment.getTreatment_id());
                                String[] mArrayTreatment = {mArrayListTreatmentList.get(0).getId()};
                                mDbHelper.updateRecord(mDbHelper.mTableClientAppointment, mContentValuesTreatment, mDbHelper.mFieldAppTreatmentID + "=?", mArrayTreatment);
                            }

                        }
                        System.out.println(" Sync Treatment onResponse() Called... : " + mVoAddTreatment.getMessage());
                    } else {
                        System.out.println(" Sync Treatment onResponse() Called... Unsuccess : " + mVoAddTreatment.getMessage());
                    }
                }
                // The head is dropped whatever the reply was. When the queue runs out, the patient
                // stage starts, so appointments read later already carry the treatment ids written
                // here.
                mArrayListTreatmentList.remove(0);
                if (mArrayListTreatmentList != null && mArrayListTreatmentList.size() > 0) {
                    addTreatment();
                } else {
                    new SyncPatientData().execute();
                }

            }

            @Override
            public void onFailure(Call<VoAddTreatment> call, Throwable t) {
                System.out.println(" Sync Treatment onFailure() Called... : Record Add/Update Unsuccess");
                t.printStackTrace();
                stopSync(mArrayListTreatmentList);
            }
        });
    }

    /**
     * Returns the server treatment id stored on the first appointment row whose treatment id
     * equals the given local id. It returns "00" when the read returns null or finds no rows, and
     * null when that column's value is absent from the row map.
     */
    public String CheckTreatmentIDExistInAppointment(String treatment_id) {
        String treatment_server_id = "00";
        DataHolder mDataHolder = new DataHolder();
        String sql = "select * from " +
                mDbHelper.mTableClientAppointment +
                " where " + mDbHelper.mFieldAppTreatmentID + "= '" + treatment_id + "'";
        mDataHolder = mDbHelper.read(sql);
        if (mDataHolder != null) {
            System.out.println(" FragmentAppoiList : " + sql + " : " + mDataHolder.get_Listholder().size());
            if (mDataHolder != null && mDataHolder.get_Listholder().size() != 0) {
                HashMap<String, String> map = mDataHolder.get_Listholder().get(0);
                treatment_server_id = map.get(mDbHelper.mFieldServerTreatmentId);
            }
        }
        return treatment_server_id;

    }

    /**
     * Works like addDrug for the patient at index 0, using the server client id and status
     * "Inactive" for deletes. Add and edit send the personal fields, with null optional fields
     * replaced by empty strings.
     */
    public void addPatient() {
        isDeletePatient = false;

        final Map<String, String> mHashMap = new HashMap<>();
        Call<VoAddPatient> addPatient;
        if (!mArrayListPatient.get(0).getServer_client_id().equalsIgnoreCase("-1") && mArrayListPatient.get(0).getStatus().equalsIgnoreCase("Inactive")) {
            isDeletePatient = true;
            mHashMap.put(Constant.PATIENT_ID, mArrayListPatient.get(0).getServer_client_id());
            addPatient = service.deletePatient(mHashMap);
        } else {
            mHashMap.put(Constant.USER_ID, mArrayListPatient.get(0).getUser_id());

            // First name, last name and mobile number are put in as read from the row, without the
            // null check the later fields get.
            mHashMap.put(Constant.PATIRNT_FIRSTNAME, mArrayListPatient.get(0).getFirst_name());
            mHashMap.put(Constant.PATIRNT_LASTNAME, mArrayListPatient.get(0).getLast_name());
            mHashMap.put(Constant.PATIRNT_MOBILENO, mArrayListPatient.get(0).getMob_no());
            if (mArrayListPatient.get(0).getGender() != null) {
                mHashMap.put(Constant.PATIRNT_GENDER, mArrayListPatient.get(0).getGender());
            } else {
                mHashMap.put(Constant.PATIRNT_GENDER, "");
            }
            if (mArrayListPatient.get(0).getAddress() != null) {
                mHashMap.put(Constant.PATIRNT_ADDRESS, mArrayListPatient.get(0).getAddress());
            } else {
                mHashMap.put(Constant.PATIRNT_ADDRESS, "");
            }
            if (mArrayListPatient.get(0).getDob() != null) {
                mHashMap.put(Constant.PATIRNT_DOB, mArrayListPatient.get(0).getDob());
            } else {
                mHashMap.put(Constant.PATIRNT_DOB, "");
            }
            if (mArrayListPatient.get(0).getEmail() != null) {
                mHashMap.put(Constant.PATIRNT_EMAIL, mArrayListPatient.get(0).getEmail());
            } else {
                mHashMap.put(Constant.PATIRNT_EMAIL, "");
            }
            if (mArrayListPatient.get(0).getDiseases() != null) {
                mHashMap.put(Constant.PATIRNT_DISEASES, mArrayListPatient.get(0).getDiseases());
            } else {
                mHashMap.put(Constant.PATIRNT_DISEASES, "");
            }
            if (mArrayListPatient.get(0).getPrescription() != null) {
                mHashMap.put(Constant.PATIRNT_PRESCRIPTION, mArrayListPatient.get(0).getPrescription());
            } else {
                mHashMap.put(Constant.PATIRNT_PRESCRIPTION, "");
            }
            if (!mArrayListPatient.get(0).getServer_client_id().equalsIgnoreCase("-1")) {
                mHashMap.put(Constant.PATIENT_ID, mArrayListPatient.get(0).getServer_client_id());
                addPatient = service.editPatient(mHashMap);
            } else {
                addPatient = service.addPatient(mHashMap);
            }
        }
        System.out.println(" Sync Patient addPatient() Called... : " + mHashMap.toString());
        addPatient.enqueue(new retrofit2.Callback<VoAddPatient>() {
            @Override
            public void onResponse(Call<VoAddPatient> call, Response<VoAddPatient> response) {
                VoAddPatient mVOAddPatient = response.body();
                if (mVOAddPatient != null) {
                    if (mVOAddPatient.getSuccess().equalsIgnoreCase("1")) {
                        if (isDeletePatient) {
                            String[] mArray = {mVOAddPatient.getPatient_id()};
                            mDbHelper.onDelete(mDbHelper.mTableClient, mDbHelper.mFieldServerClientID + "=?", mArray);

                        } else {
                            ContentValues mContentValues = new ContentValues();
                            mContentValues.put(mDbHelper.mFieldIsSync, "1");
                            // The web URL from the reply is stored only when it is non-empty, so
                            // an empty reply does not overwrite a value already on the row.
                            if (mVOAddPatient.getWeb_url() != null && !(mVOAddPatient.getWeb_url()).equals("")) {
                                mContentValues.put(mDbHelper.mFieldWebURL, mVOAddPatient.getWeb_url());
                            }
                            mContentValues.put(mDbHelper.mFieldServerClientID, mVOAddPatient.getPatient_id());
                            String[] mArray = {mArrayListPatient.get(0).getId()};
                            mDbHelper.updateRecord(mDbHelper.mTableClient, mContentValues, mDbHelper.mFieldId + "=?", mArray);
                            // The server patient id is copied into appointment rows and into note
                            // rows for this local patient. Each table follows the same rule as the
                            // treatment case: the first matching row decides, and only a null,
                            // empty or "-1" server id triggers the update of all matching rows.
                            String clientServerID = CheckPatientIDExistInAppointment(mArrayListPatient.get(0).getId());
                            System.out.println("clientServerID" + clientServerID);
                            if (clientServerID == null) {
                                clientServerID = "";
                            }
                            if (clientServerID.equals("") || clientServerID.equals("-1")) {
                                ContentValues mContentValuesClient = new ContentValues();
                                System.out.println("servertPatientID-" + mVOAddPatient.getPatient_id());
                                mContentValuesClient.put(mDbHelper.mFieldServerClientID, mVOAddPatient.getPatient_id());
                                String[] mArrayClient = {mArrayListPatient.get(0).getId()};
                                mDbHelper.updateRecord(mDbHelper.mTableClientAppointment, mContentValuesClient, mDbHelper.mFieldAppClientID + "=?", mArrayClient);
                            }
                            String clientServerIDNotes = CheckPatientIDExistInNotes(mArrayListPatient.get(0).getId());
                            System.out.println("clientServerIDNotes" + clientServerIDNotes);
                            if (clientServerIDNotes == null) {
                                clientServerIDNotes = "";
                            }
                            if (clientServerIDNotes.equals("") || clientServerIDNotes.equals("-1")) {
                                ContentValues mContentValuesClient = new ContentValues();
                                System.out.println("clientServerIDNotes-" + mVOAddPatient.getPatient_id());
                                mContentValuesClient.put(mDbHelper.mFieldServerClientID, mVOAddPatient.getPatient_id());
                                String[] mArrayClient = {mArrayListPatient.get(0).getId()};
                                mDbHelper.updateRecord(mDbHelper.mTablePatientNotes, mContentValuesClient, mDbHelper.mFieldAppClientID + "=?", mArrayClient);

                            }
                        }
                        System.out.println(" Sync Patient onResponse() Called... : " + mVOAddPatient.getMessage());
                    } else {
                        System.out.println(" Sync Patient onResponse() Called... Unsuccess : " + mVOAddPatient.getMessage());
                    }
                }
                // When the patient queue runs out, the appointment stage starts. Patients are sent
                // before appointments and notes, so those rows already hold the server patient id
                // when they are read.
                mArrayListPatient.remove(0);
                if (mArrayListPatient != null && mArrayListPatient.size() > 0) {
                    addPatient();
                } else {
                    new SyncAppointmentData().execute();
                }
            }

            @Override
            public void onFailure(Call<VoAddPatient> call, Throwable t) {
                System.out.println(" Sync Patient onFailure() Called... : Record Add/Update Unsuccess");
                t.printStackTrace();
                stopSync(mArrayListPatient);
            }
        });
    }

    /**
     * Same lookup as CheckTreatmentIDExistInAppointment, but it matches appointments by local
     * client id and returns their server client id. "00" means no row was found.
     */
    public String CheckPatientIDExistInAppointment(String client_id) {
        String client_server_id = "00";
        DataHolder mDataHolder = new DataHolder();
        String sql = "select * from " + mDbHelper.mTableClientAppointment + " where " + mDbHelper.mFieldAppClientID + "= '" + client_id + "'";
        mDataHolder = mDbHelper.read(sql);
        if (mDataHolder != null) {
            System.out.println(" CheckPatientIDExistInAppointment : " + sql + " : " + mDataHolder.get_Listholder().size());
            if (mDataHolder != null && mDataHolder.get_Listholder().size() != 0) {
                HashMap<String, String> map = mDataHolder.get_Listholder().get(0);
                client_server_id = map.get(mDbHelper.mFieldServerClientID);

            }
        }
        return client_server_id;

    }

    /**
     * Same lookup against the patient-notes table: it returns the first matching note's server
     * client id, or "00" when there is none.
     */
    public String CheckPatientIDExistInNotes(String client_id) {
        String client_server_id = "00";
        DataHolder mDataHolder = new DataHolder();
        String sql = "select * from " + mDbHelper.mTablePatientNotes + " where " + mDbHelper.mFieldAppClientID + "= '" + client_id + "'";
        mDataHolder = mDbHelper.read(sql);
        if (mDataHolder != null) {
            System.out.println(" CheckPatientIDExistInNotes : " + sql + " : " + mDataHolder.get_Listholder().size());
            if (mDataHolder != null && mDataHolder.get_Listholder().size() != 0) {
                HashMap<String, String> map = mDataHolder.get_Listholder().get(0);
                client_server_id = map.get(mDbHelper.mFieldServerClientID);

            }
        }
        return client_server_id;

    }

    /**
     * Sends the appointment at index 0. Unlike the other tables, a delete is chosen by status "D"
     * together with a known server appointment id. A row with server id "-1" and status "D" is
     * sent as a new appointment that carries status "D".
     */
    public void addAppointment() {
        isDeleteAppointment = false;

        final Map<String, String> mHashMap = new HashMap<>();
        Call<VoAddAppointment> addAppointment;
        if (!mArrayListAppointment.get(0).getServer_appointment_id().equalsIgnoreCase("-1") && mArrayListAppointment.get(0).getAppointment_status().equalsIgnoreCase("D")) {
            isDeleteAppointment = true;
            mHashMap.put(Constant.APPOINTMENT_ID, mArrayListAppointment.get(0).getServer_appointment_id());
            addAppointment = service.deleteAppointment(mHashMap);
        } else {
            mHashMap.put(Constant.USER_ID, mArrayListAppointment.get(0).getUserid());
            // Patient and treatment are sent by their server ids copied onto the appointment row
            // by addPatient and addTreatment. Before those copies happen, the row still holds
            // whatever value it had, for example "-1".
            mHashMap.put(Constant.APPOINTMENT_CLIENTID, mArrayListAppointment.get(0).getServer_patient_id());
            mHashMap.put(Constant.APP_TREATMENT_ID, mArrayListAppointment.get(0).getServer_treatment_id());
            mHashMap.put(Constant.APPOINTMENT_STATUS, mArrayListAppointment.get(0).getAppointment_status());
            mHashMap.put("amount", mArrayListAppointment.get(0).getAppointment_amount());
            try {
                // The stored timestamp is split into the date and time fields. If it does not
                // match yyyy-MM-dd HH:mm:ss, the error is printed and the request goes out without
                // either field.
                Date mDate = mSimpleDateFormatFull.parse(mArrayListAppointment.get(0).getAppointment_date());
                mHashMap.put(Constant.APPOINTMENT_DATE, mSimpleDateFormatDate.format(mDate));
                mHashMap.put(Constant.APPOINTMENT_TIME, mSimpleDateFormaTime.format(mDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (!mArrayListAppointment.get(0).getServer_appointment_id().equalsIgnoreCase("-1")) {
                mHashMap.put(Constant.APPOINTMENT_ID, mArrayListAppointment.get(0).getServer_appointment_id());
                addAppointment = service.editAppointment(mHashMap);
            } else {
                addAppointment = service.addAppointment(mHashMap);
            }
        }
        System.out.println("Sync Appointment addAppointment() Called... : " + mHashMap.toString());
        addAppointment.enqueue(new retrofit2.Callback<VoAddAppointment>() {
            @Override
            public void onResponse(Call<VoAddAppointment> call, Response<VoAddAppointment> response) {
                VoAddAppointment mVoAddAppointment = response.body();
                if (mVoAddAppointment != null) {
                    if (mVoAddAppointment.getSuccess().equalsIgnoreCase("1")) {
                        if (isDeleteAppointment) {
                            String[] mArray = {mVoAddAppointment.getAppointment_id()};
                            mDbHelper.onDelete(mDbHelper.mTableClientAppointment, mDbHelper.mFieldServerAppointmnentID + "=?", mArray);
                        } else {
                            ContentValues mContentValues = new ContentValues();
                            mContentValues.put(mDbHelper.mFieldIsSync, "1");
                            mContentValues.put(mDbHelper.mFieldServerAppointmnentID, mVoAddAppointment.getAppointment_id());

                            // The local row is found through getAppointent_id, which
                            // SyncAppointmentData fills from the row id column.
                            String[] mArray = {mArrayListAppointment.get(0).getAppointent_id()};
                            mDbHelper.updateRecord(mDbHelper.mTableClientAppointment, mContentValues, mDbHelper.mFieldId + "=?", mArray);
                        }
                        System.out.println("Sync Appointment onResponse() Called... : " + mVoAddAppointment.getMessage());
                    } else {
                        System.out.println("Sync Appointment onResponse() Called... Unsuccess : " + mVoAddAppointment.getMessage());
                    }
                }
                // When the appointment queue runs out, the notes stage starts.
                mArrayListAppointment.remove(0);
                if (mArrayListAppointment != null && mArrayListAppointment.size() > 0) {
                    addAppointment();
                } else {
                    new SyncNotesData().execute();
                }
            }

            @Override
            public void onFailure(Call<VoAddAppointment> call, Throwable t) {
                System.out.println(" Sync Appointment onFailure() Called... : Record Add/Update Unsuccess");
                t.printStackTrace();
                stopSync(mArrayListAppointment);
            }
        });
    }

    /**
     * Sends the note at index 0. A known server notes id with status "Inactive" becomes a delete.
     * Otherwise an edit sends the text under PATIENT_NOTES_UPDATE with the server id, and an add
     * sends it under PATIENT_NOTES.
     */
    public void addNotes() {
        isDeleteNotes = false;
        final Map<String, String> mHashMap = new HashMap<>();
        Call<VoAddNotes> addNotes;
        if (!mArrayListNotes.get(0).getServer_notes_id().equalsIgnoreCase("-1") && mArrayListNotes.get(0).getPatient_notes_status().equalsIgnoreCase("Inactive")) {
            isDeleteNotes = true;
            mHashMap.put(Constant.PATIENT_NOTES_ID, mArrayListNotes.get(0).getServer_notes_id());
            addNotes = service.deleteNotes(mHashMap);
        } else {
            mHashMap.put(Constant.USER_ID, mArrayListNotes.get(0).getUserId());
            mHashMap.put(Constant.APPOINTMENT_CLIENTID, mArrayListNotes.get(0).getServer_client_id());
            mHashMap.put(Constant.PATIENT_ZAW_ID, mArrayListNotes.get(0).getZawNo());
            // The stored colour must parse as a decimal int, otherwise parseInt throws
            // NumberFormatException out of addNotes. The mask keeps the low 24 bits and formats
            // them as six uppercase hex digits: "-65536" (0xFFFF0000) becomes "#FF0000", and "255"
            // becomes "#0000FF".
            mHashMap.put(Constant.PATIENT_NOTES_COLOR, String.format("#%06X",
                    0xFFFFFF & Integer.parseInt(mArrayListNotes.get(0).getPatinetNotesColor())));
            // Both the date key and the time key receive the same stored note date string.
            mHashMap.put(Constant.PATIENT_NOTES_DATE, mArrayListNotes.get(0).getPatientDate());
            mHashMap.put(Constant.PATIENT_NOTES_TIME, mArrayListNotes.get(0).getPatientDate());
            if (!mArrayListNotes.get(0).getServer_notes_id().equalsIgnoreCase("-1")) {
                mHashMap.put(Constant.PATIENT_NOTES_ID, mArrayListNotes.get(0).getServer_notes_id());
                mHashMap.put(Constant.PATIENT_NOTES_UPDATE, mArrayListNotes.get(0).getPatientNotes());
                addNotes = service.editNotes(mHashMap);
            } else {
                mHashMap.put(Constant.PATIENT_NOTES, mArrayListNotes.get(0).getPatientNotes());
                addNotes = service.addNotes(mHashMap);
            }
        }
        System.out.println("Sync Notes addNotes() Called... : " + mHashMap.toString());
        addNotes.enqueue(new retrofit2.Callback<VoAddNotes>() {
            @Override
            public void onResponse(Call<VoAddNotes> call, Response<VoAddNotes> response) {
                VoAddNotes mVoAddNotes = response.body();
                if (mVoAddNotes != null) {
                    if (mVoAddNotes.getSuccess().equalsIgnoreCase("1")) {
                        if (isDeleteNotes) {
                            String[] mArray = {mVoAddNotes.getPatientnotes_id()};
                            mDbHelper.onDelete(mDbHelper.mTablePatientNotes, mDbHelper.mFieldServerNotesId + "=?", mArray);
                        } else {
                            ContentValues mContentValues = new ContentValues();
                            mContentValues.put(mDbHelper.mFieldIsSync, "1");
                            mContentValues.put(mDbHelper.mFieldServerNotesId, mVoAddNotes.getPatientnotes_id());

                            // getDbNotesID holds the note's row id, set from the id column in
                            // SyncNotesData, so the update targets the row that was read.
                            String[] mArray = {mArrayListNotes.get(0).getDbNotesID()};
                            mDbHelper.updateRecord(mDbHelper.mTablePatientNotes, mContentValues, mDbHelper.mFieldId + "=?", mArray);
                        }
                        System.out.println("Sync Notes onResponse() Called... : " + mVoAddNotes.getMessage());
                    } else {
                        System.out.println("Sync Notes onResponse() Called... Unsuccess : " + mVoAddNotes.getMessage());
                    }
                }
                // When the notes queue runs out, the drug stage starts.
                mArrayListNotes.remove(0);
                if (mArrayListNotes != null && mArrayListNotes.size() > 0) {
                    addNotes();
                } else {
                    new SyncDrugData().execute();
                }
            }

            @Override
            public void onFailure(Call<VoAddNotes> call, Throwable t) {
                System.out.println(" Sync Patient onFailure() Called... : Record Add/Update Unsuccess");
                t.printStackTrace();
                stopSync(mArrayListNotes);
            }
        });
    }


    /**
     * First stage of the sync chain and the only one that shows the progress indicator. The
     * indicator is hidden at the profile stage or by stopSync.
     */
    public class SyncTreatmentData extends AsyncTask<String, String, String> {
        Map<String, String> mHashMap = new HashMap<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mUtility.ShowProgress();
        }

        @Override
        protected String doInBackground(String... strings) {
            mDataHolderTreatment = new DataHolder();
            // Reads every treatment row with sync flag '0', with no filter on user id.
            String sql = "select * from " + mDbHelper.mTableTreatment + " where " + mDbHelper.mFieldIsSync + " ='0'";
            System.out.println("Sync Treatment SyncTreatmentData() Called... : " + sql);
            mDataHolderTreatment = mDbHelper.read(sql);
            if (mDataHolderTreatment != null) {
                System.out.println("Sync Treatment Found  : " + mDataHolderTreatment.get_Listholder().size());
                // Maps each row into a TreatmentList, keeping the local id and the server id. The
                // add methods use both: the local id to update the row and the server id to choose
                // add, edit or delete.
                for (int i = 0; i < mDataHolderTreatment.get_Listholder().size(); i++) {
                    TreatmentList mTreatmentList = new TreatmentList();
                    mTreatmentList.setId(mDataHolderTreatment.get_Listholder().get(i).get(mDbHelper.mFieldId));
                    mTreatmentList.setTreatment_title(mDataHolderTreatment.get_Listholder().get(i).get(mDbHelper.mFieldTreatmentTitle));
                    mTreatmentList.setTreatment_desc(mDataHolderTreatment.get_Listholder().get(i).get(mDbHelper.mFieldTreatmentDesc));
                    mTreatmentList.setTreatment_time(mDataHolderTreatment.get_Listholder().get(i).get(mDbHelper.mFieldTreatmentTime));
                    mTreatmentList.setTreatment_price(mDataHolderTreatment.get_Listholder().get(i).get(mDbHelper.mFieldTreatmentPrice));
                    mTreatmentList.setStatus(mDataHolderTreatment.get_Listholder().get(i).get(mDbHelper.mFieldStatus));
                    mTreatmentList.setUser_id(mDataHolderTreatment.get_Listholder().get(i).get(mDbHelper.mFieldUserId));
                    mTreatmentList.setServer_treatment_id(mDataHolderTreatment.get_Listholder().get(i).get(mDbHelper.mFieldServerTreatmentId));
                    mArrayListTreatmentList.add(mTreatmentList);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Runs on the main thread after the read. Sending starts only when rows were found;
            // otherwise the chain moves straight on to patients.
            if (mArrayListTreatmentList != null && mArrayListTreatmentList.size() > 0) {
                addTreatment();
            } else {
                new SyncPatientData().execute();
            }
        }
    }

    /**
     * Second stage: reads every unsynced patient row into mArrayListPatient, then starts
     * addPatient or, when there are none, the appointment stage.
     */
    public class SyncPatientData extends AsyncTask<String, String, String> {
        Map<String, String> mHashMap = new HashMap<>();

        @Override
        protected String doInBackground(String... strings) {
            mDataHolderPatient = new DataHolder();
            String sql = "select * from " + mDbHelper.mTableClient + " where " + mDbHelper.mFieldIsSync + " ='0'";
            System.out.println("Sync Patinet SyncPatientData() Called... : " + sql);
            mDataHolderPatient = mDbHelper.read(sql);
            if (mDataHolderPatient != null) {
                System.out.println(" Sync Treatment Found  : " + mDataHolderPatient.get_Listholder().size());
                for (int i = 0; i < mDataHolderPatient.get_Listholder().size(); i++) {
                    ModelPatient mModelPatient = new ModelPatient();
                    mModelPatient.setId(mDataHolderPatient.get_Listholder().get(i).get(mDbHelper.mFieldId));
                    mModelPatient.setUser_id(mDataHolderPatient.get_Listholder().get(i).get(mDbHelper.mFieldUserId));
                    mModelPatient.setFirst_name(mDataHolderPatient.get_Listholder().get(i).get(mDbHelper.mFieldFirstName));
                    mModelPatient.setLast_name(mDataHolderPatient.get_Listholder().get(i).get(mDbHelper.mFieldLastName));
                    mModelPatient.setMob_no(mDataHolderPatient.get_Listholder().get(i).get(mDbHelper.mFieldMobNo));
                    mModelPatient.setEmail(mDataHolderPatient.get_Listholder().get(i).get(mDbHelper.mFieldEmail));
                    mModelPatient.setAddress(mDataHolderPatient.get_Listholder().get(i).get(mDbHelper.mFieldAddress));
                    mModelPatient.setDob(mDataHolderPatient.get_Listholder().get(i).get(mDbHelper.mFieldDOB));
                    mModelPatient.setStatus(mDataHolderPatient.get_Listholder().get(i).get(mDbHelper.mFieldStatus));
                    mModelPatient.setDiseases(mDataHolderPatient.get_Listholder().get(i).get(mDbHelper.mFieldDiseases));
                    mModelPatient.setPrescription(mDataHolderPatient.get_Listholder().get(i).get(mDbHelper.mFieldPrescription));
                    mModelPatient.setGender(mDataHolderPatient.get_Listholder().get(i).get(mDbHelper.mFieldGender));
                    mModelPatient.setServer_client_id(mDataHolderPatient.get_Listholder().get(i).get(mDbHelper.mFieldServerClientID));
                    mArrayListPatient.add(mModelPatient);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (mArrayListPatient != null && mArrayListPatient.size() > 0) {
                addPatient();
            } else {
                new SyncAppointmentData().execute();
            }
        }
    }

    /**
     * Third stage: reads unsynced appointment rows, including the server patient and treatment ids
     * written on them by the two earlier stages.
     */
    public class SyncAppointmentData extends AsyncTask<String, String, String> {
        Map<String, String> mHashMap = new HashMap<>();

        @Override
        protected String doInBackground(String... strings) {
            mDataHolderAppointment = new DataHolder();
            // This query compares the sync flag with 0 without quotes, while the other stages use
            // '0'.
            String sql = "select * from " + mDbHelper.mTableClientAppointment + " where " + mDbHelper.mFieldIsSync + " =0";
            System.out.println("Sync Appointment SyncAppointmentData() Called... : " + sql);
            mDataHolderAppointment = mDbHelper.read(sql);
            if (mDataHolderAppointment != null) {
                System.out.println("Sync Appointment Found  : " + mDataHolderAppointment.get_Listholder().size());
                for (int i = 0; i < mDataHolderAppointment.get_Listholder().size(); i++) {
                    ModelAppointment mModelAppointment = new ModelAppointment();
                    mModelAppointment.setUserid(mDataHolderAppointment.get_Listholder().get(i).get(mDbHelper.mFieldAppUserID));
                    mModelAppointment.setAppointent_id(mDataHolderAppointment.get_Listholder().get(i).get(mDbHelper.mFieldId));
                    mModelAppointment.setServer_appointment_id(mDataHolderAppointment.get_Listholder().get(i).get(mDbHelper.mFieldServerAppointmnentID));
                    mModelAppointment.setPatient_id(mDataHolderAppointment.get_Listholder().get(i).get(mDbHelper.mFieldAppClientID));
                    mModelAppointment.setServer_patient_id(mDataHolderAppointment.get_Listholder().get(i).get(mDbHelper.mFieldServerClientID));
                    mModelAppointment.setTreatment_id(mDataHolderAppointment.get_Listholder().get(i).get(mDbHelper.mFieldAppTreatmentID));
                    mModelAppointment.setServer_treatment_id(mDataHolderAppointment.get_Listholder().get(i).get(mDbHelper.mFieldServerTreatmentId));
                    mModelAppointment.setAppointment_date(mDataHolderAppointment.get_Listholder().get(i).get(mDbHelper.mFieldAppAppoinmentDate));
                    mModelAppointment.setAppointment_status(mDataHolderAppointment.get_Listholder().get(i).get(mDbHelper.mFieldAppAppoinmentStatus));
                    mModelAppointment.setAppointment_amount(mDataHolderAppointment.get_Listholder().get(i).get(mDbHelper.mFieldAmount));
                    mArrayListAppointment.add(mModelAppointment);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (mArrayListAppointment != null && mArrayListAppointment.size() > 0) {
                addAppointment();
            } else {
                new SyncNotesData().execute();
            }
        }
    }

    /**
     * Fourth stage: reads unsynced notes, including the server client id that addPatient may have
     * just written on them.
     */
    public class SyncNotesData extends AsyncTask<String, String, String> {
        Map<String, String> mHashMap = new HashMap<>();

        @Override
        protected String doInBackground(String... strings) {
            mDataHolderNotes = new DataHolder();
            String sql = "select * from " + mDbHelper.mTablePatientNotes + " where " + mDbHelper.mFieldIsSync + " ='0'";
            System.out.println("Sync Notes SyncNotesData() Called... : " + sql);
            mDataHolderNotes = mDbHelper.read(sql);
            if (mDataHolderNotes != null) {
                System.out.println("Sync Notes Found  : " + mDataHolderNotes.get_Listholder().size());
                for (int i = 0; i < mDataHolderNotes.get_Listholder().size(); i++) {
                    ModelZaw modelZaw = new ModelZaw();
                    // The row id is stored twice, as PatinetNotesID and as DbNotesID. addNotes
                    // uses the second for its local update.
                    modelZaw.setPatinetNotesID(mDataHolderNotes.get_Listholder().get(i).get(mDbHelper.mFieldId));
                    modelZaw.setUserId(mDataHolderNotes.get_Listholder().get(i).get(mDbHelper.mFieldUserId));
                    modelZaw.setClientID(mDataHolderNotes.get_Listholder().get(i).get(mDbHelper.mFieldAppClientID));
                    modelZaw.setZawNo(mDataHolderNotes.get_Listholder().get(i).get(mDbHelper.mFieldZawID));
                    modelZaw.setPatientNotes(mDataHolderNotes.get_Listholder().get(i).get(mDbHelper.mFieldNotes));
                    modelZaw.setPatientDate(mDataHolderNotes.get_Listholder().get(i).get(mDbHelper.mFieldNotesDate));
                    modelZaw.setPatinetNotesColor(mDataHolderNotes.get_Listholder().get(i).get(mDbHelper.mFieldNotesColor));
                    modelZaw.setDbNotesID(mDataHolderNotes.get_Listholder().get(i).get(mDbHelper.mFieldId));
                    modelZaw.setPatient_notes_status(mDataHolderNotes.get_Listholder().get(i).get(mDbHelper.mFieldNotesStatus));
                    modelZaw.setServer_notes_id(mDataHolderNotes.get_Listholder().get(i).get(mDbHelper.mFieldServerNotesId));
                    modelZaw.setServer_client_id(mDataHolderNotes.get_Listholder().get(i).get(mDbHelper.mFieldServerClientID));
                    mArrayListNotes.add(modelZaw);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (mArrayListNotes != null && mArrayListNotes.size() > 0) {
                addNotes();
            } else {
                new SyncDrugData().execute();
            }
        }
    }

    /**
     * Fifth stage: reads unsynced drug rows. When there are none, it goes straight on to the
     * profile stage.
     */
    public class SyncDrugData extends AsyncTask<String, String, String> {
        Map<String, String> mHashMap = new HashMap<>();

        @Override
        protected String doInBackground(String... strings) {
            mDataHolderDrug = new DataHolder();
            String sql = "select * from " + mDbHelper.mTableDrug + " where " + mDbHelper.mFieldIsSync + " ='0'";
            System.out.println("Sync Drug SyncDrugData() Called... : " + sql);
            mDataHolderDrug = mDbHelper.read(sql);
            if (mDataHolderDrug != null) {
                System.out.println("Sync Drug Found  : " + mDataHolderDrug.get_Listholder().size());
                for (int i = 0; i < mDataHolderDrug.get_Listholder().size(); i++) {
                    DrugList mDrugList = new DrugList();
                    mDrugList.setId(mDataHolderDrug.get_Listholder().get(i).get(mDbHelper.mFieldId));
                    mDrugList.setUser_id(mDataHolderDrug.get_Listholder().get(i).get(mDbHelper.mFieldUserId));
                    mDrugList.setDrug_title(mDataHolderDrug.get_Listholder().get(i).get(mDbHelper.mFieldDrugTitle));
                    mDrugList.setDrug_desc(mDataHolderDrug.get_Listholder().get(i).get(mDbHelper.mFieldDrugDesc));
                    mDrugList.setStatus(mDataHolderDrug.get_Listholder().get(i).get(mDbHelper.mFieldStatus));
                    mDrugList.setServer_drug_id(mDataHolderDrug.get_Listholder().get(i).get(mDbHelper.mFieldDrugServerID));
                    mArrayListDrugLists.add(mDrugList);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (mArrayListDrugLists != null && mArrayListDrugLists.size() > 0) {
                addDrug();
            } else {
                new SyncApplicationUserData().execute();
            }
        }
    }

    /**
     * With fragments on the back stack, back pops one. At the root it either shows the main list
     * or runs the double-press exit, so a pressed back key never skips straight out of a non-list
     * screen.
     */
    @Override
    public void onBackPressed() {


        int count = getSupportFragmentManager().getBackStackEntryCount();
        System.out.println("count" + count);

        if (count > 0) {
            Log.e("coun", "11111");
            Fragment mFragment = getSupportFragmentManager().findFragmentById(R.id.activity_main_frame_container);

            Log.e("mFragment", mFragment.toString());
            // Popping from an appointment or edit-appointment screen hides the delete and sync
            // views and restores the appointment list title before the pop.
            if (mFragment instanceof FragmentAppointment || mFragment instanceof FragmentEditAppointment) {
                mImageViewDelete.setVisibility(View.GONE);
                mTextViewSync.setVisibility(View.GONE);
                mTextViewTitle.setText(getString(R.string.title_appointment_list));
            } else if (mFragment instanceof FragmentAddPatient || mFragment instanceof FragmentAddTreatment || mFragment instanceof FragmentAddDrugs) {
            }
            getSupportFragmentManager().popBackStack();
        } else {
            Log.e("coun", "22222");
            Fragment mFragment = getSupportFragmentManager().findFragmentById(R.id.activity_main_frame_container);
            // At the root of the main list, a second back within 3000 ms of the first exports the
            // database and then finishes the activity.
            if (mFragment instanceof FragmentMain) {
                if (exit) {
                    exportDB();
                    finish();
                } else {
                    Toast.makeText(this, "Press back again to exit", Toast.LENGTH_LONG).show();
                    exit = true;
                    // The Handler is created on the main thread, so the reset runs there and
                    // clears the flag 3000 ms after the first press.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            exit = false;
                        }
                    }, 3000);
                }
            } else {
                // Any other root fragment is replaced with the appointment list, page 0 with icon
                // 1, instead of closing the activity.
                FragmentMain mFragmentMain = new FragmentMain();
                Bundle mBundle = new Bundle();
                mBundle.putInt("selectedPosition", 0);
                replashFragment(mFragmentMain, false, mBundle);
                removeAllFragmentFromBack();
                mTextViewTitle.setText(getString(R.string.title_appointment_list));
                Utility.setBottomImages(MainActivity.this, 1);

            }
        }
    }

}
