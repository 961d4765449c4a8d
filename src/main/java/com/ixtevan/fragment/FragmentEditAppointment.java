/*
 * Lets the user reschedule or delete one existing appointment, which arrives as a ModelAppointment
 * in the fragment arguments. The patient's name, mobile number and gender are shown but locked;
 * only the treatment, date and time can change. The treatment spinner is always filled from the
 * local database, and when online a server request runs first. Saving or deleting goes to the
 * server through an AsyncTask when online, then mirrors the result in the local appointment table;
 * offline, only the local row changes and is marked unsynced. The fragment also switches the host
 * activity's toolbar icons on creation and switches them back in onDestroy.
 */
package com.ixtevan.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ixtevan.MainActivity;
import com.ixtevan.R;
import com.ixtevan.db.DBHelper;
import com.ixtevan.db.DataHolder;
import com.ixtevan.services.JSONParser;
import com.ixtevan.services.ModelAppointment;
import com.ixtevan.services.TreatmentList;
import com.ixtevan.utils.Constant;
import com.ixtevan.utils.URLClass;
import com.ixtevan.utils.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for editing or removing one appointment. onCreate must find the appointment argument,
 * because onCreateView reads it without a null check.
 */
public class
FragmentEditAppointment extends Fragment {
    private View rootView;
    private MainActivity mActivity;
    private EditText mEditTextFirstName, mEditTextLastName, mEditTextMobileNo;
    private Utility mUtility;
    private TextView mTextViewSelectTime, mTextViewSelectDate;
    private TimePickerDialog mTimePicker;
    private DatePickerDialog mDatePickerDialog;
    private Button mButtonAddAppointment;
    /**
     * Each format has one job. mSimpleDateFormat holds mStrDate as dd-MM-yyyy. mTimeFormatter
     * holds mStrTIme as h:mm a. fromDate and mTimeFormateFull read and write database timestamps.
     * mTimeFormateDisplay parses mStrDate + " " + mStrTIme back into a Date. mTimeFilterDateFormat
     * writes the day-only filter column.
     */
    private SimpleDateFormat mSimpleDateFormat, mTimeFormatter, mTimeFilterDateFormat, mTimeFormateDisplay, mTimeFormateFull, fromDate;
    /**
     * mCalendar is only created in onCreate. newCalendar is created in onCreateView and gives the
     * date picker its starting day.
     */
    private Calendar mCalendar, newCalendar;
    private SimpleDateFormat mSimpleDisplayDateFormat;
    private JSONParser mJsonParser;
    private RadioGroup mRadioGroupGender;
    private RadioButton mRadioButtonMale, mRadioButtonFemale;
    DBHelper mDbHelper;
    private ModelAppointment mModelAppointment;
    private Spinner mSpinnerTreatment;
    private int currentColor = 0xFF666666;
    /**
     * Last time that passed the future check, in the h:mm a form, such as "3:05 PM". It stays
     * empty until the stored date parses or a valid time is picked.
     */
    private String mStrTIme = "";
    /**
     * mStrDate is the chosen day as dd-MM-yyyy. mStrTreatmentID is the local treatment row id, and
     * mServerTretmentId is the matching server id. The two treatment ids are always set together.
     */
    private String mStrDate = "", mStrTreatmentID = "", mServerTretmentId = "";
    private String mStrUSerID = "", mStrClientID = "";
    /**
     * Status value used in the treatment query, so only rows whose status is exactly "Active"
     * reach the spinner.
     */
    private String mStringStatusActive = "Active";
    private String mStrFirstName, mStrLastName, mStrMobileNo;
    private ArrayList<String> mArrayListTreatmentTitles;
    /**
     * Backs the spinner adapter. The spinner listener and the save button both index this list by
     * spinner position, so it must be the same list the adapter holds.
     */
    private ArrayList<TreatmentList> mArrayListTreatmentLists;
    private TreatementAdapter mTreatementAdapter;
    /**
     * The appointment's stored date and time, parsed in onCreateView.
     */
    Date date = null;

    /**
     * Runs before onCreateView. It builds the formatters, reads the logged-in user id from
     * preferences and takes the appointment out of the arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (MainActivity) getActivity();
        mUtility = new Utility(mActivity);
        mJsonParser = new JSONParser();
        mSimpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        mSimpleDisplayDateFormat = new SimpleDateFormat("dd-MMM-yyyy");
        // English locale keeps the AM/PM marker as "AM"/"PM". This matches the strings built by
        // hand in onTimeSet and the English parser mTimeFormateDisplay.
        mTimeFormatter = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
        fromDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        mTimeFormateDisplay = new SimpleDateFormat("dd-MM-yyyy hh:mm a", Locale.ENGLISH);
        mTimeFilterDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        mCalendar = Calendar.getInstance();
        // The user id is sent with every server request and filters the local treatment query.
        mStrUSerID = mUtility.getAppPrefString(Constant.USER_ID);
        mArrayListTreatmentTitles = new ArrayList<>();

        Bundle bundle = getArguments();
        if (bundle != null) {
            // The key must match the one used by the screen that opens this fragment. Without it
            // mModelAppointment stays null.
            mModelAppointment = bundle.getParcelable("intent_model_appointment");
        }
        mTimeFormateFull = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        mDbHelper = new DBHelper(mActivity);
    }

    /**
     * Builds the form from the appointment and wires the spinner, pickers, delete icon and save
     * button. Everything the listeners need is read from fields at click time.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Uses the add-appointment layout. The button label is swapped to the reschedule title
        // further down.
        rootView = inflater.inflate(R.layout.fragment_add_appointment, container, false);
        mTextViewSelectTime = (TextView) rootView.findViewById(R.id.fragment_add_appointment_edittext_time);
        mTextViewSelectDate = (TextView) rootView.findViewById(R.id.fragment_add_appointment_edittext_date);
        mEditTextFirstName = (EditText) rootView.findViewById(R.id.fragment_add_appointment_edit_first_name);
        mEditTextLastName = (EditText) rootView.findViewById(R.id.fragment_add_appointment_edit_last_name);
        mEditTextMobileNo = (EditText) rootView.findViewById(R.id.fragment_add_appointment_edit_mobileno);
        mSpinnerTreatment = (Spinner) rootView.findViewById(R.id.fragment_add_appointment_spinner_status);
        mButtonAddAppointment = (Button) rootView.findViewById(R.id.fragment_add_appointment_btn_add_appointment);
        mRadioGroupGender = (RadioGroup) rootView.findViewById(R.id.fragment_add_appointment_radiogroup_gender);
        mRadioButtonMale = (RadioButton) rootView.findViewById(R.id.fragment_add_appointment_radiobutton_male);
        mRadioButtonFemale = (RadioButton) rootView.findViewById(R.id.fragment_add_appointment_radiobutton_female);
        newCalendar = Calendar.getInstance();
        // The patient's identity is read-only here. Only treatment, date and time can be edited.
        mEditTextFirstName.setEnabled(false);
        mEditTextLastName.setEnabled(false);
        mEditTextMobileNo.setEnabled(false);
        mRadioButtonMale.setEnabled(false);
        mRadioButtonFemale.setEnabled(false);
        // The starting treatment ids come from the appointment. getDBTreatmentList later uses
        // mStrTreatmentID to preselect the matching spinner row.
        mStrTreatmentID = mModelAppointment.getTreatment_id();
        mServerTretmentId = mModelAppointment.getServer_treatment_id();
        mStrClientID = mModelAppointment.getPatient_id();
        mStrFirstName = mModelAppointment.getPatient_first_name();
        mStrLastName = mModelAppointment.getPatient_last_name();
        mStrMobileNo = mModelAppointment.getPatient_mob_no();
        // Shows the host activity's delete icon and hides share and sync while this screen is up.
        // onDestroy reverses all three.
        mActivity.mImageViewDelete.setVisibility(View.VISIBLE);
        mActivity.mImageViewShare.setVisibility(View.GONE);
        mActivity.mTextViewSync.setVisibility(View.GONE);
        mEditTextFirstName.setText(mStrFirstName);
        mEditTextLastName.setText(mStrLastName);
        mEditTextMobileNo.setText(mStrMobileNo);
        mButtonAddAppointment.setText(getString(R.string.title_reschedule_appointment));
        String gender = mModelAppointment.getPatient_gender();
        // Gender "0" checks Male, and any other non-empty value checks Female. A null or empty
        // gender leaves both unchecked.
        if (gender != null && !gender.equals("")) {
            if (gender.equals("0")) {
                mRadioButtonMale.setChecked(true);
            } else {
                mRadioButtonFemale.setChecked(true);
            }
        }
        try {
            // The stored value has the form yyyy-MM-dd HH:mm:ss. A stored time of 15:05:00 gives
            // mStrTIme "3:05 PM", and the date label uses the dd-MMM-yyyy month-name form.
            date = fromDate.parse(mModelAppointment.getAppointment_date());
            mStrDate = mSimpleDateFormat.format(date);
            mStrTIme = mTimeFormatter.format(date);
            mTextViewSelectDate.setText(mSimpleDisplayDateFormat.format(date));
            mTextViewSelectTime.setText(mStrTIme);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Online, GetTreatmentList fills the spinner when it finishes. Offline, the local list is
        // loaded at once. Both paths end in getDBTreatmentList.
        if (mUtility.haveInternet()) {
            new GetTreatmentList().execute();
        } else {
            getDBTreatmentList();
        }

        mSpinnerTreatment.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the spinner still handle the touch and open its dropdown.
                mUtility.hideKeyboard();
                return false;
            }
        });

        // Keeps both treatment ids in step with the shown item. Spinner positions map one-to-one
        // onto mArrayListTreatmentLists, because the adapter wraps that list.
        mSpinnerTreatment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // On selecting a spinner item
                parent.getItemAtPosition(position).toString();
                mUtility.hideKeyboard();
                mStrTreatmentID = mArrayListTreatmentLists.get(position).getId();
                mServerTretmentId = mArrayListTreatmentLists.get(position).getServer_treatment_id();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });


        // The picker opens on today, from newCalendar, not on the appointment's day. Both branches
        // share the same listener logic and differ only in the dialog theme on Lollipop and later.
        mTextViewSelectDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mDatePickerDialog = new DatePickerDialog(mActivity, R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // getInstance keeps the current time of day, but only the day is
                            // formatted, so the hour has no effect. The month is zero-based: index
                            // 2 with day 5 gives "05-03-" plus the year.
                            Calendar newDate = Calendar.getInstance();
                            newDate.set(year, monthOfYear, dayOfMonth);
                            mStrDate = mSimpleDateFormat.format(newDate.getTime());
                            mTextViewSelectDate.setText(mSimpleDisplayDateFormat.format(newDate.getTime()));
                        }

                    }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
                    // Setting the minimum date one second before now blocks past days in the
                    // picker, and today stays selectable.
                    mDatePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                } else {
                    mDatePickerDialog = new DatePickerDialog(mActivity, new DatePickerDialog.OnDateSetListener() {
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            Calendar newDate = Calendar.getInstance();
                            newDate.set(year, monthOfYear, dayOfMonth);
                            mStrDate = mSimpleDateFormat.format(newDate.getTime());
                            mTextViewSelectDate.setText(mSimpleDisplayDateFormat.format(newDate.getTime()));
                        }

                    }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
                    mDatePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                }
                mDatePickerDialog.show();
            }
        });

        // The time picker starts at the current clock time in 12-hour mode. Changing the date
        // later does not re-run the future check below; that check runs only when a time is set.
        mTextViewSelectTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mTimePicker = new TimePickerDialog(mActivity, R.style.DialogTheme, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                            // Converts 24-hour picker values to a 12-hour string. 0 becomes 12 AM,
                            // 12 stays 12 PM, 13 to 23 drop by 12 as PM, and 1 to 11 stay AM. For
                            // example, 0:07 gives "12:07 AM" and 18:30 gives "6:30 PM".
                            int hour = selectedHour;
                            String mStrformat = "AM";
                            if (selectedHour == 0) {
                                hour += 12;
                                mStrformat = "AM";
                            } else if (selectedHour == 12) {
                                mStrformat = "PM";
                            } else if (selectedHour > 12) {
                                hour -= 12;
                                mStrformat = "PM";
                            }
                            // Pads single-digit minutes, so 9 becomes "09" and the string matches
                            // the mm field of the parser.
                            String min = (selectedMinute < 10) ? "0" + selectedMinute : String.valueOf(selectedMinute);
                            String aTime = hour + ":" + min + " " + mStrformat;
                            mTextViewSelectTime.setText(aTime);
                            mTextViewSelectTime.setText(aTime);
                            try {
                                // Joins the chosen day with the new time and parses it with
                                // dd-MM-yyyy hh:mm a. The parser accepts a one-digit hour such as
                                // "3:05 PM".
                                Date dateAppointment = mTimeFormateDisplay.parse(mStrDate + " " + aTime);
                                // Formatting now and parsing it back drops the seconds, so both
                                // sides are compared at whole-minute precision.
                                String mStringNow = mTimeFormateDisplay.format(new Date());
                                // The comparison is strict, so the current minute counts as
                                // passed. A rejected pick puts the label back to the last accepted
                                // mStrTIme and shows an error.
                                if (dateAppointment.getTime() > mTimeFormateDisplay.parse(mStringNow).getTime()) {
                                    mStrTIme = aTime;
                                } else {
                                    mTextViewSelectTime.setText(mStrTIme);
                                    mUtility.errorDialog("Select time is passed. Please select future time");
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }, hour, minute, false);
                    mTimePicker.setTitle("Select Time");
                } else {
                    // This branch does the same conversion and check as the Lollipop branch, using
                    // the default dialog theme.
                    mTimePicker = new TimePickerDialog(mActivity, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                            int hour = selectedHour;
                            String mStrformat = "AM";
                            if (selectedHour == 0) {
                                hour += 12;
                                mStrformat = "AM";
                            } else if (selectedHour == 12) {
                                mStrformat = "PM";
                            } else if (selectedHour > 12) {
                                hour -= 12;
                                mStrformat = "PM";
                            }
                            String min = (selectedMinute < 10) ? "0" + selectedMinute : String.valueOf(selectedMinute);
                            String aTime = hour + ":" + min + " " + mStrformat;
                            mTextViewSelectTime.setText(aTime);
                            try {
                                Date dateAppointment = mTimeFormateDisplay.parse(mStrDate + " " + aTime);
                                String mStringNow = mTimeFormateDisplay.format(new Date());
                                if (dateAppointment.getTime() > mTimeFormateDisplay.parse(mStringNow).getTime()) {
                                    mStrTIme = aTime;
                                } else {
                                    mTextViewSelectTime.setText(mStrTIme);
                                    mUtility.errorDialog("Select time is passed. Please select future time");
                                }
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

        // The delete icon belongs to the host activity, so this listener is replaced each time the
        // view is created. Deletion happens only after the user confirms with YES.
        mActivity.mImageViewDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialog;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    alertDialog = new AlertDialog.Builder(mActivity, R.style.Dialog);
                } else {
                    alertDialog = new AlertDialog.Builder(mActivity);
                }
                alertDialog.setTitle("Confirmation");
                alertDialog.setMessage("Are you sure you want delete this appointment?");
                alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        if (mUtility.haveInternet()) {
                            // A server id that is null, empty or "-1" sends the flow to the local
                            // branch. Only other values trigger the server delete.
                            if (mModelAppointment.getServer_appointment_id() != null && !mModelAppointment.getServer_appointment_id().equals("") && !mModelAppointment.getServer_appointment_id().equals("-1")) {
                                new DeleteAppointment().execute();
                            } else {
                                // Online with no usable server id, the row is removed for good,
                                // matched by its local id. No server call is made.
                                String[] mArray = {mModelAppointment.getAppointent_id()};
                                mDbHelper.onDelete(mDbHelper.mTableClientAppointment, mDbHelper.mFieldId + "=?", mArray);
                                AlertDialog.Builder builder;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    builder = new AlertDialog.Builder(mActivity, R.style.Dialog);
                                } else {
                                    builder = new AlertDialog.Builder(mActivity);
                                }
                                builder.setMessage("Appointment Deleted Successfully")
                                        .setCancelable(false)
                                        .setPositiveButton(mActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                                // Closing the success dialog leaves this screen. The
                                                // dialog cannot be dismissed any other way, because
                                                // setCancelable is false.
                                                mActivity.onBackPressed();
                                            }
                                        });
                                builder.create().show();
                            }
                        } else {
                            // Offline the row is soft-deleted as the list does (status "D",
                            // is_sync "0"), so the sync sends the delete to the server.
                            ContentValues mContentValues = new ContentValues();
                            mContentValues.put(mDbHelper.mFieldAppAppoinmentStatus, "D");
                            // The updated_at timestamp uses the same yyyy-MM-dd HH:mm:ss form as
                            // the other stored timestamps.
                            mContentValues.put(mDbHelper.mFieldUpdatedAt, mTimeFormateFull.format(new Date()));
                            mContentValues.put(mDbHelper.mFieldIsSync, "0");
                            String[] mArray = {mModelAppointment.getAppointent_id()};
                            mDbHelper.updateRecord(mDbHelper.mTableClientAppointment, mContentValues, mDbHelper.mFieldId + "=?", mArray);
                            AlertDialog.Builder builder;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                builder = new AlertDialog.Builder(mActivity, R.style.Dialog);
                            } else {
                                builder = new AlertDialog.Builder(mActivity);
                            }
                            builder.setMessage("Appointment Deleted Successfully")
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
                });
                alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                alertDialog.show();
            }
        });

        // Saves the reschedule. Checks run in order (first name, last name, mobile, treatment,
        // date, time), and the first empty value shows its error and stops.
        mButtonAddAppointment.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mStrFirstName = mEditTextFirstName.getText().toString().trim();
                mStrLastName = mEditTextLastName.getText().toString().trim();
                mStrMobileNo = mEditTextMobileNo.getText().toString().trim();
                // The treatment is read again from the spinner position at save time, so both ids
                // always come from the item currently shown, whatever the listener stored last.
                // An empty spinner gives position -1, and then no treatment.
                int treatmentPosition = mSpinnerTreatment.getSelectedItemPosition();
                mStrTreatmentID = treatmentPosition < 0 ? "" : mArrayListTreatmentLists.get(treatmentPosition).getId();
                mServerTretmentId = treatmentPosition < 0 ? "" : mArrayListTreatmentLists.get(treatmentPosition).getServer_treatment_id();
                // The name and mobile fields are disabled, so they only fail here if the
                // appointment itself had them empty.
                if (mStrFirstName.equalsIgnoreCase("")) {
                    mUtility.errorDialog("Please enter First Name.");
                } else if (mStrLastName.equalsIgnoreCase("")) {
                    mUtility.errorDialog("Please enter Last Name.");
                } else if (mStrMobileNo.equalsIgnoreCase("")) {
                    mUtility.errorDialog("Please Enter mobile no");
                } else if (mStrTreatmentID.equalsIgnoreCase("")) {
                    mUtility.errorDialog("Please select Treatment");
                } else if (mStrDate.equals("") || mStrDate == null) {
                    mUtility.errorDialog("Please select appointment date.");
                } else if (mStrTIme.equals("") || mStrTIme == null) {
                    mUtility.errorDialog("Please select appointment time.");
                } else {
                    // Online, AddPatient sends the change to the server and updates the local row
                    // afterwards. Offline, the local row is updated at once and marked unsynced.
                    if (mUtility.haveInternet()) {
                        new AddPatient().execute();
                    } else {
                        Date currentLocalDateTime = Calendar.getInstance().getTime();
                        try {
                            // For example, mStrDate plus "3:05 PM" is stored as that day at
                            // 15:05:00. The filter column gets the same day as yyyy-MM-dd.
                            Date dateAppointment = mTimeFormateDisplay.parse(mStrDate + " " + mStrTIme);
                            ContentValues mContentValuesClient = new ContentValues();
                            mContentValuesClient.put(mDbHelper.mFieldAppUserID, mStrUSerID);
                            mContentValuesClient.put(mDbHelper.mFieldAppClientID, mModelAppointment.getPatient_id());
                            mContentValuesClient.put(mDbHelper.mFieldAppTreatmentID, mStrTreatmentID);
                            // The sync sends the server treatment id, so it changes with the local one.
                            mContentValuesClient.put(mDbHelper.mFieldServerTreatmentId, mServerTretmentId);
                            mContentValuesClient.put(mDbHelper.mFieldAppAppoinmentDate, mTimeFormateFull.format(dateAppointment));
                            // Status "R" is written locally and is also the status AddPatient
                            // sends to the server.
                            mContentValuesClient.put(mDbHelper.mFieldAppAppoinmentStatus, "R");
                            mContentValuesClient.put(mDbHelper.mFieldAmount, "");
                            mContentValuesClient.put(mDbHelper.mFieldUpdatedAt, mTimeFormateFull.format(currentLocalDateTime));
                            mContentValuesClient.put(mDbHelper.mFieldFilterDate, mTimeFilterDateFormat.format(dateAppointment));
                            // is_sync "0" leaves the row for the sync to send. The online path
                            // writes "1" instead.
                            mContentValuesClient.put(mDbHelper.mFieldIsSync, "0");

                            // The offline update matches the row by local id. The online path in
                            // AddPatient matches by the server appointment id.
                            String[] mArray = {mModelAppointment.getAppointent_id()};
                            mDbHelper.updateRecord(mDbHelper.mTableClientAppointment, mContentValuesClient, mDbHelper.mFieldId + "=?", mArray);

                            AlertDialog.Builder builder;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                builder = new AlertDialog.Builder(mActivity, R.style.Dialog);
                            } else {
                                builder = new AlertDialog.Builder(mActivity);
                            }
                            builder.setMessage("Appointment updated successfully")
                                    .setCancelable(false)
                                    .setPositiveButton(mActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                            mActivity.onBackPressed();
                                        }
                                    });
                            builder.create().show();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        });
        return rootView;
    }

    /**
     * Loads active treatments that belong to this user or have user id '0'. It builds a new
     * TreatmentList per row in query order, attaches a fresh adapter to the spinner, and then
     * selects the row whose local id equals mStrTreatmentID.
     */
    private void getDBTreatmentList() {
        mArrayListTreatmentLists = new ArrayList<TreatmentList>();
        try {
            // Matches treatments whose status column equals mStringStatusActive and whose user id
            // is either the current user or '0'.
            String sql = "select * from " + mDbHelper.mTableTreatment + " where " + mDbHelper.mFieldStatus + " = '" + mStringStatusActive + "' AND (" + mDbHelper.mFieldUserId + " = '" + mStrUSerID + "' OR " + mDbHelper.mFieldUserId + " = '0')";
            System.out.println("Local url " + sql);
            DataHolder mDataHolder = mDbHelper.read(sql);
            System.out.println("Local Treatment List " + sql + " : " + mDataHolder.get_Listholder().size());
            if (mDataHolder != null) {
                for (int i = 0; i < mDataHolder.get_Listholder().size(); i++) {
                    TreatmentList mTreatmentList = new TreatmentList();
                    mTreatmentList.setId(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldId));
                    mTreatmentList.setTreatment_title(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldTreatmentTitle));
                    mTreatmentList.setTreatment_desc(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldTreatmentDesc));
                    mTreatmentList.setTreatment_time(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldTreatmentTime));
                    mTreatmentList.setTreatment_price(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldTreatmentPrice));
                    mTreatmentList.setStatus(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldStatus));
                    mTreatmentList.setUser_id(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldUserId));
                    mTreatmentList.setServer_treatment_id(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldServerTreatmentId));
                    // mArrayListTreatmentTitles is never cleared here, so each call appends the titles
                    // again.
                    mArrayListTreatmentTitles.add(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldTreatmentTitle));
                    mArrayListTreatmentLists.add(mTreatmentList);
                }
            }
            // A new adapter is built on each call, wrapping the list that was just rebuilt.
            mTreatementAdapter = new TreatementAdapter(mArrayListTreatmentLists);
            mSpinnerTreatment.setAdapter(mTreatementAdapter);
            System.out.println("mStrStatus" + mStrTreatmentID);
            // Selects the appointment's current treatment. With no match, the spinner keeps its
            // first item. The loop does not break, so if ids repeat, the last match wins.
            if (mStrTreatmentID != null && !mStrTreatmentID.equals("")) {
                for (int i = 0; i < mArrayListTreatmentLists.size(); i++) {
                    System.out.println("mStrStatus" + mArrayListTreatmentLists.get(i).getId());
                    if (mStrTreatmentID.equals(mArrayListTreatmentLists.get(i).getId())) {
                        System.out.println("mStrStatus Match");
                        mSpinnerTreatment.setSelection(i);
                    }
                }
            }
        } catch (Exception mException) {
        }
    }

    /**
     * Restores the toolbar title each time the fragment returns to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        mActivity.mTextViewTitle.setText(getString(R.string.title_reschedule_appointment));
    }

    @Override
    public void onDestroyView() {
        // Each task hides its progress only while the fragment is added. This call clears a
        // progress indicator left by a task still running when the view goes away.
        mUtility.HideProgress();
        super.onDestroyView();
    }

    /**
     * Restores the toolbar as before: delete and share hidden, sync shown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mActivity.mImageViewDelete.setVisibility(View.GONE);
        mActivity.mImageViewShare.setVisibility(View.GONE);
        mActivity.mTextViewSync.setVisibility(View.VISIBLE);
    }

    /**
     * Requests the treatment list for the user on a background thread. onPostExecute runs on the
     * main thread and then loads the spinner from the database.
     */
    public class GetTreatmentList extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mUtility.ShowProgress();
        }

        @Override
        protected String doInBackground(String... args) {
            return mJsonParser.TreatmentList(URLClass.Treatment_List, mStrUSerID);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (isAdded()) {
                mUtility.HideProgress();
            }
            // The response is only checked here; the spinner is filled from the local database afterwards.
            try {
                JSONObject mJsonObject = new JSONObject(result);
                System.out.println("result..." + result);
                // A success flag other than "1" shows the server's message. The local list is
                // still loaded below.
                if (mJsonObject.getString("success").equalsIgnoreCase("1")) {
                    JSONArray mJsonArrayDefaultTreatmentList = mJsonObject.getJSONArray("default_treatment_list");
                    // Replaces the list with an empty one. getDBTreatmentList replaces it again
                    // right away.
                    mArrayListTreatmentLists = new ArrayList<TreatmentList>();
                    for (int i = 0; i < mJsonArrayDefaultTreatmentList.length(); i++) {
                        mJsonArrayDefaultTreatmentList.getJSONObject(i);
                    }
                    JSONArray mJsonArrayTreatmentList = mJsonObject.getJSONArray("treatment_list");
                    if (mJsonArrayTreatmentList.length() > 0) {
                        for (int i = 0; i < mJsonArrayTreatmentList.length(); i++) {
                            mJsonArrayTreatmentList.getJSONObject(i);
                        }
                    }
                } else {
                    mUtility.errorDialog(mJsonObject.getString("message"));
                }
            } catch (JSONException e) {
                System.out.println("JSONException..."+e.toString());
            }
            // Runs after both success and failure responses, and also after a JSONException is
            // caught, so the spinner is built from local data either way.
            getDBTreatmentList();
        }
    }

    /**
     * Spinner adapter over a list of TreatmentList entries. It holds the passed list reference, so
     * its positions are the same as those of the list it wraps.
     */
    public class TreatementAdapter extends BaseAdapter {
        List<TreatmentList> items;

        public TreatementAdapter(List<TreatmentList> plans) {
            this.items = plans;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id. Callers here read ids through the list instead.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row only when no recycled view is given. Recycled rows are refilled with
            // the title of the current position.
            View view = convertView;
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.raw_autocomplet_textview, parent, false);
            }
            TreatmentList mTreatmentList = items.get(position);
            System.out.println("Treatment--" + mTreatmentList.getTreatment_title());
            if (mTreatmentList != null) {
                TextView lblName = (TextView) view.findViewById(R.id.autocomplete_textview);
                TextView mTxtMobileNo = (TextView) view.findViewById(R.id.autocomplete_mobileNo);
                // The row layout also has a mobile-number line, which is hidden here because
                // treatments have none.
                mTxtMobileNo.setVisibility(View.GONE);
                if (lblName != null)
                    lblName.setText(mTreatmentList.getTreatment_title());
            }
            return view;
        }
    }

    /**
     * Sends the reschedule to the server using server ids (appointment, patient, treatment) along
     * with mStrDate, mStrTIme and status "R". On success it updates the local row and shows a
     * dialog that leaves the screen.
     */
    public class AddPatient extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mUtility.ShowProgress();
        }

        @Override
        protected String doInBackground(String... args) {
            return mJsonParser.EditAppointment(URLClass.EDIT_APPOINTMENT, mModelAppointment.getServer_appointment_id(), mStrUSerID, mModelAppointment.getServer_patient_id(), mServerTretmentId, mStrDate, mStrTIme, "R");
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (isAdded()) {
                mUtility.HideProgress();
            }
            // A null result ends with the progress hidden and no message.
            if (result != null) {
                System.out.println("result...." + result);
                try {
                    JSONObject mJsonObject = new JSONObject(result);
                    if (mJsonObject.getString("success").equalsIgnoreCase("1")) {
                        // On success the server message is shown first, and the success dialog
                        // built below opens as well.
                        mUtility.errorDialog(mJsonObject.getString("message"));
                        mEditTextMobileNo.setText("");
                        mEditTextFirstName.setText("");
                        mEditTextLastName.setText("");
                        // Hides the delete icon so the appointment cannot be deleted once the
                        // update has succeeded.
                        mActivity.mImageViewDelete.setVisibility(View.GONE);
                        Date currentLocalDateTime = Calendar.getInstance().getTime();
                        try {
                            Date dateAppointment = mTimeFormateDisplay.parse(mStrDate + " " + mStrTIme);
                            ContentValues mContentValuesClient = new ContentValues();
                            mContentValuesClient.put(mDbHelper.mFieldAppUserID, mStrUSerID);
                            mContentValuesClient.put(mDbHelper.mFieldAppClientID, mModelAppointment.getPatient_id());
                            mContentValuesClient.put(mDbHelper.mFieldAppTreatmentID, mStrTreatmentID);
                            mContentValuesClient.put(mDbHelper.mFieldAppAppoinmentDate, mTimeFormateFull.format(dateAppointment));
                            mContentValuesClient.put(mDbHelper.mFieldAppAppoinmentStatus, "R");
                            mContentValuesClient.put(mDbHelper.mFieldUpdatedAt, mTimeFormateFull.format(currentLocalDateTime));
                            mContentValuesClient.put(mDbHelper.mFieldIsSync, "1");
                            mContentValuesClient.put(mDbHelper.mFieldFilterDate, mTimeFilterDateFormat.format(dateAppointment));
                            // The appointment_id from the response is stored and also used as the
                            // match key, so only the row with that server id is updated.
                            mContentValuesClient.put(mDbHelper.mFieldServerAppointmnentID, mJsonObject.getString("appointment_id"));

                            String[] mArray = {mJsonObject.getString("appointment_id")};
                            mDbHelper.updateRecord(mDbHelper.mTableClientAppointment, mContentValuesClient, mDbHelper.mFieldServerAppointmnentID + "=?", mArray);

                            AlertDialog.Builder builder;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                builder = new AlertDialog.Builder(mActivity, R.style.Dialog);
                            } else {
                                builder = new AlertDialog.Builder(mActivity);
                            }
                            builder.setMessage("Appointment updated successfully")
                                    .setCancelable(false)
                                    .setPositiveButton(mActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                            mActivity.onBackPressed();
                                        }
                                    });
                            builder.create().show();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    } else {
                        mUtility.errorDialog(mJsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                }
            }
        }
    }

    /**
     * Deletes the appointment on the server by its server id. Only a success response removes the
     * local row by its local id and leaves the screen.
     */
    public class DeleteAppointment extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mUtility.ShowProgress();
        }

        @Override
        protected String doInBackground(String... args) {
            return mJsonParser.DeleteAppointment(URLClass.DELETE_APPOINTMENT, mModelAppointment.getServer_appointment_id());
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
                        String[] mArray = {mModelAppointment.getAppointent_id()};
                        mDbHelper.onDelete(mDbHelper.mTableClientAppointment, mDbHelper.mFieldId + "=?", mArray);
                        AlertDialog.Builder builder;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            builder = new AlertDialog.Builder(mActivity, R.style.Dialog);
                        } else {
                            builder = new AlertDialog.Builder(mActivity);
                        }
                        builder.setMessage("Appointment Deleted Successfully")
                                .setCancelable(false)
                                .setPositiveButton(mActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        mActivity.onBackPressed();
                                    }
                                });
                        builder.create().show();
                    } else {
                        // On failure the server's message is shown and the local row stays as it
                        // is.
                        mUtility.errorDialog(mJsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                }
            }
        }
    }

}
