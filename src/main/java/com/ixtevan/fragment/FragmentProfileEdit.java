/*
 * Shows and edits the profile of the user whose ID is read from app preferences: name, phone,
 * address, email, gender, date of birth, degree, clinic name, clinic days and clinic hours, plus a
 * password change dialog. When online, onCreateView starts GetUserDetails, which writes the
 * server's answer into the local user table and then calls getDBUserDetails to fill the form;
 * offline, getDBUserDetails reads the table directly. The Save button validates the form, then
 * either runs UpdateUserDetails and writes the row with IsSync "1" once the server reports
 * success, or writes the row at once with IsSync "0". Picker callbacks and the form loader keep
 * values in their stored formats in the mString fields, which the save path and the background
 * tasks read.
 */
package com.ixtevan.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ixtevan.MainActivity;
import com.ixtevan.R;
import com.ixtevan.db.DBHelper;
import com.ixtevan.services.AgeCalculate;
import com.ixtevan.services.JSONParser;
import com.ixtevan.utils.Constant;
import com.ixtevan.utils.URLClass;
import com.ixtevan.utils.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentProfileEdit extends Fragment {

    /**
     * Host activity, cast in onCreate. The fragment also drives the host's title text, action
     * icons and bottom bar, so it must be hosted by MainActivity or the cast throws
     * ClassCastException.
     */
    MainActivity mActivity;
    EditText mEditTextFirstName, mEditTextLastName, mEditTextMobileNo,
            mEditTextAddress, mEditTextClinicName, mEditTextEmail;
    RadioGroup mRadioGroupGender;
    RadioButton mRadioButtonMale, mRadioButtonFemale;
    Spinner mSpinnerDegree;

    TextView mTextViewDOB, mTextViewAge;
    TextView mTextViewOpeningTime, mTextViewClosingTime;
    RelativeLayout mRelativeLayoutChangePassword;

    CheckBox mCheckBoxMonday, mCheckBoxTuesday, mCheckBoxWednesday, mCheckBoxThursday, mCheckBoxFriday, mCheckBoxSaturday, mCheckBoxSunday;
    Button mButtonSave;

    /**
     * Form state in the forms that are stored and sent: mStringDoB as yyyy-MM-dd (or "0000-00-00"
     * when the row has none), both times as HH:mm:ss, gender as "m" or "f". The loader and the
     * picker callbacks write them, the Save click reads them, and the background tasks read them
     * off the UI thread. mStringEmail is set only by getDBUserDetails, so saves send the loaded
     * email rather than the email field's text.
     */
    private String mStrUSerID = "", mStringFirstName = "", mStringLastName = "", mStringPhoneNumber = ""
            , mStringAddress = "", mStringDegree = "", mStringClinicName = "", mStringGender = "", mStringDoB = ""
            , mStringOPeningTime = "", mStringClosingTime = "", mStringEmail = "", mStringIsAndroidDevices = "0", mStringDevicesID = "";

    /**
     * Set from the password dialog just before ChangeUserPassword starts; its doInBackground reads
     * the old value and the confirm value.
     */
    private String mStringOldPw = "", mStringNewPw = "", mStringCOnfirmPw = "";

    Utility mUtility;
    JSONParser mJsonParser;
    DBHelper mDbHelper;

    /**
     * Clinic day flags, copied from the checkboxes only after Save passes validation.
     * UpdateUserDetails reads them twice: doInBackground sends them and onPostExecute rebuilds the
     * stored day list from them.
     */
    private boolean isMonday = false,
            isTuesday = false,
            isWednesday = false,
            isThusday = false,
            isFriday = false,
            isSaturday = false,
            isSunday = false;

    /**
     * Taken once in onCreateView; every date picker opens on that day, not on the loaded date of
     * birth.
     */
    private Calendar newCalendar;
    private DatePickerDialog mDatePickerDialog;
    /**
     * dateFormat is the dd-MM-yyyy label form, dateFormatSend the yyyy-MM-dd stored form, and
     * mTimeFormateFull the yyyy-MM-dd HH:mm:ss stamp written to the UpdatedAt column. All three
     * use the device's default locale and time zone.
     */
    private SimpleDateFormat dateFormat, dateFormatSend, mTimeFormateFull;

    /**
     * timeFormat renders stored times for the labels, so 14:30:00 shows as 2:30 PM with the
     * default locale's AM/PM marker; timeFormatSend parses and writes the stored HH:mm:ss form.
     */
    private SimpleDateFormat timeFormat, timeFormatSend;
    /**
     * Shared by the opening and closing time labels; each click replaces it with a new dialog.
     */
    private TimePickerDialog mTimePicker;
    /**
     * Password dialog, held in a field so the listeners set up inside alertChangePassword can
     * dismiss it.
     */
    private Dialog myDialog;
    /**
     * Degree choices. The list order gives the spinner positions, and getDBUserDetails finds the
     * stored degree by exact, case-sensitive string match against it, so a degree not in this list
     * cannot be shown or chosen.
     */
    private ArrayList<String> mArrayListDegree = new ArrayList<>();
    DegreeAdapter mDegreeAdapter;
    /**
     * Root of the inflated layout, returned from onCreateView.
     */
    View createView;

    /**
     * Runs before onCreateView, so the formats, parser, database helper and degree list exist
     * before the spinner adapter and the loaders use them. The user ID and device ID are read once
     * here; a later change in preferences is not seen by this instance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (MainActivity) getActivity();
        mUtility = new Utility(mActivity);
        mDbHelper = new DBHelper(mActivity);

        mStrUSerID = mUtility.getAppPrefString(Constant.USER_ID);
        mStringDevicesID = mUtility.getAppPrefString(Constant.DEVICE_ID);
        mTimeFormateFull = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        dateFormatSend = new SimpleDateFormat("yyyy-MM-dd");

        timeFormat = new SimpleDateFormat("h:mm a");
        timeFormatSend = new SimpleDateFormat("HH:mm:ss");
        mJsonParser = new JSONParser();
        // A fresh list on every onCreate, so the entries below never double up if the fragment is
        // created again.
        mArrayListDegree = new ArrayList<String>();
        mArrayListDegree.add("Bachelor of Dental Surgery(BDS)");
        mArrayListDegree.add("Master of Dental Surgery (MDS)");
        mArrayListDegree.add("Master of Science in Dentistry (MSD)");
        mArrayListDegree.add("Master of Dentistry (MDent)");
        mArrayListDegree.add("Master of Dental Science (MDSc)");
        mArrayListDegree.add("MDS in Endodontia");
        mArrayListDegree.add("MDS in Prosthodontia");
        mArrayListDegree.add("MDS in Orthodontia");
        mArrayListDegree.add("MDS in Pedodontia");
        mArrayListDegree.add("MDS in Oral and Maxillofacial surgery");
        mArrayListDegree.add("MDS in Preventive and Community dentistry");
        mArrayListDegree.add("MDS in Oral medicine and Radiology");
    }

    /**
     * Inflates the form, binds every view, starts the load and wires all listeners. The listeners
     * read and write the fragment's fields, so a value set by a picker is what Save later checks
     * and sends.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to container; the fragment manager adds the returned view
        // itself.
        createView = inflater.inflate(R.layout.fragment_profile_edit, container, false);
        mEditTextFirstName = (EditText) createView.findViewById(R.id.fragment_profile_edit_firstname);
        mEditTextLastName = (EditText) createView.findViewById(R.id.fragment_profile_edit_lastname);
        mEditTextMobileNo = (EditText) createView.findViewById(R.id.fragment_profile_edit_phoneno);
        mEditTextAddress = (EditText) createView.findViewById(R.id.fragment_profile_edit_address);
        mEditTextClinicName = (EditText) createView.findViewById(R.id.fragment_profile_edit_clinicname);
        mEditTextEmail = (EditText) createView.findViewById(R.id.fragment_profile_edit_email);


        mRadioGroupGender = (RadioGroup) createView.findViewById(R.id.fragment_profileedit_radiogroup_gender);
        mRadioButtonMale = (RadioButton) createView.findViewById(R.id.fragment_profile_radiobutton_male);
        mRadioButtonFemale = (RadioButton) createView.findViewById(R.id.fragment_profile_radiobutton_female);
        mSpinnerDegree = (Spinner) createView.findViewById(R.id.fragment_profile_spinner_degree);


        mTextViewDOB = (TextView) createView.findViewById(R.id.fragment_profile_textview_dob);
        mTextViewAge = (TextView) createView.findViewById(R.id.fragment_profile_textview_age);

        mTextViewOpeningTime = (TextView) createView.findViewById(R.id.fragment_profileedit_textview_opening_time);
        mTextViewClosingTime = (TextView) createView.findViewById(R.id.fragment_profileedit_textview_closing_time);

        mCheckBoxMonday = (CheckBox) createView.findViewById(R.id.fragment_editprofile_checkbox_monday);
        mCheckBoxTuesday = (CheckBox) createView.findViewById(R.id.fragment_editprofile_checkbox_tuesday);
        mCheckBoxWednesday = (CheckBox) createView.findViewById(R.id.fragment_editprofile_checkbox_wednesday);
        mCheckBoxThursday = (CheckBox) createView.findViewById(R.id.fragment_editprofile_checkbox_thursday);
        mCheckBoxFriday = (CheckBox) createView.findViewById(R.id.fragment_editprofile_checkbox_friday);
        mCheckBoxSaturday = (CheckBox) createView.findViewById(R.id.fragment_editprofile_checkbox_saturday);
        mCheckBoxSunday = (CheckBox) createView.findViewById(R.id.fragment_editprofile_checkbox_sunday);

        mRelativeLayoutChangePassword = (RelativeLayout) createView.findViewById(R.id.fragment_editprofile_relativelayout_changepassword);
        mButtonSave = (Button) createView.findViewById(R.id.fragment_editprofile_btn_save);

        // Gender is read-only here: only the loaded value checks a button, and Save reads
        // whichever one is checked.
        mRadioButtonMale.setEnabled(false);
        mRadioButtonFemale.setEnabled(false);
        mDegreeAdapter = new DegreeAdapter();

        mSpinnerDegree.setAdapter(mDegreeAdapter);

        // The date picker's starting day, fixed when the view is created.
        newCalendar = Calendar.getInstance();
        // Online, the server copy is fetched first and the form is filled from the local row once
        // that row has been written; offline, the local row is used as it is. Both paths end in
        // getDBUserDetails, except when the server reply cannot be parsed as JSON.
        if (mUtility.haveInternet())
            new GetUserDetails().execute();
        else
            getDBUserDetails();


        // Opens the password dialog; the profile form is not touched by it.
        mRelativeLayoutChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertChangePassword();
            }
        });

        mButtonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text fields are trimmed, so input made only of spaces counts as empty in the
                // checks below.
                mStringFirstName = mEditTextFirstName.getText().toString().trim();
                mStringLastName = mEditTextLastName.getText().toString().trim();
                mStringPhoneNumber = mEditTextMobileNo.getText().toString().trim();
                mStringAddress = mEditTextAddress.getText().toString().trim();
                mStringClinicName = mEditTextClinicName.getText().toString().trim();
                // Takes the spinner's current item, a String from mArrayListDegree, replacing any
                // value set earlier by onItemSelected or the loader.
                mStringDegree = mSpinnerDegree.getSelectedItem().toString();
                System.out.println("mStringDegree" + mStringDegree);

                // Any checked ID other than the male button, including -1 when neither button is
                // checked, gives "f".
                int selectedId = mRadioGroupGender.getCheckedRadioButtonId();
                if (selectedId == mRadioButtonMale.getId())
                    mStringGender = "m";
                else
                    mStringGender = "f";


                // Checks run in this fixed order and only the first failure shows a dialog;
                // nothing is saved until all pass. The phone must be non-empty and at least 10
                // characters long, with no check on its characters. mStringDoB is empty only until
                // a date is loaded or picked; a row with no date loads as "0000-00-00", which
                // passes.
                if (mStringFirstName.equalsIgnoreCase("")) {
                    mUtility.errorDialog("Please Enter First Name");
                } else if (mStringLastName.equalsIgnoreCase("")) {
                    mUtility.errorDialog("Please Enter Last Name");
                } else if (mStringPhoneNumber.equalsIgnoreCase("")) {
                    mUtility.errorDialog("Please Enter Phone Number");
                } else if (mStringAddress.equalsIgnoreCase("")) {
                    mUtility.errorDialog("Please Enter Address");
                } else if (mStringPhoneNumber.length() < 10) {
                    mUtility.errorDialog("Please Enter Valid Phone Number");
                } else if (mStringGender.equalsIgnoreCase("")) {
                    mUtility.errorDialog("Please Select Gender");
                } else if (mStringDoB.equalsIgnoreCase("")) {
                    mUtility.errorDialog("Please Select Date of Birth");
                } else if (mStringDegree.equalsIgnoreCase("")) {
                    mUtility.errorDialog("Please Select Degree");
                } else if (mStringClinicName.equalsIgnoreCase("")) {
                    mUtility.errorDialog("Please Enter Clinic Name");
                } else if (mStringOPeningTime.equalsIgnoreCase("")) {
                    mUtility.errorDialog("Please Select Opening time");
                } else if (mStringClosingTime.equalsIgnoreCase("")) {
                    mUtility.errorDialog("Please Select Closing time");
                } else {

                    // The flags are copied into fields because UpdateUserDetails reads them on its
                    // worker thread and again when it finishes.
                    isMonday = mCheckBoxMonday.isChecked();

                    isTuesday = mCheckBoxTuesday.isChecked();

                    isWednesday = mCheckBoxWednesday.isChecked();

                    isThusday = mCheckBoxThursday.isChecked();

                    isFriday = mCheckBoxFriday.isChecked();

                    isSaturday = mCheckBoxSaturday.isChecked();

                    isSunday = mCheckBoxSunday.isChecked();

                    // Internet is checked again at save time, so a screen that loaded online can
                    // still save offline.
                    if (mUtility.haveInternet()) {
                        new UpdateUserDetails().execute();
                    } else {
                        // Days are collected in Monday-to-Sunday order, whatever order they were
                        // ticked in.
                        ArrayList<String> mStringsArrayDays = new ArrayList<String>();

                        if (isMonday) {
                            mStringsArrayDays.add("Monday");
                        }
                        if (isTuesday) {
                            mStringsArrayDays.add("Tuesday");
                        }

                        if (isWednesday) {
                            mStringsArrayDays.add("Wednesday");
                        }

                        if (isThusday) {
                            mStringsArrayDays.add("Thursday");
                        }

                        if (isFriday) {
                            mStringsArrayDays.add("Friday");
                        }

                        if (isSaturday) {
                            mStringsArrayDays.add("Saturday");
                        }

                        if (isSunday) {
                            mStringsArrayDays.add("Sunday");
                        }

                        // Each day is followed by a comma and removeLastCharacter drops the final
                        // one: Monday and Friday give "Monday,Friday," and then "Monday,Friday".
                        // With no day ticked the string stays empty and removeLastCharacter
                        // returns "".
                        String mStrDays = "";
                        for (int i = 0; i < mStringsArrayDays.size(); i++) {
                            mStrDays = mStrDays + mStringsArrayDays.get(i).toString();
                            mStrDays = mStrDays + ",";
                        }

                        Date currentLocalTime = Calendar.getInstance().getTime();

                        // Updates the local row for mStrUSerID with the form values; no network
                        // call is made on this path, and IsSync "0" marks the row as not yet sent.
                        ContentValues mContentValues = new ContentValues();
                        mContentValues.put(mDbHelper.mFieldFirstName, mStringFirstName);
                        mContentValues.put(mDbHelper.mFieldLastName, mStringLastName);
                        mContentValues.put(mDbHelper.mFieldEmail, mStringEmail);
                        mContentValues.put(mDbHelper.mFieldContactNO, mStringPhoneNumber);
                        mContentValues.put(mDbHelper.mFieldAddress, mStringAddress);
                        mContentValues.put(mDbHelper.mFieldGender, mStringGender);
                        mContentValues.put(mDbHelper.mFieldDOB, mStringDoB);
                        mContentValues.put(mDbHelper.mFieldDegree, mStringDegree);
                        mContentValues.put(mDbHelper.mFieldClinicName, mStringClinicName);
                        mContentValues.put(mDbHelper.mFieldClinicDay, removeLastCharacter(mStrDays.toString()));
                        mContentValues.put(mDbHelper.mFieldClinicStartTime, mStringOPeningTime);
                        mContentValues.put(mDbHelper.mFieldClinicEndTime, mStringClosingTime);
                        mContentValues.put(mDbHelper.mFieldIsDeviceAndroid, mStringIsAndroidDevices);
                        mContentValues.put(mDbHelper.mFieldLogin, "1");
                        mContentValues.put(mDbHelper.mFieldStatus, "1");
                        mContentValues.put(mDbHelper.mFieldUpdatedAt, mTimeFormateFull.format(currentLocalTime));
                        mContentValues.put(mDbHelper.mFieldIsSync, "0");
                        String[] mArray = {mStrUSerID};
                        mDbHelper.updateRecord(mDbHelper.mTableApplicationUser, mContentValues,
                                mDbHelper.mFieldUserId + "=?", mArray);

                        // The themed builder is used from Lollipop on; older versions get the
                        // default dialog style.
                        AlertDialog.Builder builder;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            builder = new AlertDialog.Builder(mActivity, R.style.Dialog);
                        } else {
                            builder = new AlertDialog.Builder(mActivity);
                        }
                        // Not cancelable, so the only way out is OK, which closes the dialog and
                        // then leaves this screen through the activity's back handling.
                        builder.setMessage("Profile updated successfully")
                                .setCancelable(false)
                                .setPositiveButton(mActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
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

        // Opening time picker in 12-hour mode (the last constructor argument is false). Only the
        // time set callback changes state; cancelling leaves the label and mStringOPeningTime as
        // they were.
        mTextViewOpeningTime.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                Calendar mcurrentTime = Calendar.getInstance();
                // The current hour and minute seed the picker; the time already on the label is
                // not used.
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mTimePicker = new TimePickerDialog(mActivity, R.style.DialogTheme
                            , new TimePickerDialog.OnTimeSetListener() {

                        @Override
                        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                            // Converts the 24-hour picker value to a 12-hour label: 0 becomes 12
                            // AM, 12 stays 12 PM, 13 to 23 lose 12 and are PM, 1 to 11 are AM. For
                            // example hour 15 with minute 7 gives "3:07 PM", and hour 0 with
                            // minute 5 gives "12:05 AM".
                            int hour;
                            String mStrformat = "AM";
                            if (selectedHour == 0) {
                                hour = selectedHour + 12;
                                mStrformat = "AM";
                            } else if (selectedHour == 12) {
                                hour = selectedHour;
                                mStrformat = "PM";
                            } else if (selectedHour > 12) {
                                hour = selectedHour - 12;
                                mStrformat = "PM";
                            } else {
                                hour = selectedHour;
                                mStrformat = "AM";
                            }

                            // Minutes below 10 get a leading zero; hours do not, so a label reads
                            // "9:05 AM", which the "hh:mm a" parse below still accepts.
                            String min = "";
                            if (selectedMinute < 10)
                                min = "0" + selectedMinute;
                            else
                                min = String.valueOf(selectedMinute);

                            // Append in a StringBuilder
                            String aTime = new StringBuilder().append(hour).append(':')
                                    .append(min).append(" ").append(mStrformat).toString();
                            mTextViewOpeningTime.setText(aTime);
                            // The label is parsed back with "hh:mm a" and written out as 24-hour
                            // "HH:mm:ss", the form that is stored and sent. "1:30 PM" becomes
                            // "13:30:00" and "12:05 AM" becomes "00:05:00". The AM/PM text is read
                            // with English markers, as the label is built. On ParseException only
                            // the label changes and mStringOPeningTime keeps its previous value.
                            SimpleDateFormat displayFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
                            SimpleDateFormat sendFormat = new SimpleDateFormat("HH:mm:ss");
                            Date date = null;
                            try {
                                date = displayFormat.parse(aTime);
                                mStringOPeningTime = sendFormat.format(date.getTime());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                        }
                    }, hour, minute, false);
                    // The same title is set on the opening and closing pickers.
                    mTimePicker.setTitle("Select Time");
                } else {
                    // Same callback as the themed branch; only the dialog theme differs.
                    mTimePicker = new TimePickerDialog(mActivity
                            , new TimePickerDialog.OnTimeSetListener() {

                        @Override
                        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                            int hour;
                            String mStrformat = "AM";
                            if (selectedHour == 0) {
                                hour = selectedHour + 12;
                                mStrformat = "AM";
                            } else if (selectedHour == 12) {
                                hour = selectedHour;
                                mStrformat = "PM";
                            } else if (selectedHour > 12) {
                                hour = selectedHour - 12;
                                mStrformat = "PM";
                            } else {
                                hour = selectedHour;
                                mStrformat = "AM";
                            }

                            String min = "";
                            if (selectedMinute < 10)
                                min = "0" + selectedMinute;
                            else
                                min = String.valueOf(selectedMinute);

                            // Append in a StringBuilder
                            String aTime = new StringBuilder().append(hour).append(':')
                                    .append(min).append(" ").append(mStrformat).toString();
                            mTextViewOpeningTime.setText(aTime);
                            // Same parse-and-reformat as in the themed branch, writing the opening
                            // time.
                            SimpleDateFormat displayFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
                            SimpleDateFormat sendFormat = new SimpleDateFormat("HH:mm:ss");
                            Date date = null;
                            try {
                                date = displayFormat.parse(aTime);
                                mStringOPeningTime = sendFormat.format(date.getTime());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                        }
                    }, hour, minute, false);
                    mTimePicker.setTitle("Select Time");
                }
                // Shown for either branch; mTimePicker now refers to this dialog until the next
                // click.
                mTimePicker.show();

            }


        });

        // Closing time picker: the same steps as the opening time, but writing the closing label
        // and mStringClosingTime.
        mTextViewClosingTime.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mTimePicker = new TimePickerDialog(mActivity, R.style.DialogTheme
                            , new TimePickerDialog.OnTimeSetListener() {

                        @Override
                        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                            // Same hour conversion as the opening picker: hour 23 gives 11 PM and
                            // hour 12 gives 12 PM.
                            int hour;
                            String mStrformat = "AM";
                            if (selectedHour == 0) {
                                hour = selectedHour + 12;
                                mStrformat = "AM";
                            } else if (selectedHour == 12) {
                                hour = selectedHour;
                                mStrformat = "PM";
                            } else if (selectedHour > 12) {
                                hour = selectedHour - 12;
                                mStrformat = "PM";
                            } else {
                                hour = selectedHour;
                                mStrformat = "AM";
                            }

                            String min = "";
                            if (selectedMinute < 10)
                                min = "0" + selectedMinute;
                            else
                                min = String.valueOf(selectedMinute);

                            // Append in a StringBuilder
                            String aTime = new StringBuilder().append(hour).append(':')
                                    .append(min).append(" ").append(mStrformat).toString();
                            mTextViewClosingTime.setText(aTime);
                            // The closing time is stored as HH:mm:ss, so "11:45 PM" is kept as
                            // "23:45:00"; a parse failure leaves mStringClosingTime unchanged.
                            SimpleDateFormat displayFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
                            SimpleDateFormat sendFormat = new SimpleDateFormat("HH:mm:ss");
                            Date date = null;
                            try {
                                date = displayFormat.parse(aTime);
                                mStringClosingTime = sendFormat.format(date.getTime());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                        }
                    }, hour, minute, false);
                    mTimePicker.setTitle("Select Time");
                } else {
                    mTimePicker = new TimePickerDialog(mActivity
                            , new TimePickerDialog.OnTimeSetListener() {

                        @Override
                        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                            int hour;
                            String mStrformat = "AM";
                            if (selectedHour == 0) {
                                hour = selectedHour + 12;
                                mStrformat = "AM";
                            } else if (selectedHour == 12) {
                                hour = selectedHour;
                                mStrformat = "PM";
                            } else if (selectedHour > 12) {
                                hour = selectedHour - 12;
                                mStrformat = "PM";
                            } else {
                                hour = selectedHour;
                                mStrformat = "AM";
                            }

                            String min = "";
                            if (selectedMinute < 10)
                                min = "0" + selectedMinute;
                            else
                                min = String.valueOf(selectedMinute);

                            // Append in a StringBuilder
                            String aTime = new StringBuilder().append(hour).append(':')
                                    .append(min).append(" ").append(mStrformat).toString();
                            mTextViewClosingTime.setText(aTime);
                            SimpleDateFormat displayFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
                            SimpleDateFormat sendFormat = new SimpleDateFormat("HH:mm:ss");
                            Date date = null;
                            try {
                                date = displayFormat.parse(aTime);
                                mStringClosingTime = sendFormat.format(date.getTime());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }, hour, minute, false);
                    mTimePicker.setTitle("Select Time");
                }
                mTimePicker.show();

            }


        });

        // Date of birth picker, opening on newCalendar's day. Picking a date sets the stored form,
        // the dd-MM-yyyy label and the age label; cancelling changes nothing.
        mTextViewDOB.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mDatePickerDialog = new DatePickerDialog(mActivity, R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // Use the date..
                            Calendar newDate = Calendar.getInstance();
                            // monthOfYear is zero-based like Calendar.MONTH, so month 4 and day 9
                            // are stored as yyyy-05-09 and shown as 09-05-yyyy. Only year, month
                            // and day are set, so the time of day stays at the current time.
                            newDate.set(year, monthOfYear, dayOfMonth);
                            mStringDoB = dateFormatSend.format(newDate.getTime());
                            mTextViewDOB.setText(dateFormat.format(newDate.getTime()));
                            Log.e("mStrDOB", mStringDoB);
                            // Only whole years are shown; the months and days that calculateAge
                            // also computes are not displayed.
                            AgeCalculate age = calculateAge(newDate.getTime());
                            mTextViewAge.setText("Age  :- " + age.getYears());
                        }
                    }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
                    // The latest selectable moment is one second before now, so days up to today
                    // can be picked and future days cannot.
                    mDatePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);

                } else {
                    mDatePickerDialog = new DatePickerDialog(mActivity, new DatePickerDialog.OnDateSetListener() {
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // Use the date..
                            Calendar newDate = Calendar.getInstance();
                            newDate.set(year, monthOfYear, dayOfMonth);
                            mStringDoB = dateFormatSend.format(newDate.getTime());
                            mTextViewDOB.setText(dateFormat.format(newDate.getTime()));
                            Log.e("mStrDOB", mStringDoB);
                            AgeCalculate age = calculateAge(newDate.getTime());
                            mTextViewAge.setText("Age  :- " + age.getYears());
                        }
                    }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
                    mDatePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);
                }
                mDatePickerDialog.show();
            }
        });

        // Hides the soft keyboard when the spinner is touched; returning false lets the spinner
        // still handle the touch and open its list.
        mSpinnerDegree.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mUtility.hideKeyboard();
                return false;
            }
        });

        // Keeps mStringDegree in step with the spinner, including the first selection the spinner
        // reports after its adapter is set and any selection made through setSelection in
        // getDBUserDetails.
        mSpinnerDegree.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                     @Override
                                                     public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                                         mUtility.hideKeyboard();
                                                         mStringDegree = parent.getItemAtPosition(position).toString();
                                                         System.out.println("mStringDegree" + mStringDegree);
                                                     }

                                                     @Override
                                                     public void onNothingSelected(AdapterView<?> parent) {

                                                     }
                                                 }
        );


        return createView;
    }

    /**
     * On every resume, sets the host's title and hides its delete, share and sync views and its
     * bottom bar while this screen is shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        mActivity.mTextViewTitle.setText(getString(R.string.txt_edit_profile));
        mActivity.mImageViewDelete.setVisibility(View.GONE);
        mActivity.mImageViewShare.setVisibility(View.GONE);
        mActivity.mTextViewSync.setVisibility(View.GONE);
        mActivity.mLinearLayoutBottom.setVisibility(View.GONE);
    }

    /**
     * Hides any progress indicator a task may still show, since onPostExecute hides it only while
     * the fragment is added, and brings back the bottom bar that onResume hid.
     */
    @Override
    public void onDestroyView() {
        mUtility.HideProgress();
        super.onDestroyView();
        mActivity.mLinearLayoutBottom.setVisibility(View.VISIBLE);
    }

    /**
     * Drops the last character without checking what it is: "Monday,Friday," gives
     * "Monday,Friday", while "Monday" would give "Monda". Null, empty and the literal text "null"
     * all give "". Both callers pass a day list that ends with a comma or is empty.
     */
    public String removeLastCharacter(String text) {
        // Checks whether the String is empty or not
        if (text == null || text.length() <= 0 || text.equals("null")) {
            return "";
        } else {
            // Removes the last character
            return text.substring(0, text.length() - 1);
        }
    }

    /**
     * Fills the form from the local user row for mStrUSerID, placed between quotes in the SQL
     * text. Every row read is applied in turn, so with several rows the last one wins and with
     * none the form stays as it is. Any exception thrown while filling is caught and ignored,
     * leaving the fields set up to that point.
     */
    private void getDBUserDetails() {
        try {

            String sql = "select * from " + mDbHelper.mTableApplicationUser + " where " + mDbHelper.mFieldUserId + " = '" + mStrUSerID + "'";
            System.out.println("Local url " + sql);
            com.ixtevan.db.DataHolder mDataHolder = mDbHelper.read(sql);
            System.out.println("getDBUserDetails : " + sql + " : " + mDataHolder.get_Listholder().size());
            if (mDataHolder != null) {
                for (int i = 0; i < mDataHolder.get_Listholder().size(); i++) {

                    mEditTextFirstName.setText(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldFirstName));
                    mEditTextLastName.setText(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldLastName));
                    mEditTextMobileNo.setText(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldContactNO));
                    mEditTextAddress.setText(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldAddress));
                    // The degree is only kept here; the spinner is moved to it at the end of the
                    // row.
                    mStringDegree = mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldDegree);
                    mEditTextClinicName.setText(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldClinicName));
                    // Kept in a field because saves send this loaded value, not the email field's
                    // text.
                    mStringEmail = mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldEmail);
                    mEditTextEmail.setText(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldEmail));

                    // Any stored value other than "m", including an empty one, checks the female
                    // button.
                    String gender = mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldGender);
                    if (gender.equals("m")) {
                        mStringGender = "m";
                        mRadioButtonMale.setChecked(true);
                    } else {
                        mStringGender = "f";
                        mRadioButtonFemale.setChecked(true);
                    }

                    // Null, empty and "0000-00-00" all show the DD-MM-YYYY placeholder and store
                    // "0000-00-00". A stored yyyy-05-09 shows as 09-05-yyyy with its age; if the
                    // value fails to parse as yyyy-MM-dd, the label, the age and mStringDoB keep
                    // their previous values.
                    String dob = mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldDOB);
                    if (dob != null && !dob.equals("")) {
                        if (dob.equalsIgnoreCase("0000-00-00")) {
                            mTextViewDOB.setText("DD-MM-YYYY");
                            mStringDoB = "0000-00-00";
                        } else {
                            Calendar cal = Calendar.getInstance();
                            Date dobDate;
                            try {
                                dobDate = dateFormatSend.parse(dob);
                                cal.setTime(dobDate);
                                mTextViewDOB.setText(dateFormat.format(dobDate));

                                AgeCalculate age = calculateAge(cal.getTime());
                                mTextViewAge.setText("Age  :- " + age.getYears());
                                mStringDoB = dateFormatSend.format(dobDate);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        mTextViewDOB.setText("DD-MM-YYYY");
                        mStringDoB = "0000-00-00";
                    }


                    // Both times are parsed before anything is set, so if either fails to parse as
                    // HH:mm:ss neither label nor field changes. A stored "14:30:00" shows as "2:30
                    // PM" and is kept as "14:30:00".
                    String openingTime = mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldClinicStartTime);
                    String closingTime = mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldClinicEndTime);

                    try {
                        Date openDate = timeFormatSend.parse(openingTime);
                        Date closeDate = timeFormatSend.parse(closingTime);

                        mTextViewOpeningTime.setText(timeFormat.format(openDate));
                        mTextViewClosingTime.setText(timeFormat.format(closeDate));

                        mStringOPeningTime = timeFormatSend.format(openDate);
                        mStringClosingTime = timeFormatSend.format(closeDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }


                    // Days match by case-insensitive substring, so "Monday,Friday" and "monday,
                    // friday" both tick Monday and Friday. Boxes are only ever ticked here, never
                    // cleared.
                    String days = mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldClinicDay);
                    if (days != null && !days.equals("")) {
                        if (days.toLowerCase().contains("monday"))
                            mCheckBoxMonday.setChecked(true);

                        if (days.toLowerCase().contains("tuesday"))
                            mCheckBoxTuesday.setChecked(true);

                        if (days.toLowerCase().contains("wednesday"))
                            mCheckBoxWednesday.setChecked(true);

                        if (days.toLowerCase().contains("thursday"))
                            mCheckBoxThursday.setChecked(true);

                        if (days.toLowerCase().contains("friday"))
                            mCheckBoxFriday.setChecked(true);

                        if (days.toLowerCase().contains("saturday"))
                            mCheckBoxSaturday.setChecked(true);

                        if (days.toLowerCase().contains("sunday"))
                            mCheckBoxSunday.setChecked(true);
                    }

                    // Exact, case-sensitive match against the list selects that position. With no
                    // match the spinner keeps its current position, and Save then takes the
                    // spinner's item instead of the stored text.
                    if (mStringDegree != null && !mStringDegree.equals("")) {
                        for (int j = 0; j < mArrayListDegree.size(); j++) {
                            System.out.println("mStrStatus" + mArrayListDegree.get(j));
                            if (mStringDegree.equals(mArrayListDegree.get(j))) {
                                System.out.println("mStrStatus Match");
                                mSpinnerDegree.setSelection(j);
                            }
                        }
                    }
                }
            }


        } catch (Exception e) {

        }

    }


    /**
     * Builds a new password dialog on every call. The Change button checks for internet before
     * reading any field; then the old, new and confirm values must be non-empty and new must equal
     * confirm exactly, else one error dialog shows and the password dialog stays open. A mismatch
     * also clears the confirm field.
     */
    public void alertChangePassword() {
        myDialog = new Dialog(mActivity);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.popup_change_password);
        myDialog.setCancelable(true);

        final EditText mEditTextOldPW = (EditText) myDialog.findViewById(R.id.popup_changepassword_edit_oldpassword);
        final EditText mEditTextNewPW = (EditText) myDialog.findViewById(R.id.popup_changepassword_edit_newpassword);
        final EditText mEditTextCOnfirmPW = (EditText) myDialog.findViewById(R.id.popup_changepassword_edit_confirmpassword);
        ImageView mImageViewClose = (ImageView) myDialog.findViewById(R.id.popup_forgotpassword_imageview_close);
        Button mButtonChnagePW = (Button) myDialog.findViewById(R.id.fragment_editprofile_btn_change);

        mButtonChnagePW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mUtility.haveInternet()) {
                    mStringOldPw = mEditTextOldPW.getText().toString().trim();
                    mStringNewPw = mEditTextNewPW.getText().toString().trim();
                    mStringCOnfirmPw = mEditTextCOnfirmPW.getText().toString().trim();

                    if (mStringOldPw.equalsIgnoreCase("")) {
                        mUtility.errorDialog("Please Enter Old Password");
                    } else if (mStringNewPw.equalsIgnoreCase("")) {
                        mUtility.errorDialog("Please Enter New Password");
                    } else if (mStringCOnfirmPw.equalsIgnoreCase("")) {
                        mUtility.errorDialog("Please Enter Conform Password");
                    } else if (!mStringNewPw.equals(mStringCOnfirmPw)) {
                        mUtility.errorDialog("Password Do Not Match");
                        mEditTextCOnfirmPW.setText("");
                    } else {
                        // The dialog closes before the request starts; a server rejection is
                        // reported later by ChangeUserPassword, after the typed text is gone.
                        myDialog.dismiss();
                        new ChangeUserPassword().execute();
                    }
                } else
                    mUtility.errorDialog("Internet Not Available");
            }
        });

        // The close icon dismisses the dialog without sending anything.
        mImageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });

        myDialog.show();

    }

    /**
     * Splits the time from birthDate to now into years, months and days using the default time
     * zone's calendar. Example: born on the 20th of month 8, now the 10th of month 3: years drops
     * by one, months is 12 - 8 + 3 = 7 and then 6 because the day has not been reached, and days
     * uses the previous month's length, so a 28-day month gives 28 - 20 + 10 = 18.
     */
    private static AgeCalculate calculateAge(Date birthDate) {
        Calendar birthDay = Calendar.getInstance();
        birthDay.setTimeInMillis(birthDate.getTime());
        long currentTime = System.currentTimeMillis();
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(currentTime);
        int years = now.get(Calendar.YEAR) - birthDay.get(Calendar.YEAR);
        int months, days;

        // Months are made 1-based here; only their difference is used, so the shift does not
        // change the result.
        int currMonth = now.get(Calendar.MONTH) + 1;
        int birthMonth = birthDay.get(Calendar.MONTH) + 1;
        if ((months = (currMonth - birthMonth)) < 0) {
            years--;
            months = 12 - birthMonth + currMonth;
            if (now.get(Calendar.DAY_OF_MONTH) < birthDay.get(Calendar.DAY_OF_MONTH)) {
                months--;
            }
        } else if (months == 0 && now.get(Calendar.DAY_OF_MONTH) < birthDay.get(Calendar.DAY_OF_MONTH)) {
            years--;
            months = 11;
        }
        if (now.get(Calendar.DAY_OF_MONTH) > birthDay.get(Calendar.DAY_OF_MONTH)) {
            days = now.get(Calendar.DAY_OF_MONTH) - birthDay.get(Calendar.DAY_OF_MONTH);
        } else if (now.get(Calendar.DAY_OF_MONTH) < birthDay.get(Calendar.DAY_OF_MONTH)) {
            int today = now.get(Calendar.DAY_OF_MONTH);
            // Stepping now back one month gives the length of the month before the current one,
            // used to count days across the month boundary.
            now.add(Calendar.MONTH, -1);
            days = now.getActualMaximum(Calendar.DAY_OF_MONTH) - birthDay.get(Calendar.DAY_OF_MONTH) + today;
        } else {
            days = 0;
            // When days come out even, a count of 12 months is turned into one more year.
            if (months == 12) {
                years++;
                months = 0;
            }
        }
        return new AgeCalculate(days, months, years);
    }

    /**
     * Fetches the profile for mStrUSerID from the server and, when "success" is "1", writes it
     * into the local user table and into preferences before refilling the form from the table.
     * Progress is shown in onPreExecute and hidden when the result arrives.
     */
    public class GetUserDetails extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         */


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mUtility.ShowProgress();
        }

        protected String doInBackground(String... args) {
            // Runs on a worker thread; the parser gets the profile URL and the user ID, and its
            // String reply is passed to onPostExecute.
            String response = mJsonParser.GetUserDetails(URLClass.GetUser_Profile, mStrUSerID);
            Log.e("response", response);
            return response;

        }


        /**
         * After completing background task Dismiss the progress dialog
         **/
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Progress is hidden only while the fragment is attached; the reply is processed
            // either way.
            if (isAdded())
                mUtility.HideProgress();
            System.out.println("result..." + result);
            try {
                JSONObject mJsonObject = new JSONObject(result);
                System.out.println("result..." + result);
                // A missing "success" or "userDetail" key, any missing user key, or a reply that
                // is not JSON throws JSONException, which skips both the update and the form fill
                // below.
                if (mJsonObject.getString("success").equalsIgnoreCase("1")) {
                    JSONObject mJsonObjectUser = mJsonObject.getJSONObject("userDetail");
                    Date currentLocalTime = Calendar.getInstance().getTime();

                    // Server values replace the profile columns of a synced row, which stays
                    // marked "1". A row saved offline with IsSync "0" keeps its unsent edits.
                    ContentValues mContentValues = new ContentValues();
                    // The server's user_id goes into both the user ID column and the server user
                    // ID column.
                    mContentValues.put(mDbHelper.mFieldUserId, mJsonObjectUser.getString("user_id"));
                    mContentValues.put(mDbHelper.mFieldFirstName, mJsonObjectUser.getString("firstName"));
                    mContentValues.put(mDbHelper.mFieldLastName, mJsonObjectUser.getString("lastName"));
                    mContentValues.put(mDbHelper.mFieldEmail, mJsonObjectUser.getString("email"));
                    mContentValues.put(mDbHelper.mFieldContactNO, mJsonObjectUser.getString("phone"));
                    mContentValues.put(mDbHelper.mFieldAddress, mJsonObjectUser.getString("address"));
                    mContentValues.put(mDbHelper.mFieldGender, mJsonObjectUser.getString("gender"));
                    mContentValues.put(mDbHelper.mFieldDOB, mJsonObjectUser.getString("dob"));
                    mContentValues.put(mDbHelper.mFieldDegree, mJsonObjectUser.getString("degree"));
                    mContentValues.put(mDbHelper.mFieldClinicName, mJsonObjectUser.getString("clinic_name"));
                    mContentValues.put(mDbHelper.mFieldClinicDay, mJsonObjectUser.getString("clinic_day"));
                    mContentValues.put(mDbHelper.mFieldClinicStartTime, mJsonObjectUser.getString("clinic_start_time"));
                    mContentValues.put(mDbHelper.mFieldClinicEndTime, mJsonObjectUser.getString("clinic_end_time"));
                    mContentValues.put(mDbHelper.mFieldDueDate, mJsonObjectUser.getString("due_date"));
                    mContentValues.put(mDbHelper.mFieldIsDeviceAndroid, mStringIsAndroidDevices);
                    mContentValues.put(mDbHelper.mFieldLogin, "1");
                    mContentValues.put(mDbHelper.mFieldStatus, "1");
                    mContentValues.put(mDbHelper.mFieldUpdatedAt, mTimeFormateFull.format(currentLocalTime));
                    mContentValues.put(mDbHelper.mFieldIsSync, "1");
                    mContentValues.put(mDbHelper.mFieldServerUserID, mJsonObjectUser.getString("user_id"));
                    // Arguments follow the placeholders in order: server user ID first, then "1"
                    // for the IsSync test.
                    String[] mArray = {mJsonObjectUser.getString("user_id"), "1"};
                    mDbHelper.updateRecord(mDbHelper.mTableApplicationUser, mContentValues,
                            mDbHelper.mFieldServerUserID + "=? AND " + mDbHelper.mFieldIsSync + "=?", mArray);

                    // Preferences get the server values; USER_ID is rewritten too, but mStrUSerID
                    // in this instance keeps the value read in onCreate.
                    mUtility.writeSharedPreferencesString(Constant.USER_ID, mJsonObjectUser.getString("user_id"));
                    mUtility.writeSharedPreferencesString(Constant.EMAIL, mJsonObjectUser.getString("email"));
                    mUtility.writeSharedPreferencesString(Constant.FIRST_NAME, mJsonObjectUser.getString("firstName"));
                    mUtility.writeSharedPreferencesString(Constant.LAST_NAME, mJsonObjectUser.getString("lastName"));
                    mUtility.writeSharedPreferencesString(Constant.ADDRESS, mJsonObjectUser.getString("address"));
                    mUtility.writeSharedPreferencesString(Constant.PHONE_NUMBER, mJsonObjectUser.getString("phone"));

                } else {
                    mUtility.errorDialog(mJsonObject.getString("message"));
                }
                // Runs after both a success and a server failure, so the form shows whatever the
                // local row holds.
                getDBUserDetails();
            } catch (JSONException e) {
                // On a JSON failure the form is left unfilled.
                System.out.println("JSONException..." + e.toString());
                return;
            }
        }

    }


    /**
     * Sends the password change and reports only failures. The reply's "changePassword" object is
     * read; a status other than "1" shows its message, while success shows nothing.
     */
    public class ChangeUserPassword extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         */


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mUtility.ShowProgress();
        }

        protected String doInBackground(String... args) {
            // The confirm value goes as the new password; the dialog has already required it to
            // equal the new field.
            String response = mJsonParser.ChangePassword(URLClass.ChangePassword, mStrUSerID, mStringOldPw, mStringCOnfirmPw);
            Log.e("response", response);
            return response;

        }


        /**
         * After completing background task Dismiss the progress dialog
         **/
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Progress is hidden only while attached; the reply is still read afterwards.
            if (isAdded())
                mUtility.HideProgress();
            System.out.println("result..." + result);
            try {
                JSONObject mJsonObject = new JSONObject(result);
                System.out.println("result..." + result);
                // A missing "changePassword" object or key throws JSONException and nothing is
                // shown.
                JSONObject mJsonObjectCangePw = mJsonObject.getJSONObject("changePassword");
                if (!mJsonObjectCangePw.getString("status").equalsIgnoreCase("1")) {

                    mUtility.errorDialog(mJsonObjectCangePw.getString("message"));
                }

            } catch (JSONException e) {
                System.out.println("JSONException..." + e.toString());
                return;
            }
        }

    }


    /**
     * Spinner adapter over mArrayListDegree: getItem returns the degree String itself, which Save
     * and onItemSelected read, and the item ID is the position. BaseAdapter's default drop-down
     * view calls getView, so the closed spinner and its open list use the same row.
     */
    public class DegreeAdapter extends BaseAdapter {
        DataHolder mDataHolder;

        @Override
        public int getCount() {
            return mArrayListDegree.size();
        }

        @Override
        public Object getItem(int position) {
            return mArrayListDegree.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                mDataHolder = new DataHolder();
                // A new row is inflated only when there is none to reuse; its holder is stored as
                // the row's tag so later binds skip the view lookups.
                convertView = mActivity.getLayoutInflater().inflate(getResources().getLayout(R.layout.raw_autocomplet_textview), null);
                mDataHolder.mTextViewName = (TextView) convertView.findViewById(R.id.autocomplete_textview);
                mDataHolder.mTextViewMobileNo = (TextView) convertView.findViewById(R.id.autocomplete_mobileNo);
                convertView.setTag(mDataHolder);
            } else {
                mDataHolder = (DataHolder) convertView.getTag();
            }

            // The second text view is hidden on every bind, reused rows included, so only the
            // degree name shows.
            mDataHolder.mTextViewMobileNo.setVisibility(View.GONE);
            mDataHolder.mTextViewName.setText(mArrayListDegree.get(position));
            return convertView;
        }

        /**
         * View holder kept in each row's tag.
         */
        class DataHolder {
            TextView mTextViewName;
            TextView mTextViewMobileNo;
        }
    }

    /**
     * Sends the validated form to the server. Only when the reply's "success" is "1" are the same
     * values written into the local row, marked IsSync "1", and the success dialog shown;
     * otherwise the server's message is shown and the local row is left as it was.
     */
    public class UpdateUserDetails extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         */


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mUtility.ShowProgress();
        }

        /**
         * The day flags go as seven booleans in Monday-to-Sunday order, along with
         * mStringIsAndroidDevices, initialized to "0" and not changed in this class, and the
         * device ID read from preferences.
         */
        protected String doInBackground(String... args) {
            String response = mJsonParser.UpdateProfile(URLClass.UpdateUser_Profile, mStrUSerID, mStringFirstName,
                    mStringLastName, mStringEmail, mStringPhoneNumber, mStringAddress, mStringGender,
                    mStringDoB, mStringDegree, mStringClinicName, mStringOPeningTime, mStringClosingTime,
                    isMonday, isTuesday, isWednesday, isThusday, isFriday, isSaturday, isSunday,
                    mStringIsAndroidDevices, mStringDevicesID);
            Log.e("response", response);
            return response;

        }


        /**
         * After completing background task Dismiss the progress dialog
         **/
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (isAdded())
                mUtility.HideProgress();
            System.out.println("result..." + result);
            try {
                JSONObject mJsonObject = new JSONObject(result);
                System.out.println("result..." + result);
                // A missing "success" or "message" key, or a reply that is not JSON, throws
                // JSONException and nothing is shown.
                if (mJsonObject.getString("success").equalsIgnoreCase("1")) {

                    // Rebuilt from the flags the way the offline save does it, giving
                    // "Tuesday,Thursday" when those two days are ticked.
                    ArrayList<String> mStringsArrayDays = new ArrayList<String>();

                    if (isMonday) {
                        mStringsArrayDays.add("Monday");
                    }
                    if (isTuesday) {
                        mStringsArrayDays.add("Tuesday");
                    }

                    if (isWednesday) {
                        mStringsArrayDays.add("Wednesday");
                    }

                    if (isThusday) {
                        mStringsArrayDays.add("Thursday");
                    }

                    if (isFriday) {
                        mStringsArrayDays.add("Friday");
                    }

                    if (isSaturday) {
                        mStringsArrayDays.add("Saturday");
                    }

                    if (isSunday) {
                        mStringsArrayDays.add("Sunday");
                    }


                    String mStrDays = "";
                    for (int i = 0; i < mStringsArrayDays.size(); i++) {
                        mStrDays = mStrDays + mStringsArrayDays.get(i).toString();
                        mStrDays = mStrDays + ",";
                    }

                    // Timestamp for the UpdatedAt column, in the default time zone.
                    Date currentLocalTime = Calendar.getInstance().getTime();
                    ContentValues mContentValues = new ContentValues();
                    mContentValues.put(mDbHelper.mFieldFirstName, mStringFirstName);
                    mContentValues.put(mDbHelper.mFieldLastName, mStringLastName);
                    mContentValues.put(mDbHelper.mFieldEmail, mStringEmail);
                    mContentValues.put(mDbHelper.mFieldContactNO, mStringPhoneNumber);
                    mContentValues.put(mDbHelper.mFieldAddress, mStringAddress);
                    mContentValues.put(mDbHelper.mFieldGender, mStringGender);
                    mContentValues.put(mDbHelper.mFieldDOB, mStringDoB);
                    mContentValues.put(mDbHelper.mFieldDegree, mStringDegree);
                    mContentValues.put(mDbHelper.mFieldClinicName, mStringClinicName);
                    mContentValues.put(mDbHelper.mFieldClinicDay, removeLastCharacter(mStrDays.toString()));
                    mContentValues.put(mDbHelper.mFieldClinicStartTime, mStringOPeningTime);
                    mContentValues.put(mDbHelper.mFieldClinicEndTime, mStringClosingTime);
                    mContentValues.put(mDbHelper.mFieldIsDeviceAndroid, mStringIsAndroidDevices);
                    mContentValues.put(mDbHelper.mFieldLogin, "1");
                    mContentValues.put(mDbHelper.mFieldStatus, "1");
                    mContentValues.put(mDbHelper.mFieldUpdatedAt, mTimeFormateFull.format(currentLocalTime));
                    // IsSync "1" because the server already holds these values, unlike the offline
                    // save's "0".
                    mContentValues.put(mDbHelper.mFieldIsSync, "1");
                    String[] mArray = {mStrUSerID};
                    mDbHelper.updateRecord(mDbHelper.mTableApplicationUser, mContentValues,
                            mDbHelper.mFieldUserId + "=?", mArray);

                    AlertDialog.Builder builder;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder = new AlertDialog.Builder(mActivity, R.style.Dialog);
                    } else {
                        builder = new AlertDialog.Builder(mActivity);
                    }
                    // Same non-cancelable dialog as the offline save; OK leaves the screen.
                    builder.setMessage("Profile updated successfully")
                            .setCancelable(false)
                            .setPositiveButton(mActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    mActivity.onBackPressed();
                                }
                            });
                    builder.create().show();

                } else {

                    // The form stays open with its edits, so the user can correct them and save
                    // again.
                    mUtility.errorDialog(mJsonObject.getString("message"));
                }

            } catch (JSONException e) {
                System.out.println("JSONException..." + e.toString());
                return;
            }
        }

    }

}
