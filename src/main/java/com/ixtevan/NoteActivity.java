/*
 * Lets the user write or edit a note for a patient, pick one of nine colors for it, and save it.
 * When there is internet the note goes to the server; otherwise it goes only to the local notes
 * table. onCreate reads the user id from app preferences and, from the launching intent, the local
 * and server patient ids, the "intent_toothNumber" string and an edit flag. In edit mode it also
 * loads the existing ModelZaw and preselects its color. The radio group keeps mStrNotesColor
 * current, and Save either starts AddPatientNotes or writes the local row directly. Every
 * successful path ends in a non-cancelable dialog whose OK sets result code 100 and finishes.
 */
package com.ixtevan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixtevan.db.DBHelper;
import com.ixtevan.services.JSONParser;
import com.ixtevan.services.ModelZaw;
import com.ixtevan.utils.Constant;
import com.ixtevan.utils.URLClass;
import com.ixtevan.utils.Utility;
import com.ixtevan.view.ProgressHUD;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The online and offline save paths build nearly the same ContentValues. They differ in the sync
 * flag ("1" or "0") and in where the server note id comes from, so a new column must be added in
 * all four branches.
 */
public class NoteActivity extends Activity {
    private RadioGroup mRadioGroupColor;
    private EditText mEditTextNotes;
    private ImageView mImageViewBack;
    private RadioButton mRadioButtonGray;
    private RadioButton mRadioButtonYellow;
    private RadioButton mRadioButtonRed;
    private RadioButton mRadioButtonGreen;
    private RadioButton mRadioButtonBlue;
    private RadioButton mRadioButtonOrange;
    private RadioButton mRadioButtonMarine;
    private RadioButton mRadioButtonPink;
    private RadioButton mRadioButtonPurple;
    private TextView mTextViewSave;
    private SimpleDateFormat mSimpleDateFormat;
    private SimpleDateFormat mSimpleTimeFormat;
    /**
     * The trimmed note text, refreshed from the EditText on each Save tap. The AsyncTask reads it
     * from this field rather than from a parameter.
     */
    private String mStringNotes = "";
    private String mStringUSerID = "";
    private String mStringZawNo;
    /**
     * strPtientID is the patient's local id and strServerPatientID the server's. Both come from
     * intent extras and may be null if the caller omits them.
     */
    private String strPtientID = "";
    private String strServerPatientID = "";
    public ProgressHUD mProgressHUD;
    private SimpleDateFormat mTimeFormateFull;
    private Utility mUtility;
    private JSONParser mJsonParser;
    private ModelZaw modelZaw;
    /**
     * The full ARGB string of the selected color, with an alpha byte; the RGB list below has none.
     * It starts as gray, so saving without touching the radio group stores gray.
     */
    private String mStrNotesColor = "#ff7f8c8d";

    /**
     * Selects update versus insert in both the offline branch and the server call, and requires
     * the "intent_zawModel" extra.
     */
    private boolean isEdit;
    private String mStringStatusActive = "Active";
    private String mStringStatusInActive = "Inactive";
    DBHelper mDbHelper;
    /**
     * Index order must match the colorIndex chain in onCreate: 0 gray up to 8 purple.
     */
    ArrayList<String> mStringArrayListColor = new ArrayList<String>();
    private Dr32cApp application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_note);

        mDbHelper = new DBHelper(this);

        // The local timestamp format for created, updated and note-date columns. It differs from
        // the dd-MM-yyyy / hh:mm aa pair sent to the server.
        mTimeFormateFull = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        mSimpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        mSimpleTimeFormat = new SimpleDateFormat("hh:mm aa");
        mImageViewBack = (ImageView) findViewById(R.id.fragment_notes_add_imgview_back);
        mEditTextNotes = (EditText) findViewById(R.id.content);

        mTextViewSave = (TextView) findViewById(R.id.fragment_notes_add_textview_save);

        mRadioGroupColor = (RadioGroup) findViewById(R.id.severity);
        mRadioButtonGray = (RadioButton) findViewById(R.id.gray);
        mRadioButtonYellow = (RadioButton) findViewById(R.id.yellow);
        mRadioButtonRed = (RadioButton) findViewById(R.id.red);
        mRadioButtonGreen = (RadioButton) findViewById(R.id.green);
        mRadioButtonBlue = (RadioButton) findViewById(R.id.blue);
        mRadioButtonOrange = (RadioButton) findViewById(R.id.orange);
        mRadioButtonMarine = (RadioButton) findViewById(R.id.marine);
        mRadioButtonPink = (RadioButton) findViewById(R.id.pink);
        mRadioButtonPurple = (RadioButton) findViewById(R.id.purple);

        mUtility = new Utility(this);
        mJsonParser = new JSONParser();
        mStringArrayListColor.add("#7f8c8d");//gray
        mStringArrayListColor.add("#dfb03b");//yellow
        mStringArrayListColor.add("#c0392b");//red
        mStringArrayListColor.add("#16a085");//green
        mStringArrayListColor.add("#3599dc");//blue
        mStringArrayListColor.add("#f39c12");//orange
        mStringArrayListColor.add("#2e3e51");//marine
        mStringArrayListColor.add("#fb78a0");//Pink
        mStringArrayListColor.add("#8d6eb1");//purple

        // The user id is read from shared app preferences, not from the intent, so it must be
        // stored before this screen opens.
        mStringUSerID = mUtility.getAppPrefString(Constant.USER_ID);

        strPtientID = getIntent().getStringExtra("intent_patientID");
        strServerPatientID = getIntent().getStringExtra("intent_patientServerID");
        mStringZawNo = getIntent().getStringExtra("intent_toothNumber");
        // Defaults to false, so a missing flag opens the screen in add mode.
        isEdit = getIntent().getBooleanExtra("intent_isedit", false);


        application = (Dr32cApp) getApplication();
        if (isEdit) {
            // The note model is only read in edit mode. Its local id and server note id are reused
            // later to target the same row and server record.
            modelZaw = (ModelZaw) getIntent().getSerializableExtra("intent_zawModel");
            mEditTextNotes.setText(modelZaw.getPatientNotes());
            mStringNotes=modelZaw.getPatientNotes();
            mTextViewSave.setText("Update");
            System.out.println("color--"+ modelZaw.getPatinetNotesColor());

            // Stored color is a signed ARGB int; drop the alpha to match the RGB list
            String hexColor = String.format("#%06X", (0xFFFFFF & Integer.parseInt(modelZaw.getPatinetNotesColor())));
            // A stored color is the decimal string of a signed ARGB int. For gray, "#ff7f8c8d" was
            // stored as "-8418163"; masking with 0xFFFFFF gives 8359053, formatted "#7F8C8D" and
            // lowercased to "#7f8c8d".
            System.out.println("hexColor"+hexColor.toLowerCase().toString());
            // The index stays 0 when nothing matches, so a stored color outside the list reopens
            // as gray.
            int colorIndex=0;
            for (int i = 0; i < mStringArrayListColor.size(); i++) {
                // Uses contains, not equals. Since both sides are "#" plus six hex digits, this
                // acts as an exact match.
                if (mStringArrayListColor.get(i).contains(hexColor.toLowerCase().toString()))
                {
                    System.out.println("Match=="+hexColor.toLowerCase().toString());
                    colorIndex=i;
                    break;
                }
            }
            // Maps the index back to the full ARGB string and checks the matching button. Checking
            // a button also fires the group listener, which sets the same string again.
            if (colorIndex == 0) {
                mStrNotesColor = "#ff7f8c8d";//gray
                mRadioButtonGray.setChecked(true);
            } else if (colorIndex == 1) {
                mStrNotesColor = "#ffdfb03b";//yellow
                mRadioButtonYellow.setChecked(true);
            } else if (colorIndex == 2) {
                mStrNotesColor = "#ffc0392b";//red
                mRadioButtonRed.setChecked(true);
            } else if (colorIndex == 3) {
                mStrNotesColor = "#ff16a085";//green
                mRadioButtonGreen.setChecked(true);
            } else if (colorIndex == 4) {
                mStrNotesColor = "#ff3599dc";//blue
                mRadioButtonBlue.setChecked(true);
            } else if (colorIndex == 5) {
                mStrNotesColor = "#fff39c12";//orange
                mRadioButtonOrange.setChecked(true);
            } else if (colorIndex == 6) {
                mStrNotesColor = "#ff2e3e51";//marine
                mRadioButtonMarine.setChecked(true);
            }else if (colorIndex == 7) {
                // Pink keeps alpha 0x99, unlike the other colors' 0xff. The mask drops it, so
                // "#99fb78a0" still matches "#fb78a0" at index 7.
                mStrNotesColor = "#99fb78a0";//Pink

                mRadioButtonPink.setChecked(true);
            } else if (colorIndex == 8) {
                mStrNotesColor = "#ff8d6eb1";//purple
                mRadioButtonPurple.setChecked(true);
            }

        }
        // Save validates the text, then chooses the server path or a local-only write based on
        // connectivity at the moment of the tap.
        mTextViewSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                mStringNotes = mEditTextNotes.getText().toString().trim();

                // The text is trimmed first, so whitespace-only notes are rejected here and
                // nothing is written.
                if (mStringNotes.equalsIgnoreCase("")) {
                    mUtility.errorDialog("Please enter notes.");
                } else {
                    // With internet, the server call runs first and the local row is written only
                    // after the server reports success (see onPostExecute).
                    if (mUtility.haveInternet()) {
                        new AddPatientNotes().execute();
                    } else {
                        // Offline edit: updates the existing local row in place and leaves its
                        // server note id unchanged, with the sync flag set to "0" so the row reads
                        // as not yet on the server.
                        if (isEdit) {
                            Calendar cal = Calendar.getInstance();
                            Date currentLocalTime = cal.getTime();

                            ContentValues mContentValues = new ContentValues();
                            mContentValues.put(mDbHelper.mFieldUserId, mStringUSerID);
                            mContentValues.put(mDbHelper.mFieldAppClientID, strPtientID);
                            mContentValues.put(mDbHelper.mFieldZawID, mStringZawNo);
                            mContentValues.put(mDbHelper.mFieldNotes, mStringNotes);
                            // Color.parseColor turns "#ff7f8c8d" into the int -8418163, stored as
                            // its decimal string. This is the form onCreate parses back in edit
                            // mode.
                            mContentValues.put(mDbHelper.mFieldNotesColor, "" + Color.parseColor(mStrNotesColor));
                            mContentValues.put(mDbHelper.mFieldNotesStatus, mStringStatusActive);
                            mContentValues.put(mDbHelper.mFieldUpdatedAt, mTimeFormateFull.format(currentLocalTime));
                            mContentValues.put(mDbHelper.mFieldServerClientID, strServerPatientID);
                            mContentValues.put(mDbHelper.mFieldIsSync, "0");
                            // The WHERE argument is the note's local id from the model, matched
                            // against mFieldId.
                            String[] mArray = {modelZaw.getPatinetNotesID()};
                            mDbHelper.updateRecord(mDbHelper.mTablePatientNotes, mContentValues, mDbHelper.mFieldId + "=?", mArray);

                            AlertDialog.Builder builder;
                            // The themed dialog style is applied only from Lollipop up; older
                            // versions use the default theme.
                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                builder = new AlertDialog.Builder(NoteActivity.this, R.style.Dialog);
                            } else {
                                builder = new AlertDialog.Builder(NoteActivity.this);
                            }
                            builder.setMessage("Notes updated successfully")
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                            Intent intent = new Intent();
                                            // Result code 100, not RESULT_OK, is what the caller
                                            // receives after a save, so any caller checking for it
                                            // must use 100.
                                            setResult(100, intent);
                                            finish();
                                        }
                                    });

                            AlertDialog alert = builder.create();
                            alert.show();
                        } else {

                            // Offline add: one timestamp fills the note date, created and updated
                            // columns, so all three are equal.
                            Date currentLocalTime = Calendar.getInstance().getTime();

                            ContentValues mContentValues = new ContentValues();
                            mContentValues.put(mDbHelper.mFieldUserId, mStringUSerID);
                            mContentValues.put(mDbHelper.mFieldAppClientID, strPtientID);
                            mContentValues.put(mDbHelper.mFieldZawID, mStringZawNo);
                            mContentValues.put(mDbHelper.mFieldNotes, mStringNotes);
                            mContentValues.put(mDbHelper.mFieldNotesColor, "" + Color.parseColor(mStrNotesColor));
                            mContentValues.put(mDbHelper.mFieldNotesStatus, mStringStatusActive);
                            mContentValues.put(mDbHelper.mFieldNotesDate, mTimeFormateFull.format(currentLocalTime));
                            mContentValues.put(mDbHelper.mFieldCreatedAt, mTimeFormateFull.format(currentLocalTime));
                            mContentValues.put(mDbHelper.mFieldUpdatedAt, mTimeFormateFull.format(currentLocalTime));
                            // A server note id of "-1" together with sync flag "0" marks a row
                            // created offline that the server has not yet assigned an id.
                            mContentValues.put(mDbHelper.mFieldServerNotesId, "-1");
                            mContentValues.put(mDbHelper.mFieldServerClientID, strServerPatientID);
                            mContentValues.put(mDbHelper.mFieldIsSync, "0");
                            // insertRecord returning -1 is treated as failure. Then only a console
                            // line is printed and the screen stays open with no dialog.
                            if (mDbHelper.insertRecord(mDbHelper.mTablePatientNotes, mContentValues) != -1) {
                                System.out.println("Succeess");
                                AlertDialog.Builder builder;
                                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    builder = new AlertDialog.Builder(NoteActivity.this, R.style.Dialog);
                                } else {
                                    builder = new AlertDialog.Builder(NoteActivity.this);
                                }
                                builder.setMessage("Notes Added successfully")
                                        .setCancelable(false)
                                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                                Intent intent = new Intent();
                                                setResult(100, intent);
                                                finish();
                                            }
                                        });

                                builder.create().show();
                            } else {
                                System.out.println("fail");
                            }
                        }
                    }
                }
            }
        });

        // Keeps mStrNotesColor in step with the checked button. Save reads this field, not the
        // radio group.
        mRadioGroupColor.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.gray:
                        mStrNotesColor = "#ff7f8c8d";//gray
                        break;
                    case R.id.yellow:
                        mStrNotesColor = "#ffdfb03b";//yellow
                        break;
                    case R.id.red:
                        mStrNotesColor = "#ffc0392b";//red
                        break;
                    case R.id.green:
                        mStrNotesColor = "#ff16a085";//green
                        break;
                    case R.id.blue:
                        mStrNotesColor = "#ff3599dc";//blue
                        break;
                    case R.id.orange:
                        mStrNotesColor = "#fff39c12";//orange
                        break;
                    case R.id.marine:
                        mStrNotesColor = "#ff2e3e51";//marine
                        break;
                    case R.id.pink:
                        mStrNotesColor = "#99fb78a0";//Pink
                        break;
                    case R.id.purple:
                        mStrNotesColor = "#ff8d6eb1";//purple
                        break;
                    // Any unknown id, including -1 when the group is cleared, falls back to gray.
                    default:
                        mStrNotesColor = "#ff7f8c8d";//gray
                        break;
                }

            }

        });

        // Finishes without setResult, so the caller gets the default cancelled result rather than
        // 100.
        mImageViewBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Sends the note to the server off the main thread, then on success mirrors it into the local
     * table and shows the confirmation dialog. It reads the outer activity's fields directly, so
     * their values at execution time are what gets sent.
     */
    public class AddPatientNotes extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The HUD is kept in a public field so onPostExecute can dismiss it. Its cancel
            // listener does nothing.
            mProgressHUD = ProgressHUD.showDialog(NoteActivity.this, true, false,
                    new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {

                        }
                    });
        }

        @Override
        protected String doInBackground(String... params) {

            // Display Time and Date

            Calendar newDate = Calendar.getInstance();
            // The server receives the current device date as "dd-MM-yyyy" and time as "hh:mm aa",
            // both taken from one Calendar instance.
            String date = mSimpleDateFormat.format(newDate.getTime());
            String time = mSimpleTimeFormat.format(newDate.getTime());
            if (isEdit) {
                // Edit sends the existing server note id from the model, together with the update
                // URL and true.
                return mJsonParser.AddPatientNotes(URLClass.UPDATE_PATIENT_NOTES, mStringUSerID, strServerPatientID, modelZaw.getServer_notes_id(), mStringZawNo, mStringNotes, date, time, true,mStrNotesColor);

            } else {
                // Add sends an empty note id, with the add URL and false.
                return mJsonParser.AddPatientNotes(URLClass.ADD_PATIENT_NOTES, mStringUSerID, strServerPatientID, "", mStringZawNo, mStringNotes, date, time, false,mStrNotesColor);

            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The HUD is dismissed before the result is checked, so it closes on every outcome,
            // including a null result.
            if (mProgressHUD != null) {
                mProgressHUD.dismiss();
            }
            JSONObject mJsonObject;
            // A null result ends here: no dialog, no local write, and the screen stays open.
            if (result != null) {
                System.out.println("resultNotes...." + result);
                try {
                    mJsonObject = new JSONObject(result);
                    // The server reports success as the string "1" under "success". Any other
                    // value shows the server's "message" instead.
                    if (mJsonObject.getString("success").equalsIgnoreCase("1")) {
                        if (isEdit) {
                            Calendar cal = Calendar.getInstance();
                            Date currentLocalTime = cal.getTime();

                            ContentValues mContentValues = new ContentValues();
                            mContentValues.put(mDbHelper.mFieldUserId, mStringUSerID);
                            mContentValues.put(mDbHelper.mFieldAppClientID, strPtientID);
                            mContentValues.put(mDbHelper.mFieldZawID, mStringZawNo);
                            mContentValues.put(mDbHelper.mFieldNotes, mStringNotes);
                            mContentValues.put(mDbHelper.mFieldNotesColor, "" + Color.parseColor(mStrNotesColor));
                            mContentValues.put(mDbHelper.mFieldNotesStatus, mStringStatusActive);
                            mContentValues.put(mDbHelper.mFieldUpdatedAt, mTimeFormateFull.format(currentLocalTime));
                            // After a server success the row is marked synced. The server's
                            // "patientnotes_id" from the response replaces the stored server id.
                            mContentValues.put(mDbHelper.mFieldIsSync, "1");
                            mContentValues.put(mDbHelper.mFieldServerNotesId, mJsonObject.getString("patientnotes_id"));
                            mContentValues.put(mDbHelper.mFieldServerClientID, strServerPatientID);
                            // As in the offline edit, the update targets the local row by the
                            // model's local id.
                            String[] mArray = {modelZaw.getPatinetNotesID()};
                            mDbHelper.updateRecord(mDbHelper.mTablePatientNotes, mContentValues, mDbHelper.mFieldId + "=?", mArray);

                            AlertDialog.Builder builder;
                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                builder = new AlertDialog.Builder(NoteActivity.this, R.style.Dialog);
                            } else {
                                builder = new AlertDialog.Builder(NoteActivity.this);
                            }
                            builder.setMessage("Notes updated successfully")
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                            Intent intent = new Intent();
                                            setResult(100, intent);
                                            finish();
                                        }
                                    });

                            AlertDialog alert = builder.create();
                            alert.show();
                        } else {

                            Date currentLocalTime = Calendar.getInstance().getTime();

                            ContentValues mContentValues = new ContentValues();
                            mContentValues.put(mDbHelper.mFieldUserId, mStringUSerID);
                            mContentValues.put(mDbHelper.mFieldAppClientID, strPtientID);
                            mContentValues.put(mDbHelper.mFieldZawID, mStringZawNo);
                            mContentValues.put(mDbHelper.mFieldNotes, mStringNotes);
                            mContentValues.put(mDbHelper.mFieldNotesColor, "" + Color.parseColor(mStrNotesColor));
                            mContentValues.put(mDbHelper.mFieldNotesStatus, mStringStatusActive);
                            mContentValues.put(mDbHelper.mFieldNotesDate, mTimeFormateFull.format(currentLocalTime));
                            mContentValues.put(mDbHelper.mFieldCreatedAt, mTimeFormateFull.format(currentLocalTime));
                            mContentValues.put(mDbHelper.mFieldUpdatedAt, mTimeFormateFull.format(currentLocalTime));
                            // A new row written after server success gets sync flag "1" and the
                            // server's id, unlike the offline insert's "0" and "-1".
                            mContentValues.put(mDbHelper.mFieldIsSync, "1");
                            mContentValues.put(mDbHelper.mFieldServerNotesId, mJsonObject.getString("patientnotes_id"));
                            mContentValues.put(mDbHelper.mFieldServerClientID, strServerPatientID);
                            // If getString above throws because "patientnotes_id" is missing,
                            // control skips this insert and lands in the catch below with no
                            // dialog shown.
                            if (mDbHelper.insertRecord(mDbHelper.mTablePatientNotes, mContentValues) != -1) {
                                System.out.println("Succeess");

                                AlertDialog.Builder builder;
                                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    builder = new AlertDialog.Builder(NoteActivity.this, R.style.Dialog);
                                } else {
                                    builder = new AlertDialog.Builder(NoteActivity.this);
                                }
                                builder.setMessage("Notes Added successfully")
                                        .setCancelable(false)
                                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                                Intent intent = new Intent();
                                                setResult(100, intent);
                                                finish();
                                            }
                                        });

                                builder.create().show();
                            } else {
                                System.out.println("fail");
                            }
                        }
                    } else {
                        // errorDialog shows the server's text. The screen stays open so the user
                        // can retry.
                        mUtility.errorDialog(mJsonObject.getString("message"));
                    }
                } catch (JSONException e) {

                }

            }
        }

    }

    /**
     * activityResumed here pairs with activityPaused in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Dr32cApp.activityResumed();
    }

    /**
     * HideProgress is called before super.onDestroy, while the activity is still valid.
     */
    @Override
    protected void onDestroy() {
        mUtility.HideProgress();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Dr32cApp.activityPaused();
    }

    /**
     * Delegates to the default, which finishes with no result set, the same as the back icon.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
