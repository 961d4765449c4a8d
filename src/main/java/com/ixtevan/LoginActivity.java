/*
 * Runs the sign-in screen: it checks the email or phone and the password, logs in against the
 * server, then fills the local database before it opens MainActivity. The calls run as a fixed
 * chain of AsyncTasks. UserLogin replaces the local user row and writes the profile to
 * preferences. getFAQData then inserts or updates FAQ rows, and GetTreatmentList does the same for
 * treatments, keyed by USER_ID and closing this screen. A single progress indicator spans the
 * whole chain, and each step checks for internet before it starts the next. A separate dialog
 * sends a forgot-password request, and the password field has a tap-to-reveal icon.
 */
package com.ixtevan;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtevan.db.DBHelper;
import com.ixtevan.db.DataHolder;
import com.ixtevan.services.JSONParser;
import com.ixtevan.utils.Constant;
import com.ixtevan.utils.URLClass;
import com.ixtevan.utils.Utility;
import com.google.firebase.iid.FirebaseInstanceId;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are shared between the UI thread and the tasks: click handlers fill the email, password
 * and forgot-password strings just before the matching task is started, and the tasks read them
 * from doInBackground.
 */
public class LoginActivity extends Activity {

    /**
     * Last step of the login chain, started only by getFAQData. It pulls the user's treatments,
     * upserts them locally, and then leaves for MainActivity.
     */
    public class GetTreatmentList extends AsyncTask<String, String, String> {
        /**
         * Holds the id read in the background so that onPostExecute can stamp the same value on
         * every treatment row.
         */
        String mStrUSerID = "";

        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * USER_ID must already be in preferences. UserLogin writes it before getFAQData, and so
         * before this task, is started.
         */
        protected String doInBackground(String... strings) {
            mStrUSerID = mUtility.getAppPrefString(Constant.USER_ID);
            return mParser.TreatmentList(URLClass.Treatment_List, mStrUSerID);
        }

        /**
         * A response with success other than "1" shows the server's message and stays on this
         * screen. An empty treatment_list skips the loop but still goes on to MainActivity.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            JSONObject mJsonObject;
            try {
                mJsonObject = new JSONObject(result);
                System.out.println("result treatment..." + result);
                if (mJsonObject.getString("success").equalsIgnoreCase("1")) {

                    JSONArray mJsonArrayTreatmentList = mJsonObject.getJSONArray("treatment_list");
                    if (mJsonArrayTreatmentList.length() > 0) {
                        for (int i = 0; i < mJsonArrayTreatmentList.length(); i++) {
                            JSONObject mJsonObjectTreatment = mJsonArrayTreatmentList.getJSONObject(i);

                            // Getting the Current Date and Time
                            Date currentLocalTime = Calendar.getInstance().getTime();

                            // Only mFieldId is left out, so the same values serve for both an
                            // insert and an update of the row found by its server id.
                            ContentValues mContentValues = new ContentValues();
                            mContentValues.put(mDbHelper.mFieldUserId, mStrUSerID);
                            mContentValues.put(mDbHelper.mFieldTreatmentTitle, mJsonObjectTreatment.getString("treatment_title"));
                            mContentValues.put(mDbHelper.mFieldTreatmentDesc, mJsonObjectTreatment.getString("treatment_desc"));
                            mContentValues.put(mDbHelper.mFieldTreatmentPrice, mJsonObjectTreatment.getString("treatment_price"));
                            mContentValues.put(mDbHelper.mFieldTreatmentTime, mJsonObjectTreatment.getString("treatment_time"));
                            // Treatments from the server are always stored as non-default, with
                            // "N".
                            mContentValues.put(mDbHelper.mFieldTratmentDefault, "N");
                            mContentValues.put(mDbHelper.mFieldStatus, mJsonObjectTreatment.getString("status"));
                            // Created and updated times both get the current time, in the pattern
                            // yyyy-MM-dd HH:mm:ss. On an update this also replaces the stored
                            // created time.
                            mContentValues.put(mDbHelper.mFieldCreatedAt, mTimeFormateFull.format(currentLocalTime));
                            mContentValues.put(mDbHelper.mFieldUpdatedAt, mTimeFormateFull.format(currentLocalTime));
                            mContentValues.put(mDbHelper.mFieldIsSync, "1");
                            mContentValues.put(mDbHelper.mFieldServerTreatmentId, mJsonObjectTreatment.getString("id"));


                            // Upsert keyed on the server id. If server id "7" already sits in
                            // local row 3, existingId is "3" and row 3 is updated. If it is not
                            // found, "-1" comes back and a new row is inserted.
                            String existingId = CheckTreatmentExistInDB(mJsonObjectTreatment.getString("id"));
                            if (existingId.equalsIgnoreCase("-1")) {
                                if (mDbHelper.insertRecord(mDbHelper.mTableTreatment, mContentValues) != -1) {
                                    System.out.println("Succeess");
                                } else {
                                    System.out.println("Failed Adding In Local DB");
                                }
                            } else {
                                // Matches on the local primary key, not the server id, so only the
                                // row found by the lookup is changed.
                                String[] mArray = {existingId};
                                mDbHelper.updateRecord(mDbHelper.mTableTreatment, mContentValues, mDbHelper.mFieldId + "=?", mArray);
                            }
                        }
                    }

                    // The progress shown by UserLogin's onPreExecute is hidden here, at the end of
                    // the chain.
                    mUtility.HideProgress();
                    // success
                    Intent mIntent = new Intent(LoginActivity.this, MainActivity.class);
                    // Tells MainActivity that it was opened from a normal sign-in.
                    mIntent.putExtra("isFromNotification", false);
                    startActivity(mIntent);
                    // Finishing removes the login screen from the back stack, so Back from
                    // MainActivity does not return here.
                    finish();

                } else {
                    // Every exit from this method hides the progress, so the spinner started by
                    // UserLogin is not left on screen.
                    mUtility.HideProgress();
                    mUtility.errorDialog(mJsonObject.getString("message"));
                }

            } catch (JSONException e) {
                mUtility.HideProgress();
                System.out.println("JSONException..." + e.toString());
            }
        }
    }

    /**
     * Middle step of the login chain, started only after UserLogin has stored the user. It has no
     * onPreExecute progress of its own and relies on the one still showing.
     */
    public class getFAQData extends AsyncTask<String, String, String> {
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * The FAQ request sends no user id, so the same list is fetched for every account.
         */
        protected String doInBackground(String... strings) {
            return mParser.getFAQList(URLClass.GET_FAQ_LIST);
        }

        /**
         * Each FAQ is upserted by its server id, in the same way as treatments. Only after the
         * whole list is written is the treatment task started.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            JSONObject mJsonObjectMain;
            try {
                mJsonObjectMain = new JSONObject(result);
                System.out.println("FAQQQ--" + result);
                if (mJsonObjectMain.getString("success").equalsIgnoreCase("1")) {

                    JSONArray mJsonArrayData = mJsonObjectMain.getJSONArray("faq_list");
                    for (int i = 0; i < mJsonArrayData.length(); i++) {
                        JSONObject mJsonObjectFAQS = mJsonArrayData.getJSONObject(i);
                        ContentValues mContentValues = new ContentValues();
                        mContentValues.put(mDbHelper.mFieldTitle, mJsonObjectFAQS.getString("title"));
                        mContentValues.put(mDbHelper.mFieldDesc, mJsonObjectFAQS.getString("desc"));
                        mContentValues.put(mDbHelper.mFieldIsSync, "1");
                        mContentValues.put(mDbHelper.mFieldServerFaqId, mJsonObjectFAQS.getString("id"));
                        // "-1" means that no local row has this server FAQ id yet. Any other value
                        // is the local mFieldId to update.
                        String existingId = CheckFaqExistInDB(mJsonObjectFAQS.getString("id"));
                        if (existingId.equalsIgnoreCase("-1")) {
                            if (mDbHelper.insertRecord(mDbHelper.mTableFaq, mContentValues) != -1) {
                                System.out.println("Succeess");
                            } else {
                                System.out.println(" Failed Adding In Local DB");
                            }
                        } else {
                            String[] mArray = {existingId};
                            mDbHelper.updateRecord(mDbHelper.mTableFaq, mContentValues, mDbHelper.mFieldId + "=?", mArray);
                        }
                    }

                    // The next step starts only if the network is still there. If it is not, no
                    // code shown here hides the progress or leaves this screen.
                    if (mUtility.haveInternet()) {
                        new GetTreatmentList().execute();
                    }
                } else {
                    // A failed FAQ response stops the chain here, so the user stays on the login
                    // screen.
                    mUtility.HideProgress();
                }

            } catch (JSONException e) {
                mUtility.HideProgress();
                e.printStackTrace();
            }
        }
    }

    /**
     * mStringIsAndroidDevices is sent with the login request as "0". mStringDevicesID holds the
     * Firebase token that goes with it.
     */
    String mStringEmail = "", mStringPassword = "",
            mStringIsAndroidDevices = "0", mStringDevicesID = "";
    EditText mEditTextEmail, mEditTextPassword;
    TextView mTextViewForgotPassword;
    Button mButtonLogin, mButtonSignUp;

    Utility mUtility;
    JSONParser mParser;
    DBHelper mDbHelper;
    /**
     * Formats the created and updated columns that UserLogin and GetTreatmentList write.
     */
    private SimpleDateFormat mTimeFormateFull;
    /**
     * true means the password is hidden and the next tap on the icon reveals it.
     */
    Boolean isShowPassword = true;
    /**
     * Set by the forgot-password submit handler right before ForgotPassword runs, which then reads
     * them in the background.
     */
    private String mStringMobileNoForgotPassword = "", mStringEmailIdForgotPassword = "";
    /**
     * Replaced on each call to alertForgotPassword. ForgotPassword dismisses whichever dialog was
     * last created.
     */
    private Dialog myDialog;


    /**
     * Builds the helpers before any listener can fire, because every handler and task uses
     * mUtility, mParser or mDbHelper.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mUtility = new Utility(this);
        mParser = new JSONParser();
        mDbHelper = new DBHelper(LoginActivity.this);
        // Must be created here, before any task can reach onPostExecute, because those steps
        // format timestamps with it.
        mTimeFormateFull = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        mEditTextEmail = (EditText) findViewById(R.id.activity_login_edit_email);
        mEditTextPassword = (EditText) findViewById(R.id.activity_login_edit_password);
        mButtonLogin = (Button) findViewById(R.id.activity_login_btn_login);
        mButtonSignUp = (Button) findViewById(R.id.activity_login_btn_sign_up);
        mTextViewForgotPassword = (TextView) findViewById(R.id.activity_login_txt_forgot_password);

        // The token is cached under DeviceToken, so Firebase is asked only when nothing has been
        // stored yet. UserLogin still fetches a fresh token before each login.
        mStringDevicesID = mUtility.getAppPrefString("DeviceToken");
        if (mStringDevicesID.equalsIgnoreCase("")) {
            mStringDevicesID = FirebaseInstanceId.getInstance().getToken();
            mUtility.writeSharedPreferencesString("DeviceToken", FirebaseInstanceId.getInstance().getToken());
        }

        // Asks at startup for any permissions from PERMISSIONS that are not yet granted. The
        // boolean result is not used here.
        verifyPermissions(LoginActivity.this);

        mEditTextPassword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 of getCompoundDrawables() is the right-hand drawable. The order is left,
                // top, right, bottom.
                final int DRAWABLE_Right = 2;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A tap counts as on the eye icon when its x lies within the icon's width from
                    // the field's right edge. For example, with right 900 and an icon 60 wide,
                    // taps at x 840 or more toggle.
                    if (event.getRawX() >= (mEditTextPassword.getRight() - mEditTextPassword.getCompoundDrawables()[DRAWABLE_Right].getBounds().width())) {
                        // The right icon is swapped along with the input type, so the icon always
                        // matches the current state.
                        if (isShowPassword) {
                            // The visible-password variation shows the text
                            mEditTextPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                            mEditTextPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_heart_password, 0, R.drawable.ic_passwordhide, 0);
                            isShowPassword = false;
                        } else {
                            // Goes back to masked input and shows the "show" icon again.
                            mEditTextPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_heart_password, 0, R.drawable.ic_passwordshow, 0);
                            mEditTextPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            isShowPassword = true;
                        }
                        // Consumes the tap on the icon. Taps elsewhere return false, so the field
                        // handles them as usual.
                        return true;
                    }
                }
                return false;
            }
        });

        mButtonSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(mIntent);
            }
        });

        mTextViewForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertForgotPassword();
            }
        });


        // Restore saved credentials when "remember me" is enabled
        if (mUtility.getAppPrefBool("RememberMe")) {
            mEditTextEmail.setText(mUtility.getAppPrefString("mEditTextEmail"));
            mEditTextPassword.setText(mUtility.getAppPrefString("mEditTextPassword"));
        }

        mButtonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so a value of only spaces counts as empty.
                mStringEmail = mEditTextEmail.getText().toString().trim();
                mStringPassword = mEditTextPassword.getText().toString().trim();
                if (mUtility.haveInternet()) {
                    if (mStringEmail.equalsIgnoreCase("")) {
                        mUtility.errorDialog("Please Enter Email/Phone");
                    } else {
                        // Digits with an optional decimal part are treated as a phone number, and
                        // anything else must pass the email check.
                        if (mStringEmail.matches("\\d+(?:\\.\\d+)?")) {
                            // A phone number must be exactly 10 characters. For example, "98765"
                            // is rejected, while "9876543210" passes.
                            if (mStringEmail.length() < 10 || mStringEmail.length() > 10) {
                                mUtility.errorDialog("Please Enter Valid Phone");
                                return;
                            }
                        } else {
                            // On an invalid email the field is cleared and the handler returns
                            // before the password is checked.
                            if (!mUtility.isValidEmail(mStringEmail)) {
                                mUtility.errorDialog("Please Enter Valid Email");
                                // Clears only the email field. The password the user typed stays
                                // in place.
                                mEditTextEmail.setText("");
                                return;
                            }
                        }

                        if (mStringPassword.equalsIgnoreCase("")) {
                            mUtility.errorDialog("Please Enter Password");
                        } else {
                            // Login starts only once internet, identifier and a non-empty password
                            // have all been checked.
                            new UserLogin().execute();
                        }
                    }
                } else {
                    mUtility.errorDialog("Internet Not Available");
                }
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the activityPaused call in onPause, so each resume of this screen is matched
        // by a pause.
        Dr32cApp.activityResumed();
    }

    /**
     * Request code passed with the runtime permission request, used to tell its result apart.
     */
    private static final int MULTIPLE_PERMISSIONS_RESPONSE_CODE = 1;
    private static String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.INTERNET,
            Manifest.permission.CAMERA,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.WAKE_LOCK
    };

    /**
     * Returns true only when every entry in PERMISSIONS is already granted. Otherwise it asks for
     * just the missing ones in one request and returns false without waiting for the answer.
     */
    public static boolean verifyPermissions(Activity activity) {
        List<String> listPermissionsNeeded = new ArrayList<>();
        // Collect the permissions not granted yet
        for (String permission : PERMISSIONS) {
            int result = ActivityCompat.checkSelfPermission(activity, permission);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(permission);
            }
        }

        // An empty list means nothing is requested at all.
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(activity, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), MULTIPLE_PERMISSIONS_RESPONSE_CODE);
            return false;
        } else {
            // all permissions already granted
            return true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Dr32cApp.activityPaused();
    }

    /**
     * Reads this app's own versionCode. The package always exists for the running app, so the
     * lookup failure is rethrown unchecked.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException(e);
        }
    }

    /**
     * Stores the registration ID and the app versionCode in the application's {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId registration ID
     */
    private void storeRegistrationId(Context context, String regId) {
        // Uses a private preferences file named RegistrationId, apart from the file that Utility
        // writes.
        final SharedPreferences prefs = getSharedPreferences("RegistrationId", MODE_PRIVATE);
        int appVersion = getAppVersion(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("REG_ID", regId);
        editor.putInt("APP_VERSION", appVersion);
        editor.commit();
    }


    /**
     * Sends the email and phone collected by the forgot-password dialog, then shows a confirmation
     * or the server's message.
     */
    public class ForgotPassword extends AsyncTask<String, String, String> {
        protected void onPreExecute() {
            super.onPreExecute();
            mUtility.ShowProgress();
        }

        protected String doInBackground(String... strings) {
            // The email and phone fields must be set before execute. The submit handler in
            // alertForgotPassword sets both just before it starts this task.
            return mParser.ForgotPassword(URLClass.ForgotPassword, mStringEmailIdForgotPassword, mStringMobileNoForgotPassword);
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            mUtility.HideProgress();
            // The dialog is closed whatever the result, so a failed request also needs the user to
            // open it again.
            myDialog.dismiss();
            JSONObject mJsonObject;
            if (result != null) {
                System.out.println("result...." + result);

                try {
                    mJsonObject = new JSONObject(result);
                    if (mJsonObject.getString("success").equalsIgnoreCase("1")) {

                        AlertDialog.Builder builder;
                        // The custom Dialog style is applied only on API 21 and above. Older
                        // versions use the default builder theme.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            builder = new AlertDialog.Builder(LoginActivity.this, R.style.Dialog);
                        } else {
                            builder = new AlertDialog.Builder(LoginActivity.this);
                        }
                        // Not cancelable, so only the OK button closes the confirmation.
                        builder.setMessage("Your password will send to through email and sms")
                                .setCancelable(false)

                                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.create().show();

                    } else {
                        // A non-"1" success code shows the server's message. A response that
                        // cannot be parsed shows nothing.
                        mUtility.errorDialog(mJsonObject.getString("message"));
                    }
                } catch (JSONException e) {

                }
            }
        }
    }

    /**
     * Creates a new dialog on each call and stores it in myDialog so that ForgotPassword can
     * dismiss it later.
     */
    public void alertForgotPassword() {
        // A plain Dialog with the title bar removed, so the popup_forgotpassword layout fills it.
        myDialog = new Dialog(this);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.popup_forgotpassword);
        myDialog.setCancelable(true);
        Button mButtonSubmit = (Button) myDialog.findViewById(R.id.popup_forgotpassword_btn_submit);
        // These locals hide the activity's fields of the same name. They are looked up in the
        // dialog, so they point to the dialog's own fields even though one id matches the login
        // layout.
        final EditText mEditTextEmail = (EditText) myDialog.findViewById(R.id.activity_login_edit_email);
        final EditText mEditTextMobile = (EditText) myDialog.findViewById(R.id.activity_login_edit_mobileno);
        ImageView mImageViewClose = (ImageView) myDialog.findViewById(R.id.popup_forgotpassword_imageview_close);

        mButtonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUtility.haveInternet()) {
                    mStringEmailIdForgotPassword = mEditTextEmail.getText().toString().trim();
                    mStringMobileNoForgotPassword = mEditTextMobile.getText().toString().trim();

                    // The checks run in this order: email present, phone present, email format,
                    // phone length. Only the first failure is reported.
                    if (mStringEmailIdForgotPassword.equalsIgnoreCase("")) {
                        mUtility.errorDialog("Please Enter Email");
                    } else if (mStringMobileNoForgotPassword.equalsIgnoreCase("")) {
                        mUtility.errorDialog("Please Enter Phone No");
                    } else {
                        if (!mUtility.isValidEmail(mStringEmailIdForgotPassword)) {
                            mUtility.errorDialog("Please Enter Valid Email");
                            mEditTextEmail.setText("");
                        } else if (mStringMobileNoForgotPassword.length() < 10 || mStringMobileNoForgotPassword.length() > 10) {
                            mUtility.errorDialog("Please Enter Valid Phone");
                        } else {
                            // The dialog stays open while the request runs, and ForgotPassword
                            // closes it when the result arrives.
                            new ForgotPassword().execute();
                        }
                    }
                } else {
                    mUtility.errorDialog("Internet Not Available");
                }
            }
        });
        mImageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
        myDialog.show();
    }


    @Override
    protected void onDestroy() {
        // Hides any progress still showing before the activity goes away, for example when a chain
        // step stops without reaching its own hide call.
        mUtility.HideProgress();
        super.onDestroy();
    }

    /**
     * First step of the login chain. On success it stores the user locally and in preferences, and
     * then starts getFAQData while the progress stays on screen.
     */
    public class UserLogin extends AsyncTask<String, String, String> {
        protected void onPreExecute() {
            super.onPreExecute();
            mUtility.ShowProgress();
        }

        protected String doInBackground(String... strings) {
            // Asks Firebase for the token again at login time, replacing the value cached in
            // onCreate. The field is then also saved as DEVICE_ID.
            mStringDevicesID = FirebaseInstanceId.getInstance().getToken();
            System.out.println("mStringDevicesID...." + mStringDevicesID);
            // Reads the email and password that the login click handler stored just before calling
            // execute.
            return mParser.Login(URLClass.User_Login, mStringEmail, mStringPassword, mStringIsAndroidDevices, mStringDevicesID);
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            JSONObject mJsonObject, mJsonObjectUser;
            // A null response only hides the progress and shows no message.
            if (result != null) {
                System.out.println("result...." + result);
                try {
                    mJsonObject = new JSONObject(result);
                    if (mJsonObject.getString("success").equalsIgnoreCase("1")) {

                        mJsonObjectUser = mJsonObject.getJSONObject("user");

                        // Deleting every row with this user_id before the insert keeps re-logins
                        // from piling up duplicate user rows.
                        String[] mArray = {mJsonObjectUser.getString("user_id")};
                        // Runs before the insert. If the insert then fails, the user's earlier row
                        // is already gone.
                        mDbHelper.onDelete(mDbHelper.mTableApplicationUser, mDbHelper.mFieldUserId + "=?", mArray);


                        Date currentLocalTime = Calendar.getInstance().getTime();


                        ContentValues mContentValues = new ContentValues();
                        mContentValues.put(mDbHelper.mFieldUserId, mJsonObjectUser.getString("user_id"));
                        mContentValues.put(mDbHelper.mFieldFirstName, mJsonObjectUser.getString("firstName"));
                        mContentValues.put(mDbHelper.mFieldLastName, mJsonObjectUser.getString("lastName"));
                        mContentValues.put(mDbHelper.mFieldEmail, mJsonObjectUser.getString("email"));
                        mContentValues.put(mDbHelper.mFieldContactNO, mJsonObjectUser.getString("phone_number"));
                        mContentValues.put(mDbHelper.mFieldAddress, mJsonObjectUser.getString("address"));
                        mContentValues.put(mDbHelper.mFieldGender, mJsonObjectUser.getString("gender"));
                        mContentValues.put(mDbHelper.mFieldDOB, mJsonObjectUser.getString("dob"));
                        mContentValues.put(mDbHelper.mFieldDegree, mJsonObjectUser.getString("degree"));
                        mContentValues.put(mDbHelper.mFieldClinicName, mJsonObjectUser.getString("clinic_name"));
                        mContentValues.put(mDbHelper.mFieldClinicDay, mJsonObjectUser.getString("clinic_day"));
                        mContentValues.put(mDbHelper.mFieldClinicStartTime, mJsonObjectUser.getString("clinic_start_time"));
                        mContentValues.put(mDbHelper.mFieldClinicEndTime, mJsonObjectUser.getString("clinic_end_time"));
                        mContentValues.put(mDbHelper.mFieldDueDate, mJsonObjectUser.getString("due_date"));
                        // Flags fixed by this screen rather than taken from the response: device
                        // "0", logged in "1", status "1", synced "1".
                        mContentValues.put(mDbHelper.mFieldIsDeviceAndroid, "0");
                        mContentValues.put(mDbHelper.mFieldLogin, "1");
                        mContentValues.put(mDbHelper.mFieldStatus, "1");
                        // Both timestamps get the same current time, because the row is always new
                        // at this point.
                        mContentValues.put(mDbHelper.mFieldCreatedAt, mTimeFormateFull.format(currentLocalTime));
                        mContentValues.put(mDbHelper.mFieldUpdatedAt, mTimeFormateFull.format(currentLocalTime));
                        mContentValues.put(mDbHelper.mFieldIsSync, "1");
                        mContentValues.put(mDbHelper.mFieldServerUserID, mJsonObjectUser.getString("user_id"));


                        // A return of -1 from insertRecord is treated as failure. The preferences
                        // and later sync steps run only after a successful insert.
                        if (mDbHelper.insertRecord(mDbHelper.mTableApplicationUser, mContentValues) != -1) {

                            // USER_ID has to be written before getFAQData starts, because
                            // GetTreatmentList later reads it from preferences.
                            mUtility.writeSharedPreferencesString(Constant.USER_ID, mJsonObjectUser.getString("user_id"));
                            mUtility.writeSharedPreferencesString(Constant.EMAIL, mJsonObjectUser.getString("email"));
                            mUtility.writeSharedPreferencesString(Constant.FIRST_NAME, mJsonObjectUser.getString("firstName"));
                            mUtility.writeSharedPreferencesString(Constant.LAST_NAME, mJsonObjectUser.getString("lastName"));
                            mUtility.writeSharedPreferencesString(Constant.ADDRESS, mJsonObjectUser.getString("address"));
                            mUtility.writeSharedPreferencesString(Constant.PHONE_NUMBER, mJsonObjectUser.getString("phone_number"));
                            mUtility.writeSharedPreferencesString(Constant.USER_SUBSCRIPTION, "false");
                            mUtility.writeSharedPreferencesString(Constant.DEVICE_ID, mStringDevicesID);


                            // Without internet at this point the chain stops after the user is
                            // stored, and the progress shown in onPreExecute stays up.
                            if (mUtility.haveInternet()) {
                                new getFAQData().execute();
                            }
                        } else {
                            // A local insert failure ends the flow with a generic retry message.
                            // The server login itself had succeeded.
                            mUtility.HideProgress();
                            mUtility.errorDialog("Please try again");
                            System.out.println("fail");
                        }
                    } else {
                        mUtility.HideProgress();
                        mUtility.errorDialog(mJsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    mUtility.HideProgress();
                }
            } else {
                mUtility.HideProgress();
            }
        }
    }


    /**
     * Returns the local mFieldId of the first treatment row with this server id, or "-1" when
     * there is none. GetTreatmentList relies on that value to choose between insert and update.
     */
    public String CheckTreatmentExistInDB(String server_treatment_id) {
        DataHolder mDataHolder = new DataHolder();
        // Quotes are doubled so the id cannot break out of the SQL literal
        String sql = "select * from " + mDbHelper.mTableTreatment + " where " + mDbHelper.mFieldServerTreatmentId + "= '" + String.valueOf(server_treatment_id).replace("'", "''") + "'";
        // read returns the rows as maps from column name to string value. Only the first row is
        // used below.
        mDataHolder = mDbHelper.read(sql);
        LinkedHashMap<String, String> map;
        System.out.println("FragmentTreatmentList : " + sql + " : " + mDataHolder.get_Listholder().size());
        String existingId;

        // If several rows share a server id, the first one read is the one that gets updated.
        if (mDataHolder != null && mDataHolder.get_Listholder().size() != 0) {
            map = mDataHolder.get_Listholder().get(0);
            existingId = map.get(mDbHelper.mFieldId);
        } else {
            // "-1" is the sentinel that both callers test for with equalsIgnoreCase.
            existingId = "-1";
        }

        return existingId;
    }

    /**
     * The same lookup as CheckTreatmentExistInDB, but against the FAQ table and its server id
     * column. It returns the local id or "-1".
     */
    public String CheckFaqExistInDB(String server_faq_id) {
        DataHolder mDataHolder = new DataHolder();
        // Quotes are doubled so the id cannot break out of the SQL literal
        String sql = "select * from " + mDbHelper.mTableFaq + " where " + mDbHelper.mFieldServerFaqId + "= '" + String.valueOf(server_faq_id).replace("'", "''") + "'";
        mDataHolder = mDbHelper.read(sql);
        LinkedHashMap<String, String> map;
        System.out.println(" FragmentFaqList : " + sql + " : " + mDataHolder.get_Listholder().size());
        String existingId;
        if (mDataHolder != null && mDataHolder.get_Listholder().size() != 0) {
            map = mDataHolder.get_Listholder().get(0);
            // The local primary key as a string, which getFAQData passes straight into the
            // update's where arguments.
            existingId = map.get(mDbHelper.mFieldId);
        } else {
            existingId = "-1";
        }
        return existingId;
    }


}
