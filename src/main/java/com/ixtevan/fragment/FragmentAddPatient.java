/*
 * Android fragment that is both the create form and the edit form for a patient record, chosen by
 * the intent_isEditPatient argument read in onCreate. onCreateView binds the form and, in edit
 * mode, fills it from the parceled ModelPatient. It then wires the listeners and starts a
 * background read of the device contacts, so a number can later be picked into the mobile field.
 * Saving and deleting branch on connectivity. With internet, the AddPatient or DeletePatient task
 * calls the server through JSONParser and mirrors the result into the local client table. Without
 * it, the local row is written directly with is_sync "0" so it stays pending. The contact picker
 * dialog, its adapter and the ReadPhone task share the two contact lists, intSelectedPosition and
 * the isCalling and isOpenDialog flags.
 */
package com.ixtevan.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtevan.DentitionActivity;
import com.ixtevan.MainActivity;
import com.ixtevan.R;
import com.ixtevan.VOFiles.VoContactNumber;
import com.ixtevan.db.DBHelper;
import com.ixtevan.services.AgeCalculate;
import com.ixtevan.services.JSONParser;
import com.ixtevan.services.ModelPatient;
import com.ixtevan.utils.Constant;
import com.ixtevan.utils.URLClass;
import com.ixtevan.utils.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Borrows the host MainActivity's toolbar views (title, delete icon, share icon, sync label), so
 * it sets their text, visibility and listeners on create and resume and puts them back in
 * onDestroy.
 */
public class FragmentAddPatient extends Fragment {
    View rootView;
    private Button mButtonAddPatient;
    private EditText mEditTextFirstName;
    private EditText mEditTextLastName;
    private EditText mEditTextMobileNO;
    private EditText mEditTextEmail;
    private EditText mEditTextAddress;
    private EditText mEditTextPrescription;
    private TextView mEditTextDOB;
    private DatePickerDialog mDatePickerDialog;
    private TextView mTextViewAge;
    /**
     * Captured once in onCreateView; the date picker always opens on this day, not on the
     * patient's saved birth date.
     */
    private Calendar newCalendar;
    /**
     * Cast in onCreate, so the fragment can only be hosted by MainActivity; its public toolbar
     * fields are used throughout.
     */
    MainActivity mActivity;
    private Utility mUtility;
    private JSONParser mJsonParser;
    /**
     * In this multi-name declaration only mStrDOB gets an initializer. The other five start as
     * null until the edit fill or the save button assigns them.
     */
    private String mStrFirstName, mStrLastName, mStrMobileNo, mStrEmail, mStrAddress, mStrDOB = "";
    private String mStrUSerID;
    /**
     * mTimeFormateFull stamps every updated_at value written here. mSimpleDateFormat is the
     * dd-MM-yyyy pattern used both to write the picked birth date and to parse the saved one, so
     * the two sides depend on sharing it.
     */
    private SimpleDateFormat mTimeFormateFull, mSimpleDateFormat;
    /**
     * True when the form edits an existing patient; it decides the title, the button label, the
     * server endpoint, and whether a local row is updated or inserted.
     */
    private Boolean mBooleanIsEdit;
    /**
     * Set only in edit mode. The history, photos, notes, share and delete handlers all read it, so
     * those actions depend on edit mode.
     */
    private ModelPatient mModelPatient;
    private RelativeLayout mRelativeLayoutPhotoGallery, mRelativeLayoutNotes, mRelativeLayoutPatientHistory;
    private LinearLayout mLinearLayoutPatientMore;
    private ImageView mImageViewMoreLessDetails, mImageViewGender;
    private TextView mTextViewPatientId;
    /**
     * Tracks whether the extra-details section is expanded; flipped by the plus/minus image
     * together with its icon.
     */
    private boolean isMoreDetails = false;
    DBHelper mDbHelper;
    /**
     * mStrGender holds "0" for the male icon and "1" for the female icon. It stays "" in add mode
     * until the gender dialog sets it, and save refuses an empty value. mStrDiseases holds the
     * checked box numbers joined by commas.
     */
    private String mStrGender = "", mStrDiseases = "", mStrPrescription = "";
    private boolean isDiseases1 = false, isDiseases2 = false, isDiseases3 = false, isDiseases4 = false, isDiseases5 = false;
    private CheckBox mCheckBoxDiseases1, mCheckBoxDiseases2, mCheckBoxDiseases3, mCheckBoxDiseases4, mCheckBoxDiseases5;
    /**
     * The gender chooser dialog built in addPatientGender.
     */
    private Dialog myDialog;
    /**
     * Values written to the status column: saves store Active, and local deletes store Inactive
     * instead of removing the row.
     */
    private String mStringStatusActive = "Active";
    private String mStringStatusInActive = "Inactive";
    /**
     * The full-screen contact picker built in ShowConectDialog; the views below belong to it.
     */
    Dialog mDialog;
    ImageView mImageViewDialogClose, mImageViewOpenContetc, mImageViewContectDone;
    ListView mListViewContectList;
    /**
     * The list the picker shows and the adapter reads. The search filter replaces it with a new
     * list of matches, while mVoContactNumberArrayListTemp keeps every contact read.
     */
    public ArrayList<VoContactNumber> mVoContactNumberArrayList;
    public ArrayList<VoContactNumber> mVoContactNumberArrayListTemp;
    ContactListAdpater mContactListAdpater;
    EditText mEditTextSearchContect;
    /**
     * Index of the chosen row in the list currently shown, or -1 for none. It is reset before each
     * opening, and the done icon needs it set.
     */
    int intSelectedPosition = -1;
    Button mButtonDone;
    /**
     * isCalling is true while a ReadPhone task is running. isOpenDialog tells that task's
     * onPostExecute whether the user is waiting for the picker to open.
     */
    boolean isCalling = false;
    boolean isOpenDialog = false;

    /**
     * Reads the mode and, in edit mode, the patient before any view exists, so onCreateView can
     * use both. getArguments() is dereferenced for the boolean before the later bundle null check,
     * so the fragment has to be created with an arguments bundle.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (MainActivity) getActivity();
        mUtility = new Utility(mActivity);
        mJsonParser = new JSONParser();
        mTimeFormateFull = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        mDbHelper = new DBHelper(mActivity);
        mSimpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        // The logged-in user id from preferences; it is sent with each server save and stored in
        // each locally written row.
        mStrUSerID = mUtility.getAppPrefString(Constant.USER_ID);
        mBooleanIsEdit = getArguments().getBoolean("intent_isEditPatient");
        if (mBooleanIsEdit) {
            Bundle bundle = this.getArguments();
            if (bundle != null) {
                mModelPatient = bundle.getParcelable("intent_model_patient");
            }
        }
    }

    /**
     * Inflates and binds every view first, because the fill step and all the listeners below touch
     * those fields. It then fills the form in edit mode, registers the handlers and finally starts
     * the silent contact preload.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_add_patient, container, false);
        mEditTextFirstName = (EditText) rootView.findViewById(R.id.fragment_add_patient_edit_first_name);
        mEditTextLastName = (EditText) rootView.findViewById(R.id.fragment_add_patient_edit_last_name);
        mEditTextMobileNO = (EditText) rootView.findViewById(R.id.fragment_add_patient_edit_mobileno);
        mEditTextEmail = (EditText) rootView.findViewById(R.id.fragment_add_patient_edit_email);
        mEditTextAddress = (EditText) rootView.findViewById(R.id.fragment_add_patient_edit_address);
        mEditTextPrescription = (EditText) rootView.findViewById(R.id.fragment_add_patient_edit_prescriptions);
        mEditTextDOB = (TextView) rootView.findViewById(R.id.fragment_add_patient_edit_dob);
        mTextViewPatientId = (TextView) rootView.findViewById(R.id.fragment_add_patient_textview_patient_id);
        mTextViewAge = (TextView) rootView.findViewById(R.id.fragment_add_patient_textview_age);
        mButtonAddPatient = (Button) rootView.findViewById(R.id.fragment_add_patient_btn_add_patient);
        mImageViewMoreLessDetails = (ImageView) rootView.findViewById(R.id.fragment_add_imageview_more_details);
        mImageViewGender = (ImageView) rootView.findViewById(R.id.fragment_add_patient_imageview_patientimage);
        mLinearLayoutPatientMore = (LinearLayout) rootView.findViewById(R.id.fragment_add_patient_more_linearlayout);
        mRelativeLayoutPhotoGallery = (RelativeLayout) rootView.findViewById(R.id.fragment_add_patient_photo_gallery);
        mRelativeLayoutNotes = (RelativeLayout) rootView.findViewById(R.id.fragment_add_patient_dental_notes);
        mRelativeLayoutPatientHistory = (RelativeLayout) rootView.findViewById(R.id.fragment_add_patient_history);
        mCheckBoxDiseases1 = (CheckBox) rootView.findViewById(R.id.fragment_add_patient_checkbox_diseases_one);
        mCheckBoxDiseases2 = (CheckBox) rootView.findViewById(R.id.fragment_add_patient_checkbox_diseases_two);
        mCheckBoxDiseases3 = (CheckBox) rootView.findViewById(R.id.fragment_add_patient_checkbox_diseases_three);
        mCheckBoxDiseases4 = (CheckBox) rootView.findViewById(R.id.fragment_add_patient_checkbox_diseases_four);
        mCheckBoxDiseases5 = (CheckBox) rootView.findViewById(R.id.fragment_add_patient_checkbox_diseases_five);
        // Starts with the plus icon, matching isMoreDetails being false.
        mImageViewMoreLessDetails.setBackgroundResource(R.drawable.ic_account_plus);

        newCalendar = Calendar.getInstance();
        mEditTextDOB.setEnabled(true);
        mImageViewOpenContetc = (ImageView) rootView.findViewById(R.id.fragment_add_patient_img_contact);


        // Edit mode: copy the patient's values into both the string fields and the inputs, so an
        // unchanged form saves the same data.
        if (mBooleanIsEdit) {
            mActivity.mTextViewTitle.setText(getResources().getString(R.string.title_edit_patient));
            mButtonAddPatient.setText("Save");
            mStrFirstName = mModelPatient.getFirst_name();
            mStrLastName = mModelPatient.getLast_name();
            mStrMobileNo = mModelPatient.getMob_no();
            mStrEmail = mModelPatient.getEmail();
            mStrAddress = mModelPatient.getAddress();
            mStrDOB = mModelPatient.getDob();
            mStrGender = mModelPatient.getGender();
            mStrPrescription = mModelPatient.getPrescription();
            mEditTextFirstName.setText(mStrFirstName);
            mEditTextLastName.setText(mStrLastName);
            mEditTextMobileNO.setText(mStrMobileNo);
            mEditTextEmail.setText(mStrEmail);
            mEditTextAddress.setText(mStrAddress);
            mEditTextDOB.setText(mStrDOB);
            mEditTextPrescription.setText(mStrPrescription);
            // Shows the local row id, not the server id.
            mTextViewPatientId.setText(mModelPatient.getId());
            // Delete and share appear only while editing and the sync label is hidden; onDestroy
            // reverses all three.
            mActivity.mImageViewDelete.setVisibility(View.VISIBLE);
            mActivity.mImageViewShare.setVisibility(View.VISIBLE);
            mActivity.mTextViewSync.setVisibility(View.GONE);

            System.out.println("mStrDOB" + mStrDOB);
            // The age label is set only when the stored birth date parses as dd-MM-yyyy. A parse
            // failure prints the stack trace and leaves the label as inflated.
            if (mStrDOB != null && !mStrDOB.equalsIgnoreCase("")) {
                Calendar cal = Calendar.getInstance();
                try {
                    cal.setTime(mSimpleDateFormat.parse(mStrDOB));
                    AgeCalculate age = calculateAge(cal.getTime());
                    mTextViewAge.setText("Age  :- " + age.getYears());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            // Keeps "0" or "1" and shows the matching icon. A null or empty value falls back to
            // "0" and the male icon. Any other value is left as it is, with the header icon
            // unchanged.
            if (mStrGender != null && !mStrGender.equals("")) {
                if (mStrGender.equals("0")) {
                    mStrGender = "0";
                    mImageViewGender.setBackgroundResource(R.drawable.ic_patient_male);
                } else if (mStrGender.equals("1")) {
                    mStrGender = "1";
                    mImageViewGender.setBackgroundResource(R.drawable.ic_patient_female);

                }
            } else {
                mStrGender = "0";
                mImageViewGender.setBackgroundResource(R.drawable.ic_patient_male);
            }

            // After the gender block above, mStrGender is never empty, so the else branch runs
            // only when the stored diseases value is null. Boxes are restored by substring test,
            // so a stored "2,5" checks boxes two and five.
            if (mModelPatient.getDiseases() != null && !mStrGender.equals("")) {
                if (mModelPatient.getDiseases().contains("1")) {
                    mCheckBoxDiseases1.setChecked(true);

                }
                if (mModelPatient.getDiseases().contains("2")) {
                    mCheckBoxDiseases2.setChecked(true);
                }
                if (mModelPatient.getDiseases().contains("3")) {
                    mCheckBoxDiseases3.setChecked(true);
                }
                if (mModelPatient.getDiseases().contains("4")) {
                    mCheckBoxDiseases4.setChecked(true);
                }
                if (mModelPatient.getDiseases().contains("5")) {
                    mCheckBoxDiseases5.setChecked(true);
                }
            } else {
                mCheckBoxDiseases1.setChecked(false);
                mCheckBoxDiseases2.setChecked(false);
                mCheckBoxDiseases3.setChecked(false);
                mCheckBoxDiseases4.setChecked(false);
                mCheckBoxDiseases5.setChecked(false);
            }

        } else {
            // Add mode changes only the labels; mStrGender stays "" so the user has to open the
            // gender dialog before saving.
            mButtonAddPatient.setText(getResources().getString(R.string.title_add_patient));
            mActivity.mTextViewTitle.setText(getResources().getString(R.string.title_add_patient));
        }


        // Starts the class named FragmentAppointmentHistory as an activity, passing the patient's
        // local id.
        mRelativeLayoutPatientHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(mActivity, FragmentAppointmentHistory.class);
                mIntent.putExtra("intent_patientID", mModelPatient.getId());
                startActivity(mIntent);
            }
        });
        // Toggles the extra section and swaps the plus and minus icons in step with isMoreDetails.
        mImageViewMoreLessDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isMoreDetails) {
                    isMoreDetails = true;
                    mImageViewMoreLessDetails.setBackgroundResource(R.drawable.ic_account_minus);
                    mLinearLayoutPatientMore.setVisibility(View.VISIBLE);
                } else {
                    isMoreDetails = false;
                    mLinearLayoutPatientMore.setVisibility(View.GONE);
                    mImageViewMoreLessDetails.setBackgroundResource(R.drawable.ic_account_plus);

                }
            }
        });

        // The header image opens the gender chooser.
        mImageViewGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPatientGender();
            }
        });
        // The photo screen gets both the local id and the server id of the patient.
        mRelativeLayoutPhotoGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(mActivity, FragmentAddPatientPhotos.class);
                mIntent.putExtra("intent_patientID", mModelPatient.getId());
                mIntent.putExtra("intent_patientServerID", mModelPatient.getServer_client_id());
                startActivity(mIntent);
            }
        });
        // Replaces the listener on the activity's shared share icon. It shares the patient's web
        // URL as plain text through a chooser, and does nothing when the URL is null or empty.
        mActivity.mImageViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mModelPatient != null && mModelPatient.getWeb_url() != null && !mModelPatient.getWeb_url().equals("")) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, mModelPatient.getWeb_url());
                    intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                    startActivity(Intent.createChooser(intent, "Share"));
                }
            }
        });
        // Dental notes open DentitionActivity with the same pair of ids as the photo screen.
        mRelativeLayoutNotes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(mActivity, DentitionActivity.class);
                mIntent.putExtra("intent_patientID", mModelPatient.getId());
                mIntent.putExtra("intent_patientServerID", mModelPatient.getServer_client_id());
                startActivity(mIntent);
            }
        });
        // Delete asks for confirmation first. Only YES reaches the server or database code; NO
        // just cancels the dialog.
        mActivity.mImageViewDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                AlertDialog.Builder alertDialog;
                // On Lollipop and later the builder takes the app's Dialog style; older releases
                // use the default theme. The same split is repeated for each dialog in this file.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    alertDialog = new AlertDialog.Builder(mActivity, R.style.Dialog);
                } else {
                    alertDialog = new AlertDialog.Builder(mActivity);
                }
                alertDialog.setTitle("Confirmation");
                alertDialog.setMessage("Are you sure you want delete this patient?");
                alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        if (mUtility.haveInternet()) {
                            // A server id that is null, empty or "-1" means the patient never
                            // reached the server, so there is nothing to delete remotely and the
                            // row is retired locally instead.
                            if (mModelPatient.getServer_client_id() != null && !mModelPatient.getServer_client_id().equals("") && !mModelPatient.getServer_client_id().equals("-1")) {
                                new DeletePatient().execute();
                            } else {
                                // Soft delete: the row is kept, marked Inactive, timestamped and
                                // flagged unsynced with is_sync "0".
                                java.util.Date currentLocalTime = Calendar.getInstance().getTime();
                                ContentValues mContentValues = new ContentValues();
                                mContentValues.put(DBHelper.mFieldStatus, mStringStatusInActive);
                                mContentValues.put(DBHelper.mFieldUpdatedAt, mTimeFormateFull.format(currentLocalTime));
                                mContentValues.put(DBHelper.mFieldIsSync, "0");
                                String[] mArray = {mModelPatient.getId()};
                                mDbHelper.updateRecord(DBHelper.mTableClient, mContentValues, DBHelper.mFieldId + "=?", mArray);
                                AlertDialog.Builder builder;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    builder = new AlertDialog.Builder(mActivity, R.style.Dialog);
                                } else {
                                    builder = new AlertDialog.Builder(mActivity);
                                }
                                builder.setMessage("Patient Deleted Successfully")
                                        .setCancelable(false)
                                        .setPositiveButton(mActivity.getString(R.string.ok),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        dialog.dismiss();
                                                        // Leaves the form only after the user acknowledges
                                                        // the message, because the dialog cannot be
                                                        // cancelled.
                                                        mActivity.onBackPressed();
                                                    }
                                                });
                                builder.create().show();
                            }
                        } else {
                            // Offline, every delete is the same local soft delete, even when a
                            // server id exists; is_sync "0" leaves the change pending.
                            java.util.Date currentLocalTime = Calendar.getInstance().getTime();
                            ContentValues mContentValues = new ContentValues();
                            mContentValues.put(DBHelper.mFieldStatus, mStringStatusInActive);
                            mContentValues.put(DBHelper.mFieldUpdatedAt, mTimeFormateFull.format(currentLocalTime));
                            mContentValues.put(DBHelper.mFieldIsSync, "0");
                            String[] mArray = {mModelPatient.getId()};
                            mDbHelper.updateRecord(DBHelper.mTableClient, mContentValues, DBHelper.mFieldId + "=?", mArray);
                            AlertDialog.Builder builder;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                builder = new AlertDialog.Builder(mActivity, R.style.Dialog);
                            } else {
                                builder = new AlertDialog.Builder(mActivity);
                            }
                            builder.setMessage("Patient Deleted Successfully")
                                    .setCancelable(false)
                                    .setPositiveButton(mActivity.getString(R.string.ok),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.dismiss();
                                                    mActivity.onBackPressed();
                                                }
                                            });
                            builder.create().show();


                        }

                    }
                });

                alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                alertDialog.show();
            }
        });

        // Save reads the inputs, validates them, builds the diseases string, then either starts
        // AddPatient or writes the local row.
        mButtonAddPatient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed input values overwrite whatever the edit fill loaded, so the fields
                // reflect the form at the moment of the tap.
                mStrFirstName = mEditTextFirstName.getText().toString().trim();
                mStrLastName = mEditTextLastName.getText().toString().trim();
                mStrMobileNo = mEditTextMobileNO.getText().toString().trim();
                mStrEmail = mEditTextEmail.getText().toString().trim();
                mStrAddress = mEditTextAddress.getText().toString().trim();
                mStrDOB = mEditTextDOB.getText().toString().trim();
                mStrPrescription = mEditTextPrescription.getText().toString().trim();

                // Checks run in order: first name, last name, mobile number, gender. The first
                // failure shows its message and stops. Email, address, birth date and prescription
                // may be empty.
                if (mStrFirstName.equalsIgnoreCase("")) {
                    mUtility.errorDialog("Please enter First Name.");
                } else if (mStrLastName.equalsIgnoreCase("")) {
                    mUtility.errorDialog("Please enter Last Name.");
                } else if (mStrMobileNo.equalsIgnoreCase("")) {
                    mUtility.errorDialog("Please Enter mobile no");
                } else if (mStrGender.equalsIgnoreCase("")) {
                    mUtility.errorDialog("Please select yout gender");
                } else {
                    // Box numbers are appended with a trailing comma. For example, boxes one and
                    // four give "1,4,", which the next step trims to "1,4".
                    StringBuilder temoDisease = new StringBuilder();
                    if (mCheckBoxDiseases1.isChecked()) {
                        temoDisease.append("1,");
                    }
                    if (mCheckBoxDiseases2.isChecked()) {
                        temoDisease.append("2,");
                    }
                    if (mCheckBoxDiseases3.isChecked()) {
                        temoDisease.append("3,");
                    }
                    if (mCheckBoxDiseases4.isChecked()) {
                        temoDisease.append("4,");
                    }
                    if (mCheckBoxDiseases5.isChecked()) {
                        temoDisease.append("5,");
                    }
                    // The builder is never null. When no box is checked, mStrDiseases keeps its
                    // previous value: "" at first, or the string from an earlier tap on this form.
                    if (temoDisease != null && !temoDisease.toString().equals("")) {
                        mStrDiseases = temoDisease.toString().substring(0, temoDisease.toString().length() - 1);
                    }
                    System.out.println("mStrDiseases ---" + mStrDiseases);

                    // Online saves go through the server. Offline saves update the local row by
                    // local id, or add one for a new patient, and mark it unsynced with is_sync "0".
                    if (mUtility.haveInternet()) {
                        new AddPatient().execute();
                    } else {
                        // Offline save builds the full row from the fields just read.
                        java.util.Date currentLocalTime = Calendar.getInstance().getTime();
                        ContentValues mContentValues = new ContentValues();
                        mContentValues.put(DBHelper.mFieldUserId, mStrUSerID);
                        mContentValues.put(DBHelper.mFieldFirstName, mStrFirstName);
                        mContentValues.put(DBHelper.mFieldLastName, mStrLastName);
                        mContentValues.put(DBHelper.mFieldMobNo, mStrMobileNo);
                        mContentValues.put(DBHelper.mFieldEmail, mStrEmail);
                        mContentValues.put(DBHelper.mFieldAddress, mStrAddress);
                        mContentValues.put(DBHelper.mFieldDOB, mStrDOB);
                        mContentValues.put(DBHelper.mFieldGender, mStrGender);
                        mContentValues.put(DBHelper.mFieldDiseases, mStrDiseases);
                        mContentValues.put(DBHelper.mFieldStatus, mStringStatusActive);
                        // The web URL is carried over from the loaded patient; offline there is no
                        // server reply to supply one. A new patient is stored as a new row.
                        mContentValues.put(DBHelper.mFieldWebURL, mBooleanIsEdit ? mModelPatient.getWeb_url() : "");
                        mContentValues.put(DBHelper.mFieldPrescription, mStrPrescription);
                        // The stamp is the device's local time in yyyy-MM-dd HH:mm:ss.
                        mContentValues.put(DBHelper.mFieldUpdatedAt, mTimeFormateFull.format(currentLocalTime));
                        mContentValues.put(DBHelper.mFieldIsSync, "0");
                        if (mBooleanIsEdit) {
                            String[] mArray = {mModelPatient.getId()};
                            mDbHelper.updateRecord(DBHelper.mTableClient, mContentValues, DBHelper.mFieldId + "=?", mArray);
                        } else {
                            mDbHelper.insertRecord(DBHelper.mTableClient, mContentValues);
                        }
                        AlertDialog.Builder builder;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            builder = new AlertDialog.Builder(mActivity, R.style.Dialog);
                        } else {
                            builder = new AlertDialog.Builder(mActivity);
                        }
                        // The same message is shown for an offline insert and an offline update.
                        builder.setMessage("Patient Updated Successfully")
                                .setCancelable(false)
                                .setPositiveButton(mActivity.getString(R.string.ok),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                                mActivity.onBackPressed();

                                            }
                                        });
                        builder.create().show();
                    }
                }

            }
        });
        // Tapping the birth date opens a picker; both branches share the same date handler and
        // differ only in theme.
        mEditTextDOB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Lollipop and later use the DialogTheme style for the picker.
                    mDatePickerDialog = new DatePickerDialog(mActivity, R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            Calendar newDate = Calendar.getInstance();
                            // Calendar.set keeps the current time of day, but only the date part
                            // is formatted, so the stored value is a pure dd-MM-yyyy string.
                            newDate.set(year, monthOfYear, dayOfMonth);
                            mStrDOB = mSimpleDateFormat.format(newDate.getTime());
                            mEditTextDOB.setText(mStrDOB);
                            Log.e("mStrDOB", mStrDOB);
                            // The age label is recomputed from the picked day so it matches the
                            // field at once.
                            AgeCalculate age = calculateAge(newDate.getTime());
                            mTextViewAge.setText("Age  :- " + age.getYears());

                        }

                    }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
                    // The upper bound is one second before now, so future days cannot be chosen
                    // while today still can.
                    mDatePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);
                } else {
                    mDatePickerDialog = new DatePickerDialog(mActivity, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            Calendar newDate = Calendar.getInstance();
                            newDate.set(year, monthOfYear, dayOfMonth);
                            mStrDOB = mSimpleDateFormat.format(newDate.getTime());
                            mEditTextDOB.setText(mStrDOB);
                            Log.e("mStrDOB", mStrDOB);
                            AgeCalculate age = calculateAge(newDate.getTime());
                            mTextViewAge.setText("Age  :- " + age.getYears());

                        }

                    }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
                    mDatePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);
                }

                mDatePickerDialog.show();

            }
        });
        // The contact icon has three cases. With contacts loaded and no read running, the picker
        // opens at once. With a read still running, it shows progress and lets that read open the
        // picker. With no contacts, it starts a new read that opens the picker when done.
        mImageViewOpenContetc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVoContactNumberArrayList != null && mVoContactNumberArrayList.size() > 0) {
                    intSelectedPosition = -1;
                    if (isCalling) {
                        isOpenDialog = true;
                        mUtility.ShowProgress();
                    } else {
                        ShowConectDialog();
                    }
                } else {
                    // Null or empty list: the new task shows progress because isOpenDialog is
                    // true, and it opens the picker in onPostExecute.
                    isCalling = true;
                    isOpenDialog = true;
                    new ReadPhone().execute();
                }
            }
        });


        // Preload with isOpenDialog false, so no progress appears and no picker opens; it only
        // fills the lists ahead of the first tap.
        isCalling = true;
        isOpenDialog = false;
        new ReadPhone().execute();

        return rootView;
    }


    /**
     * Opens a small dialog that reuses the add-patient popup layout with its name and mobile
     * inputs hidden, leaving the two gender images. Tapping an image writes mStrGender at once and
     * gives that image the layout_normal background and the other a white one. Save only copies
     * the choice to the header icon. Cancel dismisses without restoring mStrGender, so a tapped
     * choice stays in effect for the next save even though the header icon keeps its old image.
     */
    public void addPatientGender() {
        myDialog = new Dialog(mActivity);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.fragment_add_patient_new);
        myDialog.setCancelable(true);
        Button mButtonSave = (Button) myDialog
                .findViewById(R.id.popup_textview_button_save);
        Button mButtonCancel = (Button) myDialog
                .findViewById(R.id.popup_textview_button_cancel);

        final ImageView mImageviewProfilePicMale = (ImageView) myDialog.findViewById(R.id.fragment_add_patient_imageview_maleimage);
        final ImageView mImageviewProfilePicFeMale = (ImageView) myDialog.findViewById(R.id.fragment_add_patient_imageview_femaletimage);

        LinearLayout fragment_add_popup_ll_name = (LinearLayout) myDialog.findViewById(R.id.fragment_add_popup_ll_name);
        EditText edittext_patient_mobileno = (EditText) myDialog.findViewById(R.id.fragment_add_popup_textview_patient_mobileno);

        fragment_add_popup_ll_name.setVisibility(View.GONE);
        edittext_patient_mobileno.setVisibility(View.GONE);

        // Male is highlighted by default. With mStrGender "", that highlight shows while the value
        // stays empty until an image is tapped.
        mImageviewProfilePicMale.setBackgroundResource(R.color.layout_normal);

        // A saved "0" or "1" moves the highlight to the matching image; other values keep the
        // default.
        if (mStrGender != null && !mStrGender.equals("")) {
            if (mStrGender.equals("0")) {
                mStrGender = "0";
                mImageviewProfilePicMale.setBackgroundResource(R.color.layout_normal);
                mImageviewProfilePicFeMale.setBackgroundResource(R.color.white);
            } else if (mStrGender.equals("1")) {
                mStrGender = "1";
                mImageviewProfilePicMale.setBackgroundResource(R.color.white);
                mImageviewProfilePicFeMale.setBackgroundResource(R.color.layout_normal);

            }
        }
        mImageviewProfilePicMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStrGender = "0";
                mImageviewProfilePicMale.setBackgroundResource(R.color.layout_normal);
                mImageviewProfilePicFeMale.setBackgroundResource(R.color.white);
            }
        });
        mImageviewProfilePicFeMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStrGender = "1";
                mImageviewProfilePicMale.setBackgroundResource(R.color.white);
                mImageviewProfilePicFeMale.setBackgroundResource(R.color.layout_normal);
            }
        });
        mButtonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any value other than "0" shows the female icon, including "", which leaves
                // mStrGender empty behind a female icon until an image is tapped.
                if (mStrGender.equals("0")) {
                    mImageViewGender.setBackgroundResource(R.drawable.ic_patient_male);
                } else {
                    mImageViewGender.setBackgroundResource(R.drawable.ic_patient_female);
                }
                myDialog.dismiss();
            }
        });
        mButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard before closing.
                mUtility.hideKeyboard();
                myDialog.dismiss();
            }
        });
        myDialog.show();
    }

    /**
     * Splits the time from birthDate to now into years, months and days by borrowing across month
     * and year edges. Example: born on day 20 of month 8, today is day 10 of month 3, thirty
     * calendar years later. Months give 3 - 8 = -5, so years drop to 29 and months become (12 - 8)
     * + 3 = 7. Because 10 < 20, months drop to 6. Days borrow from month 2: if it has 28 days, 28
     * - 20 + 10 = 18. The result is 29 years, 6 months, 18 days.
     */
    private static AgeCalculate calculateAge(Date birthDate) {
        Calendar birthDay = Calendar.getInstance();
        birthDay.setTimeInMillis(birthDate.getTime());
        long currentTime = System.currentTimeMillis();
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(currentTime);
        // The +1 on both months cancels in the subtraction; it only matters in the borrow formula
        // below.
        int year = now.get(Calendar.YEAR) - birthDay.get(Calendar.YEAR);
        int month = (now.get(Calendar.MONTH) + 1) - (birthDay.get(Calendar.MONTH) + 1);
        // The birthday month comes later in the year than the current month, so a year has not yet
        // completed. Months are counted from the birth month to the current one, less one more if
        // the current day has not reached the birth day.
        if (month < 0) {
            year--;
            month = (12 - (birthDay.get(Calendar.MONTH) + 1)) + (now.get(Calendar.MONTH) + 1);
            if (now.get(Calendar.DAY_OF_MONTH) < birthDay.get(Calendar.DAY_OF_MONTH)) {
                month--;
            }
        } else if (month == 0) {
            if (now.get(Calendar.DAY_OF_MONTH) < birthDay.get(Calendar.DAY_OF_MONTH)) {
                year--;
                month = 11;
            }
        }
        // Days past the last monthly anniversary; equal day numbers give zero.
        int day = 0;
        if (now.get(Calendar.DAY_OF_MONTH) > birthDay.get(Calendar.DAY_OF_MONTH)) {
            day = now.get(Calendar.DAY_OF_MONTH) - birthDay.get(Calendar.DAY_OF_MONTH);
        } else if (now.get(Calendar.DAY_OF_MONTH) < birthDay.get(Calendar.DAY_OF_MONTH)) {
            // Before this month's anniversary, days are borrowed from the previous month's real
            // length. That is why now is stepped back one month before getActualMaximum.
            int today = now.get(Calendar.DAY_OF_MONTH);
            now.add(Calendar.MONTH, -1);
            day = now.getActualMaximum(Calendar.DAY_OF_MONTH) - birthDay.get(Calendar.DAY_OF_MONTH) + today;
        } else {
            day = 0;
            if (month == 12) {
                year++;
                month = 0;
            }
        }
        // The constructor takes day, month, year in that order; callers in this file read only
        // getYears().
        return new AgeCalculate(day, month, year);
    }

    /**
     * Resets the shared title on each return, because screens opened from here can change the same
     * activity title view.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBooleanIsEdit) {
            mActivity.mTextViewTitle.setText(getString(R.string.title_edit_patient));
        } else {
            mActivity.mTextViewTitle.setText(getString(R.string.title_add_patient));
        }
    }

    /**
     * Hides any progress shown by a running task before the view goes away; the tasks themselves
     * check isAdded() before hiding it.
     */
    @Override
    public void onDestroyView() {
        mUtility.HideProgress();
        super.onDestroyView();
    }

    /**
     * Puts the activity's toolbar back to its list state after editing showed delete and share and
     * hid sync.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mActivity.mImageViewDelete.setVisibility(View.GONE);
        mActivity.mImageViewShare.setVisibility(View.GONE);
        mActivity.mTextViewSync.setVisibility(View.VISIBLE);
    }


    /**
     * Runs on ReadPhone's background thread and needs the READ_CONTACTS permission for
     * ContactsContract queries. Both lists are replaced at the start, so the main thread can see a
     * partly filled list while the read runs, which the contact icon handler relies on. Each phone
     * number of the five handled types becomes its own entry, so a contact with a home and a
     * mobile number appears twice under one name.
     */
    public void ReadPhoneContacts(Context cntx) {
        mVoContactNumberArrayList = new ArrayList<VoContactNumber>();
        mVoContactNumberArrayListTemp = new ArrayList<VoContactNumber>();
        ContentResolver cr = cntx.getContentResolver();
        // Sorting on UPPER(display name) orders contacts alphabetically without regard to case.
        Cursor cur = cr
                .query(ContactsContract.Contacts.CONTENT_URI,
                        null,
                        null,
                        null,
                        "UPPER(" + ContactsContract.Contacts.DISPLAY_NAME + ")"
                                + " ASC");
        Integer contactsCount = cur.getCount(); // number of contacts in the contacts list
        if (contactsCount > 0) {
            while (cur.moveToNext()) {
                String id = cur.getString(cur
                        .getColumnIndex(ContactsContract.Contacts._ID));
                String contactName = cur
                        .getString(cur
                                .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                // HAS_PHONE_NUMBER is read as a string and parsed; the phone query below runs only
                // for contacts whose flag is above zero.
                if (Integer
                        .parseInt(cur.getString(cur
                                .getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {

                    // all phone numbers of this contact
                    Cursor pCur = cntx
                            .getContentResolver()
                            .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                    null,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                            + " = ?", new String[]{id}, null);
                    while (pCur.moveToNext()) {
                        int phoneType = pCur
                                .getInt(pCur
                                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                        String phoneNo = pCur
                                .getString(pCur
                                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        // Only home, mobile, work mobile, work and other numbers are kept, each
                        // labelled with its type name. Every other type falls to default and is
                        // dropped.
                        switch (phoneType) {
                            case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                                VoContactNumber mVoContactNumber = new VoContactNumber();
                                mVoContactNumber.setmStringName(contactName);
                                mVoContactNumber.setmStringType("HOME");
                                mVoContactNumber.setmStringPhoneNo(phoneNo);
                                mVoContactNumberArrayList.add(mVoContactNumber);
                                Log.e(contactName + ": TYPE_HOME", " "
                                        + phoneNo);
                                break;

                            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                                VoContactNumber mVoContactNumberMOBILE = new VoContactNumber();
                                mVoContactNumberMOBILE.setmStringName(contactName);
                                mVoContactNumberMOBILE.setmStringType("MOBILE");
                                mVoContactNumberMOBILE.setmStringPhoneNo(phoneNo);
                                mVoContactNumberArrayList.add(mVoContactNumberMOBILE);
                                Log.e(contactName + ": TYPE_MOBILE", " "
                                        + phoneNo);
                                break;

                            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:
                                Log.e(contactName + ": TYPE_WORK_MOBILE", " "
                                        + phoneNo);
                                VoContactNumber mVoContactNumberWORK_MOBILE = new VoContactNumber();
                                mVoContactNumberWORK_MOBILE.setmStringName(contactName);
                                mVoContactNumberWORK_MOBILE.setmStringType("WORK_MOBILE");
                                mVoContactNumberWORK_MOBILE.setmStringPhoneNo(phoneNo);
                                mVoContactNumberArrayList.add(mVoContactNumberWORK_MOBILE);

                                break;
                            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                                Log.e(contactName + ": TYPE_WORK", " "
                                        + phoneNo);
                                VoContactNumber mVoContactNumberWORK = new VoContactNumber();
                                mVoContactNumberWORK.setmStringName(contactName);
                                mVoContactNumberWORK.setmStringType("WORK");
                                mVoContactNumberWORK.setmStringPhoneNo(phoneNo);
                                mVoContactNumberArrayList.add(mVoContactNumberWORK);

                                break;
                            case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
                                Log.e(contactName + ": TYPE_OTHER", " "
                                        + phoneNo);
                                VoContactNumber mVoContactNumberOTHER = new VoContactNumber();
                                mVoContactNumberOTHER.setmStringName(contactName);
                                mVoContactNumberOTHER.setmStringType("OTHER");
                                mVoContactNumberOTHER.setmStringPhoneNo(phoneNo);
                                mVoContactNumberArrayList.add(mVoContactNumberOTHER);

                                break;

                            default:
                                break;
                        }
                    }
                    pCur.close();
                }
            }
            cur.close();
            // The full copy is made only when at least one contact exists; it is the source the
            // search filter draws from.
            mVoContactNumberArrayListTemp.addAll(mVoContactNumberArrayList);
        }

    }

    /**
     * Posts the hide through a Handler made on the calling thread, 50 ms later, so the dialog's
     * dismissal can settle first. The view is the activity's focused view, used for its window
     * token.
     */
    public void closeKB(final View view) {
        // Hide the keyboard after a short delay
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 50);
    }

    /**
     * Builds a new full-screen translucent picker each time it is called, with a new adapter over
     * the shared list. setCancelable(false) means back and outside touches do not close it; only
     * the close and done icons do.
     */
    public void ShowConectDialog() {
        mDialog = new Dialog(mActivity, android.R.style.Theme_Translucent_NoTitleBar);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mDialog.setCancelable(false);
        mDialog.setContentView(R.layout.popup_contact_list);
        mListViewContectList = (ListView) mDialog.findViewById(R.id.popup_contect_list_listview);
        mImageViewDialogClose = (ImageView) mDialog.findViewById(R.id.popup_contect_list_imageview_close);
        mImageViewContectDone = (ImageView) mDialog.findViewById(R.id.popup_contect_list_imageview_done);
        mEditTextSearchContect = (EditText) mDialog.findViewById(R.id.popup_contect_list_edit_search);
        mButtonDone = (Button) mDialog.findViewById(R.id.popup_contect_list_btn_done);
        mContactListAdpater = new ContactListAdpater();
        mListViewContectList.setAdapter(mContactListAdpater);

        mListViewContectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a row writes its number into the mobile field at once, so the close
                // icon also keeps it. The position indexes the list shown, which may be the
                // filtered one.
                intSelectedPosition = position;
                mContactListAdpater.notifyDataSetChanged();
                mEditTextMobileNO.setText(mVoContactNumberArrayList.get(position).getmStringPhoneNo());
            }
        });

        mImageViewDialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close needs no selection; any number already chosen stays in the mobile field.
                mDialog.dismiss();

                if (getActivity().getCurrentFocus() != null) {
                    closeKB(getActivity().getCurrentFocus());
                }
            }
        });
        mImageViewContectDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done refuses to close while nothing is selected; intSelectedPosition is reset to
                // -1 before every opening.
                if (intSelectedPosition == -1) {
                    mUtility.errorDialog("Please select phono number.");
                } else {
                    mDialog.dismiss();
                    if (getActivity().getCurrentFocus() != null) {
                        closeKB(getActivity().getCurrentFocus());
                    }
                }

            }
        });

        mEditTextSearchContect.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke rebuilds the shown list from the full list with a
                // case-insensitive name match. Typing "an" keeps every entry whose lowercased name
                // contains "an", and an empty query restores all of them. The adapter reads the
                // field, so notifying it is enough.
                mVoContactNumberArrayList = new ArrayList<>();
                if (s.length() > 0) {
                    for (int i = 0; i < mVoContactNumberArrayListTemp.size(); i++) {
                        if (mVoContactNumberArrayListTemp.get(i).getmStringName().toLowerCase().contains(s.toString().toLowerCase())) {
                            mVoContactNumberArrayList.add(mVoContactNumberArrayListTemp.get(i));
                        }
                    }
                } else {
                    mVoContactNumberArrayList.addAll(mVoContactNumberArrayListTemp);

                }
                mContactListAdpater.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        mDialog.show();
    }

    /**
     * Reads mVoContactNumberArrayList on every call rather than holding its own copy, so
     * reassigning the field in the search filter changes what it shows. Rows reuse convertView
     * with a DataHolder tag to avoid repeated lookups.
     */
    public class ContactListAdpater extends BaseAdapter {
        DataHolder mDataHolder;

        @Override
        public int getCount() {
            return mVoContactNumberArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return mVoContactNumberArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated and its views are cached in the tag; recycled rows take their
            // holder back from the tag.
            if (convertView == null) {
                convertView = mActivity.getLayoutInflater().inflate(R.layout.raw_popup_contact_list, parent, false);
                mDataHolder = new DataHolder();
                mDataHolder.mTextViewName = (TextView) convertView.findViewById(R.id.raw_popup_contact_list_name);
                mDataHolder.mTextViewNumber = (TextView) convertView.findViewById(R.id.raw_popup_contact_list_number);
                mDataHolder.mTextViewType = (TextView) convertView.findViewById(R.id.raw_popup_contact_list_type);
                mDataHolder.mImageViewSelected = (ImageView) convertView.findViewById(R.id.raw_popup_contact_list_selected);
                convertView.setTag(mDataHolder);
            } else {
                mDataHolder = (DataHolder) convertView.getTag();
            }
            mDataHolder.mTextViewName.setText(mVoContactNumberArrayList.get(position).getmStringName());
            mDataHolder.mTextViewNumber.setText(mVoContactNumberArrayList.get(position).getmStringPhoneNo());
            mDataHolder.mTextViewType.setText(mVoContactNumberArrayList.get(position).getmStringType());

            // Only the row at intSelectedPosition gets the selected icon; every other row is
            // reset, because recycled views may carry the old icon.
            if (position == intSelectedPosition) {
                mDataHolder.mImageViewSelected.setImageResource(R.drawable.ic_contect_selected);
            } else {
                mDataHolder.mImageViewSelected.setImageResource(R.drawable.ic_contect_unselected);
            }
            return convertView;
        }

        class DataHolder {
            TextView mTextViewName;
            TextView mTextViewNumber;
            TextView mTextViewType;
            ImageView mImageViewSelected;
        }
    }

    /**
     * Loads contacts off the main thread. The shared flags decide whether progress shows and
     * whether the picker opens when the load finishes.
     */
    public class ReadPhone extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Progress appears only when the user asked for the picker, not during the silent
            // preload.
            if (isOpenDialog == true) {
                mUtility.ShowProgress();
            }


        }

        @Override
        protected Void doInBackground(Void... params) {

            ReadPhoneContacts(mActivity);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // isCalling is cleared first so later taps open the picker directly. Progress is
            // hidden only while the fragment is still attached.
            isCalling = false;
            if (isAdded()) {
                mUtility.HideProgress();
            }
            // A tap made during the load set isOpenDialog. The flag is consumed here, the
            // selection is cleared, and the picker opens.
            if (isOpenDialog == true) {
                isOpenDialog = false;
                intSelectedPosition = -1;
                ShowConectDialog();
            }
        }
    }

    /**
     * Sends the form to the server and, on success, mirrors the saved values into the local client
     * table as a synced row.
     */
    public class AddPatient extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mUtility.ShowProgress();
        }

        @Override
        protected String doInBackground(String... params) {
            // Edit mode posts to EDIT_PATIENT with the patient's server id and a true flag. Add
            // mode posts to ADD_PATIENT with an empty id and false. The field values come from the
            // save button.
            return mBooleanIsEdit ? (!isMoreDetails ? mJsonParser.AddPatient(URLClass.EDIT_PATIENT, mStrUSerID, mModelPatient.getServer_client_id(), mStrFirstName, mStrLastName, mStrMobileNo, mStrEmail, mStrAddress, mStrDOB, mStrGender, mStrDiseases, mStrPrescription, true)
                    : mJsonParser.AddPatient(URLClass.EDIT_PATIENT, mStrUSerID, mModelPatient.getServer_client_id(), mStrFirstName, mStrLastName, mStrMobileNo, mStrEmail, mStrAddress, mStrDOB, mStrGender, mStrDiseases, mStrPrescription, true))
                    : (mJsonParser.AddPatient(URLClass.ADD_PATIENT, mStrUSerID, "", mStrFirstName, mStrLastName, mStrMobileNo, mStrEmail, mStrAddress, mStrDOB, mStrGender, mStrDiseases, mStrPrescription, false));
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (isAdded()) {
                mUtility.HideProgress();
            }
            // A null reply only hides the progress; no message is shown and nothing is written.
            if (result != null) {
                System.out.println("result...." + result);

                try {
                    JSONObject mJsonObject = new JSONObject(result);
                    // A success value of "1" shows the server message and clears the main inputs.
                    // It then writes the local row from the values captured at save time, not from
                    // the cleared fields.
                    if (mJsonObject.getString("success").equalsIgnoreCase("1")) {
                        mUtility.errorDialog(mJsonObject.getString("message"));
                        mEditTextFirstName.setText("");
                        mEditTextLastName.setText("");
                        mEditTextMobileNO.setText("");
                        mEditTextEmail.setText("");
                        mEditTextAddress.setText("");
                        mEditTextDOB.setText("");

                        java.util.Date currentLocalTime = Calendar.getInstance().getTime();
                        ContentValues mContentValues = new ContentValues();
                        mContentValues.put(DBHelper.mFieldUserId, mStrUSerID);
                        mContentValues.put(DBHelper.mFieldFirstName, mStrFirstName);
                        mContentValues.put(DBHelper.mFieldLastName, mStrLastName);
                        mContentValues.put(DBHelper.mFieldMobNo, mStrMobileNo);
                        mContentValues.put(DBHelper.mFieldEmail, mStrEmail);
                        mContentValues.put(DBHelper.mFieldAddress, mStrAddress);
                        mContentValues.put(DBHelper.mFieldDOB, mStrDOB);
                        mContentValues.put(DBHelper.mFieldGender, mStrGender);
                        mContentValues.put(DBHelper.mFieldDiseases, mStrDiseases);
                        mContentValues.put(DBHelper.mFieldStatus, mStringStatusActive);
                        mContentValues.put(DBHelper.mFieldUpdatedAt, mTimeFormateFull.format(currentLocalTime));
                        // is_sync "1" marks the row as matching the server, unlike the "0" written
                        // offline.
                        mContentValues.put(DBHelper.mFieldIsSync, "1");
                        // The reply must carry web_url and patient_id. A missing key throws
                        // JSONException into the empty catch, which also skips the local write and
                        // the dialog.
                        mContentValues.put(DBHelper.mFieldWebURL, mJsonObject.getString("web_url"));
                        mContentValues.put(DBHelper.mFieldPrescription, mStrPrescription);
                        // Storing the server id lets a later delete reach the server, since the
                        // delete handler checks this value.
                        mContentValues.put(DBHelper.mFieldServerClientID, mJsonObject.getString("patient_id"));
                        // Edit updates the row by local id; add inserts a new row.
                        if (mBooleanIsEdit) {
                            String[] mArray = {mModelPatient.getId()};
                            mDbHelper.updateRecord(DBHelper.mTableClient, mContentValues, DBHelper.mFieldId + "=?", mArray);
                        } else {
                            mDbHelper.insertRecord(DBHelper.mTableClient, mContentValues);
                        }
                        AlertDialog.Builder builder;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            builder = new AlertDialog.Builder(mActivity, R.style.Dialog);
                        } else {
                            builder = new AlertDialog.Builder(mActivity);
                        }
                        builder.setMessage("Patient Updated Successfully")
                                .setCancelable(false)
                                .setPositiveButton(mActivity.getString(R.string.ok),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                                mActivity.onBackPressed();
                                            }
                                        });
                        builder.create().show();

                    } else {
                        // Any other success value shows the server message; the local table is not
                        // touched.
                        mUtility.errorDialog(mJsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                }
            }

        }
    }

    /**
     * Deletes the patient on the server and, on success, removes the matching local row.
     */
    public class DeletePatient extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mUtility.ShowProgress();
        }

        @Override
        protected String doInBackground(String... params) {
            // Reached only after the delete handler has checked that the server id is non-empty
            // and not "-1".
            return mJsonParser.DeletePatient(URLClass.DELETE_PATIENT, mModelPatient.getServer_client_id());
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (isAdded()) {
                mUtility.HideProgress();
            }
            if (result != null) {
                System.out.println("result...." + result);

                try {
                    JSONObject mJsonObject = new JSONObject(result);
                    if (mJsonObject.getString("success").equalsIgnoreCase("1")) {
                        // Unlike the offline soft delete, this removes the row outright, matched
                        // on the server id the reply returns in patient_id.
                        String[] mArray = {mJsonObject.getString("patient_id")};
                        mDbHelper.onDelete(DBHelper.mTableClient, DBHelper.mFieldServerClientID + "=?", mArray);

                        AlertDialog.Builder builder;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            builder = new AlertDialog.Builder(mActivity, R.style.Dialog);
                        } else {
                            builder = new AlertDialog.Builder(mActivity);
                        }
                        builder.setMessage("Patient Deleted Successfully")
                                .setCancelable(false)
                                .setPositiveButton(mActivity.getString(R.string.ok),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                                mActivity.onBackPressed();
                                            }
                                        });
                        builder.create().show();
                    } else {
                        // On failure the server message is shown and the local row stays as it
                        // was.
                        mUtility.errorDialog(mJsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                }
            }

        }
    }
}
