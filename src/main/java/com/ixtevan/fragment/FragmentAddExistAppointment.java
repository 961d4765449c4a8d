/*
 * Shows a form for booking an appointment for a patient already on file: the user picks a patient
 * from an autocomplete list, a treatment from a spinner, and a future date and time, then saves.
 * Treatments and patients are requested through AsyncTasks when online, and after each request the
 * spinner and autocomplete are filled again from the local database tables. On save, an online
 * device sends the appointment to the server with ReschedualAppointment and, on success, stores a
 * local row holding the returned appointment id with its sync field set to "1". Offline, the row
 * goes straight into the local table with the sync field set to "0". The selection lives in string
 * fields shared by the listeners, the tasks and the save handler, so whatever they hold when a
 * task runs is what gets sent and stored.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Filter;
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
import com.ixtevan.services.ModelPatient;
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
 * Fragment holding the form; all wiring happens in initiateViewReference after the layout is
 * inflated, and the nested tasks and adapters read and write this instance's fields directly
 * rather than receiving values as parameters.
 */
public class FragmentAddExistAppointment extends Fragment {

    /**
     * Created in onCreate; supplies the table and column names used both in the raw SQL reads and
     * in the ContentValues inserts.
     */
    DBHelper mDbHelper;
    private MainActivity mActivity;
    private Utility mUtility;
    private JSONParser mJsonParser;
    private int currentColor = 0xFF666666;
    /**
     * Form state shared by listeners and tasks: mStrDate holds dd-MM-yyyy and mStrTIme hh:mm a,
     * the two halves parsed together by mTimeFormateDisplay. The plain ids are local row ids and
     * the Server ones are server ids; the save handler treats "" or "-1" as having no server id,
     * and an empty mStrClientID as no patient chosen.
     */
    private String mStrTIme = "", mStrDate = "", mStrTreatmentID = "", mStrUSerID = "", mStrClientID = "", mStrClientServerID = "", mStrServerTreatmentID = "";
    private View rootView;
    /**
     * Filled from the patient fields when the save button is pressed.
     */
    private String mStrFirstName = "", mStrLastName = "", mStrMobileNo = "";
    private EditText mEditTextFirstName, mEditTextLastName, mEditTextMobileNo;
    private TextView mTextViewSelectDate, mTextViewSelectTime;
    private RadioGroup mRadioGroupGender;
    private RadioButton mRadioButtonMale, mRadioButtonFemale;
    private Spinner mSpinnerTreatment;
    private Button mButtonRescheduleAppointment;
    private AutoCompleteTextView mAutoCompleteTextViewSearch;

    private Calendar newCalendar;
    /**
     * mTimeFormateFull and mTimeFilterDateFormat produce stored column values, mSimpleDateFormat
     * and mTimeFormatter produce the two halves of the form state, mSimpleDisplayDateFormat only
     * feeds the date label, and mTimeFormateDisplay joins date and time for parsing and
     * comparison.
     */
    private SimpleDateFormat mTimeFormatter, mTimeFormateDisplay, mTimeFormateFull, mSimpleDateFormat, mSimpleDisplayDateFormat, mTimeFilterDateFormat;
    private TimePickerDialog mTimePicker;
    private DatePickerDialog mDatePickerDialog;
    private ArrayList<String> mArrayListTreatmentTitles;
    /**
     * Backs the treatment spinner; spinner positions are indexes into it, so it must be the list
     * the current TreatementAdapter was built over.
     */
    private ArrayList<TreatmentList> mArrayListTreatmentLists;
    /**
     * Backs the patient adapter; the autocomplete item click looks up its index here.
     */
    private ArrayList<ModelPatient> mArrayListPatientLists;
    private TreatementAdapter mTreatementAdapter;
    private PatientAdapter mPatientAdapter;
    /**
     * Status value that both local queries filter on, for treatments and for patients.
     */
    private String mStringStatusActive = "Active";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cast assumes the host is MainActivity; onResume also relies on its title view.
        mActivity = (MainActivity) this.getActivity();
        mUtility = new Utility(mActivity);
        mJsonParser = new JSONParser();
        mDbHelper = new DBHelper(mActivity);
        mArrayListTreatmentLists = new ArrayList<>();
        mArrayListPatientLists = new ArrayList<>();
        // The full, date and filter formats use the default locale, while the two AM/PM formats
        // fix English so the "AM" and "PM" text built by the time picker parses whatever the
        // device language is.
        mTimeFormateFull = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        mTimeFormateDisplay = new SimpleDateFormat("dd-MM-yyyy hh:mm a", Locale.ENGLISH);
        mSimpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        mSimpleDisplayDateFormat = new SimpleDateFormat("dd-MMM-yyyy");
        mTimeFormatter = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
        mTimeFilterDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // The logged-in user id from app preferences; each local query and server request in this
        // fragment is scoped by it.
        mStrUSerID = mUtility.getAppPrefString(Constant.USER_ID);
        mArrayListTreatmentTitles = new ArrayList<>();
        Log.e("mStrUSerID", mStrUSerID);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_edit_appointment, container, false);
        // All view lookups and listeners need rootView, so it is assigned before
        // initiateViewReference runs.
        initiateViewReference();
        return rootView;
    }

    private void initiateViewReference() {
        /* Find views from fragment_edit_appointment */
        mTextViewSelectTime = (TextView) rootView.findViewById(R.id.fragment_edit_appointment_edittext_time);
        mTextViewSelectDate = (TextView) rootView.findViewById(R.id.fragment_edit_appointment_edittext_date);
        mEditTextFirstName = (EditText) rootView.findViewById(R.id.fragment_edit_appointment_edit_first_name);
        mEditTextLastName = (EditText) rootView.findViewById(R.id.fragment_edit_appointment_edit_last_name);
        mEditTextMobileNo = (EditText) rootView.findViewById(R.id.fragment_edit_appointment_edit_mobileno);
        mSpinnerTreatment = (Spinner) rootView.findViewById(R.id.fragment_edit_appointment_spinner_status);
        mButtonRescheduleAppointment = (Button) rootView.findViewById(R.id.fragment_edit_appointment_btn_reschedual_appointment);
        mRadioGroupGender = (RadioGroup) rootView.findViewById(R.id.fragment_edit_appointment_radiogroup_gender);
        mRadioButtonMale = (RadioButton) rootView.findViewById(R.id.fragment_edit_appointment_radiobutton_male);
        mRadioButtonFemale = (RadioButton) rootView.findViewById(R.id.fragment_edit_appointment_radiobutton_female);
        mAutoCompleteTextViewSearch = (AutoCompleteTextView) rootView.findViewById(R.id.fragment_edit_appointment_autocompletetextview);
        // Suggestions start appearing from the first typed character.
        mAutoCompleteTextViewSearch.setThreshold(1);
        // Captured once; the initial labels and the date picker's opening date both come from this
        // moment, and it is not moved when a new date is picked.
        newCalendar = Calendar.getInstance();
        /*
        * Check internet connection and get Treatment List Data from server or local database
        *
        * */
        if (mUtility.haveInternet()) {
            // Online: the task chain loads treatments, then patients, each step ending with a
            // local-table read that fills the widgets.
            new GetTreatmentList().execute();
        } else {
            // Offline: reads treatments and, from inside that method, patients straight from the
            // local tables.
            getDBTreatmentList();
        }
        /*Initialize Date and time*/
        mTextViewSelectDate.setText(mSimpleDisplayDateFormat.format(newCalendar.getTime()));
        mTextViewSelectTime.setText(mTimeFormatter.format(newCalendar.getTime()));
        // Form state starts at the current date and minute, in the dd-MM-yyyy and hh:mm a formats
        // the save path joins and parses.
        mStrDate = mSimpleDateFormat.format(newCalendar.getTime());
        mStrTIme = mTimeFormatter.format(newCalendar.getTime());
        /*patient detail disable */
        mEditTextFirstName.setEnabled(false);
        mEditTextLastName.setEnabled(false);
        mRadioButtonMale.setEnabled(false);
        mRadioButtonFemale.setEnabled(false);
        mEditTextMobileNo.setEnabled(false);
        /*
        * Spinner Listener
        */
        mSpinnerTreatment.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mUtility.hideKeyboard();
                // Returning false lets the spinner still handle the touch and open its list after
                // the keyboard is hidden.
                return false;
            }
        });
        mSpinnerTreatment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                parent.getItemAtPosition(position).toString();
                mUtility.hideKeyboard();
                // Positions index mArrayListTreatmentLists, the list the spinner's adapter was
                // built over in getDBTreatmentList, so both ids come from the same treatment row.
                mStrTreatmentID = mArrayListTreatmentLists.get(position).getId();
                mStrServerTreatmentID = mArrayListTreatmentLists.get(position).getServer_treatment_id();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });
        /*
        *
        * =============== TextWatcher ================
        * */
        mAutoCompleteTextViewSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The adapter is null until the first patient load finishes, so typing before that
                // filters nothing.
                if (mPatientAdapter != null) {
                    // Runs PatientAdapter.nameFilter against the full patient snapshot on each
                    // edit.
                    mPatientAdapter.getFilter().filter(charSequence.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        /*
        * AutoCompleteTextView item click listener*/
        mAutoCompleteTextViewSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                mUtility.hideKeyboard();
                // index is the row within the suggestions on display; publishResults clears and
                // refills the adapter, which ArrayAdapter applies to the list it was given,
                // mArrayListPatientLists, so the same index finds the shown patient.
                ModelPatient modelPatient = mArrayListPatientLists.get(index);
                mEditTextLastName.setText(modelPatient.getLast_name());
                mEditTextFirstName.setText(modelPatient.getFirst_name());
                mEditTextMobileNo.setText(modelPatient.getMob_no());
                // Both ids are kept: the local one goes into the local row, the server one into
                // the request and the online check in the save handler.
                mStrClientID = modelPatient.getId();
                mStrClientServerID = modelPatient.getServer_client_id();
                String gender = modelPatient.getGender();
                if (gender != null && !gender.equals("")) {
                    // Gender "0" checks Male and any other non-empty value checks Female; null or
                    // empty leaves the radio buttons as they were.
                    if (gender.equals("0")) {
                        mRadioButtonMale.setChecked(true);
                    } else {
                        mRadioButtonFemale.setChecked(true);
                    }
                }
            }
        });
        /*
        * select date textview click listener
        * */
        mTextViewSelectDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches build the same picker and listener; only the themed constructor
                // differs by API level.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mDatePickerDialog = new DatePickerDialog(mActivity, R.style.DialogTheme,
                            new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                                      int dayOfMonth) {
                                    Calendar newDate = Calendar.getInstance();
                                    // The picker's month is zero-based, as Calendar.set expects;
                                    // the time-of-day fields keep the current clock values, but
                                    // only the date part is formatted.
                                    newDate.set(year, monthOfYear, dayOfMonth);
                                    // Only the dd-MM-yyyy form goes into state; the label gets the
                                    // dd-MMM-yyyy form.
                                    mStrDate = mSimpleDateFormat.format(newDate.getTime());
                                    mTextViewSelectDate.setText(mSimpleDisplayDateFormat.format(newDate.getTime()));
                                }
                            }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
                    // The minimum is one second before now, so today stays selectable and earlier
                    // days are blocked.
                    mDatePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                } else {
                    mDatePickerDialog = new DatePickerDialog(mActivity, new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear,
                                              int dayOfMonth) {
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
        /*
        * Select time textview click listener for open time picker dialog
        * */
        mTextViewSelectTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at the current clock time rather than at the last chosen one,
                // and the false passed to it selects 12-hour display.
                Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mTimePicker = new TimePickerDialog(mActivity, R.style.DialogTheme,
                            new TimePickerDialog.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                                    String mStrformat = "AM";
                                    // Converts the picker's 0 to 23 hour into the 12-hour text
                                    // that mTimeFormatter uses: 0 gives 12 AM, 12 gives 12 PM, 15
                                    // gives 3 PM, and 1 to 11 stay AM.
                                    if (selectedHour == 0) {
                                        selectedHour += 12;
                                        mStrformat = "AM";
                                    } else if (selectedHour == 12) {
                                        mStrformat = "PM";
                                    } else if (selectedHour > 12) {
                                        selectedHour -= 12;
                                        mStrformat = "PM";
                                    } else {
                                        mStrformat = "AM";
                                    }
                                    String min;
                                    // Minutes are padded to two digits: 5 gives "05", so 15:05
                                    // becomes "3:05 PM".
                                    if (selectedMinute < 10) {
                                        min = "0" + selectedMinute;
                                    } else {
                                        min = String.valueOf(selectedMinute);
                                    }
                                    String aTime = selectedHour + ":" + min + " " + mStrformat;
                                    // A rejected time leaves mStrTIme at the last accepted
                                    // value, which the label shows again and which gets saved.
                                    mTextViewSelectTime.setText(aTime);
                                    try {
                                        // Joins the chosen date with the new time, such as "3:05
                                        // PM", and parses both with the dd-MM-yyyy hh:mm a format.
                                        Date dateAppointment = mTimeFormateDisplay.parse(mStrDate + " " + aTime);
                                        // Now is formatted and parsed back so both sides lose
                                        // their seconds; since the test is strictly greater, the
                                        // current minute itself is refused and only the next
                                        // minute onward is accepted.
                                        String mStringNow = mTimeFormateDisplay.format(new Date());
                                        if (dateAppointment.getTime() > mTimeFormateDisplay.parse(mStringNow).getTime()) {
                                            mStrTIme = aTime;
                                        } else {
                                            mTextViewSelectTime.setText(mStrTIme);
                                            mUtility.errorDialog("Select time is passed. Please select future time");
                                        }
                                    } catch (ParseException e) {
                                        // A parse failure leaves mStrTIme unchanged while the
                                        // label already shows the new time.
                                        e.printStackTrace();
                                    }
                                }
                            }, hour, minute, false);

                    mTimePicker.setTitle("Select Time");
                } else {
                    // Same hour conversion, padding and future-time check as the themed branch
                    // above; a change to one branch needs the same change in the other.
                    mTimePicker = new TimePickerDialog(mActivity, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                            String mStrformat = "AM";
                            if (selectedHour == 0) {
                                selectedHour += 12;
                                mStrformat = "AM";
                            } else if (selectedHour == 12) {
                                mStrformat = "PM";
                            } else if (selectedHour > 12) {
                                selectedHour -= 12;
                                mStrformat = "PM";
                            } else {
                                mStrformat = "AM";
                            }
                            String min;
                            if (selectedMinute < 10) {
                                min = "0" + selectedMinute;
                            } else {
                                min = String.valueOf(selectedMinute);
                            }
                            String aTime = selectedHour + ":" + min + " " + mStrformat;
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
        /*
        * Reschedule Appointment Button click listener.
        * */
        mButtonRescheduleAppointment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSpinnerTreatment != null) {
                    mStrFirstName = mEditTextFirstName.getText().toString().trim();
                    mStrLastName = mEditTextLastName.getText().toString().trim();
                    mStrMobileNo = mEditTextMobileNo.getText().toString().trim();
                    // Treatment ids are read again from the spinner's current position at click
                    // time. An empty spinner gives position -1, and then no treatment.
                    int treatmentPosition = mSpinnerTreatment.getSelectedItemPosition();
                    mStrTreatmentID = treatmentPosition < 0 ? "" : mArrayListTreatmentLists.get(treatmentPosition).getId();
                    mStrServerTreatmentID = treatmentPosition < 0 ? "" : mArrayListTreatmentLists.get(treatmentPosition).getServer_treatment_id();
                    // Checks run in order and stop at the first failure: patient chosen, then
                    // treatment chosen, then date and time present.
                    if (mStrClientID.equalsIgnoreCase("")) {
                        mUtility.errorDialog("please select patient");
                    } else if (mStrTreatmentID.equalsIgnoreCase("")) {
                        mUtility.errorDialog("Please select Treatment");
                    } else if (mStrDate.equals("") || mStrDate == null) {
                        mUtility.errorDialog("Please select appointment date.");
                    } else if (mStrTIme.equals("") || mStrTIme == null) {
                        mUtility.errorDialog("Please select appointment time.");
                    } else if (mStrTreatmentID.equals("") || mStrTreatmentID == null) {
                        mUtility.errorDialog("Please Select status");
                    } else {
                        Log.e("mStrUSerID", mStrUSerID);
                        Log.e("mStrClientID", mStrClientID);
                        Log.e("mStrDate", mStrDate);
                        Log.e("mStrTIme", mStrTIme);
                        Log.e("mStrStatus", mStrTreatmentID);
                        if (mUtility.haveInternet()) {
                            // Online booking needs server ids for both treatment and patient,
                            // because the request sends only those; "" or "-1" for either stops it
                            // with a message and nothing is stored.
                            if (!mStrServerTreatmentID.equalsIgnoreCase("") && !mStrServerTreatmentID.equalsIgnoreCase("-1")) {
                                if (!mStrClientServerID.equalsIgnoreCase("") && !mStrClientServerID.equalsIgnoreCase("-1")) {
                                    // The task uploads first and writes the local row itself only
                                    // after the server reports success.
                                    new ReschedualAppointment().execute();
                                } else {
                                    mUtility.errorDialog("This patient is not added on live. Please add on live than select.");
                                }
                            } else {
                                mUtility.errorDialog("This treatment is not added on live. Please add on live than select.");
                            }
                        } else {
                            // Offline: the appointment is stored locally with sync field "0",
                            // status "N" and amount "100", and with created and updated times both
                            // set to now.
                            Date currentLocalDateTime = Calendar.getInstance().getTime();
                            Date dateAppointment = null;
                            try {
                                // Parses the chosen date plus a time such as "3:05 PM" into a
                                // Date, which is then written as yyyy-MM-dd HH:mm:ss, giving
                                // 15:05:00 for the time part, and as the day alone in yyyy-MM-dd
                                // for the filter column.
                                dateAppointment = mTimeFormateDisplay.parse(mStrDate + " " + mStrTIme);
                                ContentValues mContentValuesClient = new ContentValues();
                                mContentValuesClient.put(mDbHelper.mFieldAppUserID, mStrUSerID);
                                mContentValuesClient.put(mDbHelper.mFieldAppClientID, mStrClientID);
                                mContentValuesClient.put(mDbHelper.mFieldServerClientID, mStrClientServerID);
                                mContentValuesClient.put(mDbHelper.mFieldAppTreatmentID, mStrTreatmentID);
                                mContentValuesClient.put(mDbHelper.mFieldServerTreatmentId, mStrServerTreatmentID);
                                System.out.println("AppointmentDate-" + mTimeFormateFull.format(dateAppointment));
                                mContentValuesClient.put(mDbHelper.mFieldAppAppoinmentDate, mTimeFormateFull.format(dateAppointment));
                                mContentValuesClient.put(mDbHelper.mFieldAppAppoinmentStatus, "N");
                                mContentValuesClient.put(mDbHelper.mFieldAmount, "100");
                                mContentValuesClient.put(mDbHelper.mFieldCreatedAt, mTimeFormateFull.format(currentLocalDateTime));
                                mContentValuesClient.put(mDbHelper.mFieldUpdatedAt, mTimeFormateFull.format(currentLocalDateTime));
                                mContentValuesClient.put(mDbHelper.mFieldFilterDate, mTimeFilterDateFormat.format(dateAppointment));
                                mContentValuesClient.put(mDbHelper.mFieldIsSync, "0");
                                long insertID = mDbHelper.insertRecord(mDbHelper.mTableClientAppointment, mContentValuesClient);
                                // insertRecord returning -1 means no row was written; then only a
                                // console line is printed and the form stays open.
                                if (insertID != -1) {
                                    System.out.println("Succeess");
                                    AlertDialog.Builder builder;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        builder = new AlertDialog.Builder(mActivity, R.style.Dialog);
                                    } else {
                                        builder = new AlertDialog.Builder(mActivity);
                                    }
                                    // The dialog cannot be cancelled, so the user must press OK,
                                    // which closes it and leaves this screen through
                                    // onBackPressed.
                                    builder.setMessage("Appointment Added successfully")
                                            .setCancelable(false).setPositiveButton(
                                            mActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int id) {
                                                    dialog.dismiss();
                                                    mActivity.onBackPressed();
                                                }
                                            });
                                    builder.create().show();
                                } else {
                                    System.out.println("fail");
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }
            }
        });
    }

    /**
     * Rebuilds the treatment list from the local table, taking active treatments whose user id is
     * this user's or "0", and installs a new spinner adapter over it. Any exception is swallowed,
     * leaving the spinner as it was. It then loads patients locally too, so every caller ends with
     * both widgets filled.
     */
    private void getDBTreatmentList() {
        // A fresh list object; the new adapter set below is built over it, so spinner positions
        // keep matching this list.
        mArrayListTreatmentLists = new ArrayList<>();
        try {
            // The OR on user id "0" takes those rows as well as the ones belonging to this user.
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
                    mArrayListTreatmentTitles.add(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldTreatmentTitle));
                    mArrayListTreatmentLists.add(mTreatmentList);
                }
            }
            // The adapter wraps this same list object, so the spinner's positions index
            // mArrayListTreatmentLists directly.
            mTreatementAdapter = new TreatementAdapter(mArrayListTreatmentLists);
            mSpinnerTreatment.setAdapter(mTreatementAdapter);
        } catch (Exception e) {
        }
        getDBPatientList();
    }

    /**
     * Rebuilds the patient suggestions from the local client table, taking active patients of this
     * user only, and sets a new PatientAdapter. Its filter snapshot is taken when the adapter is
     * built, so patients added later appear only after the next call. Exceptions are swallowed.
     */
    private void getDBPatientList() {
        mArrayListPatientLists = new ArrayList<>();
        try {
            String sql = "select * FROM " + mDbHelper.mTableClient + " where " + mDbHelper.mFieldUserId + " ='" + mStrUSerID + "' AND " + mDbHelper.mFieldStatus + " = '" + mStringStatusActive + "'";
            System.out.println("Local url " + sql);
            DataHolder mDataHolder = mDbHelper.read(sql);
            System.out.println("Local Patient List " + sql + " : " + mDataHolder.get_Listholder().size());
            if (mDataHolder != null) {
                for (int i = 0; i < mDataHolder.get_Listholder().size(); i++) {
                    ModelPatient mModelPatient = new ModelPatient();
                    mModelPatient.setId(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldId));
                    mModelPatient.setUser_id(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldUserId));
                    mModelPatient.setFirst_name(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldFirstName));
                    mModelPatient.setLast_name(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldLastName));
                    mModelPatient.setMob_no(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldMobNo));
                    mModelPatient.setEmail(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldEmail));
                    mModelPatient.setAddress(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldAddress));
                    mModelPatient.setDob(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldDOB));
                    mModelPatient.setStatus(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldStatus));
                    mModelPatient.setDiseases(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldDiseases));
                    mModelPatient.setGender(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldGender));
                    mModelPatient.setServer_client_id(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldServerClientID));
                    mArrayListPatientLists.add(mModelPatient);
                }
            }
            // getView inflates its own row layout, so the layout ids given here are used only by
            // ArrayAdapter itself.
            mPatientAdapter = new PatientAdapter(mActivity, R.layout.activity_main, R.id.autocomplete_textview, mArrayListPatientLists);
            mAutoCompleteTextViewSearch.setAdapter(mPatientAdapter);
        } catch (Exception e) {
        }
    }

    /**
     * Add Appointment after Select All Data
     */
    public class ReschedualAppointment extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mUtility.ShowProgress(); // show progress bar.
        }

        @Override
        protected String doInBackground(String... params) {
            // Reads the shared form state when the background thread runs, sending server ids
            // only, the date and time in their form formats dd-MM-yyyy and hh:mm a, and status
            // "N".
            return mJsonParser.AddAppointment(URLClass.ADD_APPOINTMENT, mStrUSerID, mStrClientServerID, mStrDate, mStrTIme, "N", mStrServerTreatmentID);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The progress is hidden only while the fragment is attached; if it was detached,
            // onDestroyView has already hidden it.
            if (isAdded()) {
                mUtility.HideProgress();  // hide Progress Bar
            }
            // A null response ends here with nothing stored and no message shown.
            if (s != null) {
                System.out.println("result...." + s);
                try {
                    JSONObject mJsonObject = new JSONObject(s);
                    // "1" in success means the server kept the appointment; its appointment_id
                    // goes into the local row, which, unlike the offline row, has sync field "1"
                    // and an empty amount.
                    if (mJsonObject.getString("success").equalsIgnoreCase("1")) {
                        Date currentLocalDateTime = Calendar.getInstance().getTime();
                        Date dateAppointment = null;
                        try {
                            dateAppointment = mTimeFormateDisplay.parse(mStrDate + " " + mStrTIme);
                            ContentValues mContentValuesClient = new ContentValues();
                            mContentValuesClient.put(mDbHelper.mFieldAppUserID, mStrUSerID);
                            mContentValuesClient.put(mDbHelper.mFieldAppClientID, mStrClientID);
                            mContentValuesClient.put(mDbHelper.mFieldServerClientID, mStrClientServerID);
                            mContentValuesClient.put(mDbHelper.mFieldServerTreatmentId, mStrServerTreatmentID);
                            mContentValuesClient.put(mDbHelper.mFieldAppTreatmentID, mStrTreatmentID);
                            System.out.println("mStrStatus..." + mStrTreatmentID);
                            mContentValuesClient.put(mDbHelper.mFieldAppAppoinmentDate, mTimeFormateFull.format(dateAppointment));
                            mContentValuesClient.put(mDbHelper.mFieldAppAppoinmentStatus, "N");
                            mContentValuesClient.put(mDbHelper.mFieldAmount, "");
                            mContentValuesClient.put(mDbHelper.mFieldCreatedAt, mTimeFormateFull.format(currentLocalDateTime));
                            mContentValuesClient.put(mDbHelper.mFieldUpdatedAt, mTimeFormateFull.format(currentLocalDateTime));
                            mContentValuesClient.put(mDbHelper.mFieldIsSync, "1");
                            mContentValuesClient.put(mDbHelper.mFieldFilterDate, mTimeFilterDateFormat.format(dateAppointment));
                            mContentValuesClient.put(mDbHelper.mFieldServerAppointmnentID, mJsonObject.getString("appointment_id"));
                            long insertID = mDbHelper.insertRecord(mDbHelper.mTableClientAppointment, mContentValuesClient);
                            if (insertID != -1) {
                                System.out.println("Succeess");
                                AlertDialog.Builder builder;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    builder = new AlertDialog.Builder(mActivity, R.style.Dialog);
                                } else {
                                    builder = new AlertDialog.Builder(mActivity);
                                }
                                builder.setMessage("Appointment Added successfully")
                                        .setCancelable(false).setPositiveButton(
                                        mActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int id) {
                                                dialog.dismiss();
                                                mActivity.onBackPressed();
                                            }
                                        });
                                builder.create().show();
                            } else {
                                System.out.println("fail");
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A refusal shows the server's message, and nothing is written locally.
                        mUtility.errorDialog(mJsonObject.getString("message")); // error dialog
                    }
                } catch (JSONException e) {
                }
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Sets the host activity's title view each time the fragment returns to the foreground.
        mActivity.mTextViewTitle.setText(getString(R.string.title_add_appointment));
    }

    /**
     * Get treatment List
     */

    public class GetTreatmentList extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown while the treatment request runs; GetPatientList shows and hides its own
            // progress after this one is hidden.
            mUtility.ShowProgress(); // show progress bar.
        }

        @Override
        protected String doInBackground(String... params) {
            // Requests this user's treatment list from the server.
            return mJsonParser.TreatmentList(URLClass.Treatment_List, mStrUSerID);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (isAdded()) {
                mUtility.HideProgress();  // hide Progress Bar
            }
            try {
                JSONObject mJsonObject = new JSONObject(s);
                System.out.println("result..." + s);
                // The spinner's contents come from the local table through getDBTreatmentList
                // below, whatever the response says; here the response only decides whether its
                // message is shown as an error.
                if (mJsonObject.getString("success").equalsIgnoreCase("1")) {
                    JSONArray mJsonArrayDefaultTreatmentList = mJsonObject.getJSONArray("default_treatment_list");
                    mArrayListTreatmentLists = new ArrayList<>();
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
                    mUtility.errorDialog(mJsonObject.getString("message")); // error dialog
                }
            } catch (JSONException e) {
                System.out.println("JSONException..." + e.toString());
            }

            // Runs whatever the outcome, including a JSON error, and within it also loads the
            // local patients.
            getDBTreatmentList();
            /*
            * call API Of PatientList
            * */
            if (mUtility.haveInternet()) {
                new GetPatientList("").execute();
            } else {
                getDBPatientList();
            }
        }
    }

    /**
     * Get Patient List
     */
    public class GetPatientList extends AsyncTask<String, String, String> {

        /**
         * Search text sent with the request; the only call shown passes "", the empty search.
         */
        String mStringUserName;

        public GetPatientList(String searchUser) {
            mStringUserName = searchUser;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mUtility.ShowProgress(); // show progress bar.
        }

        @Override
        protected String doInBackground(String... params) {
            // Requests this user's patients, filtered by the search text given to the constructor.
            return mJsonParser.PatientList(URLClass.PATIENT_LIST, mStrUSerID, mStringUserName);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (isAdded()) {
                mUtility.HideProgress();  // hide Progress Bar
            }
            try {
                JSONObject mJsonObject = new JSONObject(s);
                System.out.println("result..." + s);
                // As with treatments, the suggestion list is rebuilt from the local client table
                // by getDBPatientList below whatever the response holds; a failure only adds an
                // error dialog.
                if (mJsonObject.getString("success").equalsIgnoreCase("1")) {
                    JSONArray mJsonArrayPatientList = mJsonObject.getJSONArray("patient_list");
                    mArrayListPatientLists = new ArrayList<>();
                    for (int i = 0; i < mJsonArrayPatientList.length(); i++) {
                        mJsonArrayPatientList.getJSONObject(i);
                    }
                } else {
                    mUtility.errorDialog(mJsonObject.getString("message")); // error dialog
                }
            } catch (JSONException e) {
                System.out.println("JSONException..." + e.toString());
            }
            getDBPatientList();
        }
    }

    /**
     * Treatment Adapter Class
     */
    public class TreatementAdapter extends BaseAdapter {

        /**
         * The same list object as mArrayListTreatmentLists when built in getDBTreatmentList, so
         * count and positions match that list.
         */
        List<TreatmentList> items;

        public TreatementAdapter(List<TreatmentList> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Position doubles as id; the spinner listener ignores the id and reads the list by
            // position.
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // Reuses the recycled row when one is given, inflating the shared suggestion row only
            // when needed.
            View v = view;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.raw_autocomplet_textview, viewGroup, false);
            }
            TreatmentList mTreatmentList = items.get(position);
            if (mTreatmentList != null) {
                TextView lblName = (TextView) v.findViewById(R.id.autocomplete_textview);
                TextView lblMobileNo = (TextView) v.findViewById(R.id.autocomplete_mobileNo);
                // The shared row layout carries a mobile-number label that treatments have no use
                // for, so it is hidden on each bind.
                lblMobileNo.setVisibility(View.GONE);
                if (lblName != null) {
                    lblName.setText(mTreatmentList.getTreatment_title());
                }
            }
            return v;
        }
    }

    /**
     * AutoCompleteTextView adapter
     */
    public class PatientAdapter extends ArrayAdapter<ModelPatient> {
        /**
         * items is the list on display, handed to ArrayAdapter; tempItems is a copy of all
         * patients taken at construction that each filter pass searches; suggestions is the reused
         * result buffer.
         */
        List<ModelPatient> items, tempItems, suggestions;
        int resource, textViewResourceId;
        Context context;

        public PatientAdapter(Context context, int resource, int textViewResourceId, List<ModelPatient> items) {
            super(context, resource, textViewResourceId, items);
            this.context = context;
            this.resource = resource;
            this.textViewResourceId = textViewResourceId;
            this.items = items;
            // The copy lets filtering still see every patient after publishResults has cut the
            // displayed list down to the matches.
            tempItems = new ArrayList<ModelPatient>(items);
            suggestions = new ArrayList<ModelPatient>();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.raw_autocomplet_textview, parent, false);
            }
            ModelPatient people = items.get(position);
            if (people != null) {
                TextView lblName = (TextView) v.findViewById(R.id.autocomplete_textview);
                TextView lblMobileNo = (TextView) v.findViewById(R.id.autocomplete_mobileNo);
                // Visibility is set on every bind because the row may be a recycled one from the
                // treatment spinner's shared layout.
                lblMobileNo.setVisibility(View.VISIBLE);
                if (lblName != null) {
                    lblName.setText(people.getFirst_name());
                }
                if (lblMobileNo != null) {
                    lblMobileNo.setText(people.getMob_no());
                }
            }
            return v;
        }

        @Override
        public Filter getFilter() {
            // Returns the single filter instance held by this adapter, so each text change reuses
            // it.
            return nameFilter;
        }

        Filter nameFilter = new Filter() {
            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // Picking a suggestion puts the patient's first name into the search box.
                return ((ModelPatient) (resultValue)).getFirst_name();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults;
                // Matches case-insensitively on first name or mobile number: typing "AN" keeps any
                // patient whose first name contains "an" in any case, and typing "98" keeps any
                // mobile number containing 98.
                if (constraint != null) {
                    // suggestions is cleared and refilled on the filter's worker thread, then
                    // handed over as the result list.
                    suggestions.clear();
                    for (ModelPatient patient : tempItems) {
                        if (patient.getFirst_name().toLowerCase().contains(constraint.toString().toLowerCase()) || patient.getMob_no().toLowerCase().contains(constraint.toString().toLowerCase())) {
                            suggestions.add(patient);
                        }
                    }
                    filterResults = new FilterResults();
                    filterResults.values = suggestions;
                    filterResults.count = suggestions.size();
                } else {
                    // A null constraint yields empty results with count 0, which publishResults
                    // ignores.
                    filterResults = new FilterResults();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                List<ModelPatient> filterList = (ArrayList<ModelPatient>) results.values;
                // When nothing matches, the displayed list keeps its previous contents rather than
                // being emptied.
                if (results != null && results.count > 0) {
                    // clear the listing and redisplay it
                    mPatientAdapter.clear();
                    // clear and add act on the list the adapter was built over,
                    // mArrayListPatientLists, which the item click listener then indexes.
                    for (int i = 0; i < filterList.size(); i++) {
                        mPatientAdapter.add(filterList.get(i));
                    }
                    // Redraws the dropdown with the refilled list.
                    notifyDataSetChanged();
                }
            }
        };
    }

    @Override
    public void onDestroyView() {
        // Dismisses any progress a still-running task showed, since the tasks hide it themselves
        // only while the fragment is added.
        mUtility.HideProgress();
        super.onDestroyView();
    }
}
