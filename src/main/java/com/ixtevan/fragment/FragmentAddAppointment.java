/*
 * A form screen for booking an appointment. It collects first and last name, mobile number,
 * gender, treatment, date and time, and on submit takes one of two paths. Online, AddPatient sends
 * the form to the server, then stores the client and appointment locally with sync flag "1" and
 * the returned server ids. Offline, the same rows are stored with sync flag "0" and server ids
 * "-1". The treatment spinner is always filled from the local table, and ReadPhone loads device
 * contacts for a picker dialog that copies a number into the mobile field. The mStr* fields carry
 * form values from the UI handlers to the background tasks.
 */
package com.ixtevan.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DatabaseUtils;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ixtevan.MainActivity;
import com.ixtevan.R;
import com.ixtevan.VOFiles.VoContactNumber;
import com.ixtevan.db.DBHelper;
import com.ixtevan.db.DataHolder;
import com.ixtevan.services.JSONParser;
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
 * Fragment that owns the appointment form and its helpers. Its inner tasks and adapters read and
 * write the form fields and lists declared here, not their own copies.
 */
public class FragmentAddAppointment extends Fragment {
    private MainActivity mActivity;
    private View rootView;
    /**
     * mTimeFormateFull writes stored timestamps, mTimeFormateDisplay parses mStrDate plus mStrTIme
     * back into a Date, mSimpleDisplayDateFormat writes the date label, mTimeFilterDateFormat
     * writes the day-only filter column, and mTimeFormatter writes the time label.
     */
    private SimpleDateFormat mTimeFormateFull, mTimeFormateDisplay, mSimpleDateFormat, mSimpleDisplayDateFormat, mTimeFilterDateFormat, mTimeFormatter;
    private EditText mEditTextFirstName, mEditTextLastName, mEditTextMobileNo;
    private TextView mTextViewSelectTime, mTextViewSelectDate;
    private Button mButtonAddAppointment;
    private TimePickerDialog mTimePicker;
    private DatePickerDialog mDatePickerDialog;
    private Spinner mSpinnerTreatment;
    /**
     * mCalendar is captured in onCreate and sets the date picker's minimum. newCalendar is
     * captured in onCreateView and supplies the default labels and the picker's initial date.
     */
    private Calendar mCalendar, newCalendar;
    private Utility mUtility;
    private int currentColor = 0xFF666666;
    /**
     * Backs the treatment spinner, so a spinner position is an index into this list.
     */
    private ArrayList<TreatmentList> mArrayListTreatmentLists;
    private JSONParser mJsonParser;
    private TreatementAdapter mTreatementAdapter;
    /**
     * Parallel to mArrayListTreatmentLists, one title per treatment in the same order.
     */
    private ArrayList<String> mArrayListTreatmentTitles;
    private RadioGroup mRadioGroupGender;
    private RadioButton mRadioButtonMale, mRadioButtonFemale;
    /**
     * mStrTreatmentID holds the local id of the chosen treatment and mStrServerTreatmentID its server
     * id. mStrDate uses "dd-MM-yyyy", mStrTIme uses "h:mm a", and mStrGender is "0" for male and
     * "1" for female.
     */
    private String mStrTIme = "", mStrDate = "", mStrTreatmentID = "", mStrClientServerID = "",
            mStrServerTreatmentID = "",
            mStrUSerID = "", mStrClientID = "", mStrFirstName = "", mStrLastName = "", mStrMobileNo = "", mStrGender = "0";

    DBHelper mDbHelper;
    ListView mListViewContectList;
    ImageView mImageViewOpenContetc;
    Dialog mDialog;
    /**
     * mVoContactNumberArrayList is what the contact dialog shows and may be a filtered subset.
     * mVoContactNumberArrayListTemp keeps the full loaded list that the search filter starts from.
     */
    public ArrayList<VoContactNumber> mVoContactNumberArrayList, mVoContactNumberArrayListTemp;
    ContactListAdpater mContactListAdpater;
    ImageView mImageViewDialogClose, mImageViewContectDone;
    EditText mEditTextSearchContect;
    Button mButtonDone;
    /**
     * Written as the status of new client rows and used as the status filter in the treatment
     * query.
     */
    private String mStringStatusActive = "Active";
    /**
     * Index into the currently shown contact list, or -1 when no contact is selected.
     */
    int intSelectedPosition = -1;
    /**
     * isCalling is true while a ReadPhone load runs. isOpenDialog asks that load to open the
     * contact dialog when it ends.
     */
    boolean isOpenDialog = false, isCalling = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (MainActivity) getActivity();
        mUtility = new Utility(mActivity);
        mJsonParser = new JSONParser();
        mTimeFormateFull = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        mTimeFormateDisplay = new SimpleDateFormat("dd-MM-yyyy hh:mm a", Locale.ENGLISH);
        mSimpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        mSimpleDisplayDateFormat = new SimpleDateFormat("dd-MMM-yyyy");
        mTimeFilterDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        mTimeFormatter = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
        // The date picker minimum is taken from this instant, so days before the one on which the
        // fragment was created cannot be picked.
        mCalendar = Calendar.getInstance();
        // This user id goes into every server request and every local row written here, and it
        // scopes the treatment query.
        mStrUSerID = mUtility.getAppPrefString(Constant.USER_ID);
        mArrayListTreatmentTitles = new ArrayList<>();
        mDbHelper = new DBHelper(mActivity);
        Log.e("mStrUSerID", mStrUSerID);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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
        mImageViewOpenContetc = (ImageView) rootView.findViewById(R.id.fragment_add_appointment_img_contact);

        // Gives the date and time labels their default of "now" and the date picker its starting
        // day. The picker keeps starting here even after another date has been chosen.
        newCalendar = Calendar.getInstance();

        // The submit handler reads the radio group again, so this value is only a default until
        // then.
        mStrGender = "0";
        // The online branch also ends in getDBTreatmentList, from GetTreatmentList.onPostExecute,
        // so in both branches the spinner is built from the local table.
        if (mUtility.haveInternet()) {
            new GetTreatmentList().execute();
        } else {
            getDBTreatmentList();
        }
        // Hides the keyboard when the spinner is touched. Returning false leaves the touch
        // unconsumed, so the spinner still opens.
        mSpinnerTreatment.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mUtility.hideKeyboard();
                return false;
            }
        });
        // Gender is coded as "0" for the male button and "1" for the female button. Any other
        // checked id leaves the value unchanged.
        mRadioGroupGender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.fragment_add_appointment_radiobutton_male) {
                    mStrGender = "0";
                } else if (checkedId == R.id.fragment_add_appointment_radiobutton_female) {
                    mStrGender = "1";
                }
            }
        });
        mSpinnerTreatment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                parent.getItemAtPosition(position).toString();
                mUtility.hideKeyboard();
                // Both ids come from the same list position, because the spinner adapter is built
                // on mArrayListTreatmentLists.
                mStrTreatmentID = mArrayListTreatmentLists.get(position).getId();
                mStrServerTreatmentID = mArrayListTreatmentLists.get(position).getServer_treatment_id();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The label shows the month as text through "dd-MMM-yyyy", while mStrDate keeps
        // "dd-MM-yyyy", which mTimeFormateDisplay can parse. For example, 3:07 PM gives the time
        // label "3:07 PM".
        mTextViewSelectDate.setText(mSimpleDisplayDateFormat.format(newCalendar.getTime()));
        mTextViewSelectTime.setText(mTimeFormatter.format(newCalendar.getTime()));
        mStrDate = mSimpleDateFormat.format(newCalendar.getTime());
        mStrTIme = mTimeFormatter.format(newCalendar.getTime());
        mTextViewSelectDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches build the same dialog. Only Lollipop and later pass
                // R.style.DialogTheme.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mDatePickerDialog = new DatePickerDialog(mActivity, R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            Calendar newDate = Calendar.getInstance();
                            // Only the day is later formatted, so the time of day that newDate
                            // still carries from getInstance has no effect.
                            newDate.set(year, monthOfYear, dayOfMonth);
                            mStrDate = mSimpleDateFormat.format(newDate.getTime());
                            mTextViewSelectDate.setText(mSimpleDisplayDateFormat.format(newDate.getTime()));
                        }
                    }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
                    // One second is subtracted from the captured instant, so the minimum falls
                    // just before that moment and its own day stays selectable.
                    mDatePickerDialog.getDatePicker().setMinDate(mCalendar.getTimeInMillis() - 1000);
                    mDatePickerDialog.show();
                } else {
                    mDatePickerDialog = new DatePickerDialog(mActivity, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            Calendar newDate = Calendar.getInstance();
                            newDate.set(year, monthOfYear, dayOfMonth);
                            mStrDate = mSimpleDateFormat.format(newDate.getTime());
                            mTextViewSelectDate.setText(mSimpleDisplayDateFormat.format(newDate.getTime()));
                        }
                    }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
                    mDatePickerDialog.getDatePicker().setMinDate(mCalendar.getTimeInMillis() - 1000);
                    mDatePickerDialog.show();
                }

            }
        });
        mTextViewSelectTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The time picker always opens at the current clock time, not at a time chosen
                // before.
                Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);
                // The final false argument to TimePickerDialog gives a 12-hour picker. The picked
                // value still arrives in 24-hour form and is converted below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mTimePicker = new TimePickerDialog(mActivity, R.style.DialogTheme, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                            // Converts a 24-hour value to the "h:mm a" form. Hour 0 becomes 12 AM,
                            // 12 stays 12 PM, 13 to 23 lose 12 and get PM, and 1 to 11 get AM. For
                            // example, 15:07 gives "3:07 PM" and 0:05 gives "12:05 AM".
                            String mStrformat = "AM";
                            if (selectedHour == 0) {
                                selectedHour = selectedHour + 12;
                                mStrformat = "AM";
                            } else if (selectedHour == 12) {
                                mStrformat = "PM";
                            } else if (selectedHour > 12) {
                                selectedHour = selectedHour - 12;
                                mStrformat = "PM";
                            } else {
                                mStrformat = "AM";
                            }
                            // Only the minute is padded to two digits. The hour stays one digit
                            // when it is below 10, as the "h" pattern of mTimeFormatter expects.
                            String min = (selectedMinute < 10) ? ("0" + selectedMinute) : String.valueOf(selectedMinute);
                            String aTime = selectedHour + ":" + min + " " + mStrformat;
                            mTextViewSelectTime.setText(aTime);
                            Date dateAppointment = null;
                            try {
                                // The chosen time is checked against mStrDate, so the same time
                                // can pass on a later date and fail on today.
                                dateAppointment = mTimeFormateDisplay.parse(mStrDate + " " + aTime);
                                // Formatting now and parsing it back drops the seconds, so the
                                // check works in whole minutes. A time equal to the current minute
                                // counts as passed.
                                String mStringNow = mTimeFormateDisplay.format(new Date());
                                // mStrTIme is replaced only by a time strictly later than now.
                                // Otherwise it keeps its earlier value, and the label shows
                                // that value again.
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
                    // Same 12-hour conversion and future-time check as the Lollipop branch,
                    // without the dialog theme.
                    mTimePicker = new TimePickerDialog(mActivity, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                            String mStrformat = "AM";
                            if (selectedHour == 0) {
                                selectedHour = selectedHour + 12;
                                mStrformat = "AM";
                            } else if (selectedHour == 12) {
                                mStrformat = "PM";
                            } else if (selectedHour > 12) {
                                selectedHour = selectedHour - 12;
                                mStrformat = "PM";
                            } else {
                                mStrformat = "AM";
                            }
                            String min = (selectedMinute < 10) ? ("0" + selectedMinute) : String.valueOf(selectedMinute);
                            String aTime = selectedHour + ":" + min + " " + mStrformat;
                            mTextViewSelectTime.setText(aTime);
                            Date dateAppointment = null;
                            try {
                                dateAppointment = mTimeFormateDisplay.parse(mStrDate + " " + aTime);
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
        // Checks run in order: treatments loaded, first name, last name, mobile number present,
        // treatment id, mobile length, then date and time. Only the first failing check shows its
        // message.
        mButtonAddAppointment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStrFirstName = mEditTextFirstName.getText().toString().trim();
                mStrLastName = mEditTextLastName.getText().toString().trim();
                mStrMobileNo = mEditTextMobileNo.getText().toString().trim();
                // With no treatments loaded, none of the other fields are checked and only the
                // treatment message appears.
                if (mArrayListTreatmentLists != null && mArrayListTreatmentLists.size() >= 1) {
                    // The ids are read again from the spinner's current position, so they match
                    // the shown item even if onItemSelected has not fired.
                    mStrTreatmentID = mArrayListTreatmentLists.get(mSpinnerTreatment.getSelectedItemPosition()).getId();
                    mStrServerTreatmentID = mArrayListTreatmentLists.get(mSpinnerTreatment.getSelectedItemPosition()).getServer_treatment_id();
                    if (mStrFirstName.equalsIgnoreCase("")) {
                        mUtility.errorDialog("Please enter First Name.");
                    } else if (mStrLastName.equalsIgnoreCase("")) {
                        mUtility.errorDialog("Please enter Last Name.");
                    } else if (mStrMobileNo.equalsIgnoreCase("")) {
                        mUtility.errorDialog("Please Enter mobile no");
                    } else if (mStrTreatmentID != null && mStrTreatmentID.equalsIgnoreCase("")) {
                        mUtility.errorDialog("Please select Treatment");
                    } else if (mStrMobileNo.length() < 10){
                        mUtility.errorDialog("Please Enter Valid Phone Number");

                    } else {
                        // Any id other than the male button, including -1 when nothing is checked,
                        // gives "1".
                        int selectedId = mRadioGroupGender.getCheckedRadioButtonId();
                        if (selectedId == mRadioButtonMale.getId()) {
                            mStrGender = "0";
                        } else {
                            mStrGender = "1";
                        }
                        if (!mStrDate.equals("") && mStrDate != null) {
                            if (!mStrTIme.equals("") && mStrTIme != null) {
                                // The online path needs a server id for the treatment. "-1", which
                                // this code stores as the server id of rows not yet on the server,
                                // blocks the request.
                                if (mUtility.haveInternet()) {
                                    if (!mStrServerTreatmentID.equalsIgnoreCase("") && !mStrServerTreatmentID.equalsIgnoreCase("-1")) {
                                        new AddPatient().execute();
                                    } else {
                                        mUtility.errorDialog("This treatment is not added on live. Please add on live than select.");
                                    }
                                } else {
                                    // Offline path: the client row is stored with sync flag "0"
                                    // and server client id "-1". The appointment row below gets
                                    // the same markers, so both rows can be told apart from rows
                                    // already on the server.
                                    Date currentLocalTime = Calendar.getInstance().getTime();
                                    ContentValues mContentValues = new ContentValues();
                                    mContentValues.put(DBHelper.mFieldUserId, mStrUSerID);
                                    mContentValues.put(DBHelper.mFieldFirstName, mStrFirstName);
                                    mContentValues.put(DBHelper.mFieldLastName, mStrLastName);
                                    mContentValues.put(DBHelper.mFieldMobNo, mStrMobileNo);
                                    mContentValues.put(DBHelper.mFieldStatus, mStringStatusActive);
                                    mContentValues.put(DBHelper.mFieldGender, mStrGender);
                                    mContentValues.put(DBHelper.mFieldAddress, "");
                                    mContentValues.put(DBHelper.mFieldEmail, "");
                                    mContentValues.put(DBHelper.mFieldDOB, "");
                                    mContentValues.put(DBHelper.mFieldDiseases, "");
                                    mContentValues.put(DBHelper.mFieldPrescription, "");
                                    mContentValues.put(DBHelper.mFieldWebURL, "");
                                    mContentValues.put(DBHelper.mFieldCreatedAt, mTimeFormateFull.format(currentLocalTime));
                                    mContentValues.put(DBHelper.mFieldUpdatedAt, mTimeFormateFull.format(currentLocalTime));
                                    mContentValues.put(DBHelper.mFieldIsSync, "0");
                                    mContentValues.put(DBHelper.mFieldServerClientID, "-1");
                                    System.out.println("mContentValuesCLient--" + mContentValues);
                                    // The code treats a return of -1 as a failed insert and then
                                    // prints "fail" without telling the user.
                                    int isInsert = mDbHelper.insertRecord(DBHelper.mTableClient, mContentValues);

                                    if (isInsert != -1) {
                                        System.out.println("Succeess");
                                        // Reads back the newest client row by descending local id
                                        // to learn the id of the row just inserted. Because of
                                        // "limit 1", the loop below runs at most once.
                                        final String sql = "select * from " + DBHelper.mTableClient + " order by " + DBHelper.mFieldId + " desc limit 1";
                                        DataHolder mDataHolder = mDbHelper.read(sql);
                                        System.out.println("getClient URL : " + sql + " : " + mDataHolder.get_Listholder().size());
                                        System.out.println("Local query" + sql);
                                        if (mDataHolder != null && mDataHolder.get_Listholder().size() != 0) {
                                            Calendar cal1 = null;
                                            Date currentLocalDateTime = null;
                                            for (int i = 0; i < mDataHolder.get_Listholder().size(); i++) {
                                                cal1 = Calendar.getInstance();
                                                currentLocalDateTime = cal1.getTime();
                                                Date dateAppointment = null;
                                                try {
                                                    // mStrDate and mStrTIme are joined and parsed with
                                                    // "dd-MM-yyyy hh:mm a". The result is stored as
                                                    // "yyyy-MM-dd HH:mm:ss" and as a day-only
                                                    // "yyyy-MM-dd" filter date, so "3:07 PM" is stored
                                                    // as "15:07:00".
                                                    dateAppointment = mTimeFormateDisplay.parse(mStrDate + " " + mStrTIme);
                                                    ContentValues mContentValuesClient = new ContentValues();
                                                    mContentValuesClient.put(DBHelper.mFieldAppUserID, mStrUSerID);
                                                    mContentValuesClient.put(DBHelper.mFieldAppClientID, mDataHolder.get_Listholder().get(i).get(DBHelper.mFieldId));
                                                    mContentValuesClient.put(DBHelper.mFieldAppTreatmentID, mStrTreatmentID);
                                                    mContentValuesClient.put(DBHelper.mFieldServerClientID, "-1");
                                                    mContentValuesClient.put(DBHelper.mFieldServerTreatmentId, mStrServerTreatmentID);
                                                    System.out.println("AppointmentDate-" + mTimeFormateFull.format(dateAppointment));
                                                    mContentValuesClient.put(DBHelper.mFieldAppAppoinmentDate, mTimeFormateFull.format(dateAppointment));
                                                    mContentValuesClient.put(DBHelper.mFieldAppAppoinmentStatus, "N");
                                                    // Every new appointment gets status "N" and the
                                                    // fixed amount "100", whichever treatment is chosen.
                                                    mContentValuesClient.put(DBHelper.mFieldAmount, "100");
                                                    mContentValuesClient.put(DBHelper.mFieldCreatedAt, mTimeFormateFull.format(currentLocalDateTime));
                                                    mContentValuesClient.put(DBHelper.mFieldUpdatedAt, mTimeFormateFull.format(currentLocalDateTime));
                                                    mContentValuesClient.put(DBHelper.mFieldFilterDate, mTimeFilterDateFormat.format(dateAppointment));
                                                    mContentValuesClient.put(DBHelper.mFieldIsSync, "0");
                                                    int isInsertAppointment = mDbHelper.insertRecord(DBHelper.mTableClientAppointment, mContentValuesClient);
                                                    if (isInsertAppointment != -1) {
                                                        System.out.println("Succeess");
                                                        AlertDialog.Builder builder = null;
                                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                            builder = new AlertDialog.Builder(mActivity, R.style.Dialog);
                                                        } else {
                                                            builder = new AlertDialog.Builder(mActivity);
                                                        }
                                                        // The dialog cannot be cancelled, so the user must
                                                        // press OK. That press runs onBackPressed and leaves
                                                        // the form.
                                                        builder.setMessage("Appointment Added successfully")
                                                                .setCancelable(false)
                                                                .setPositiveButton(mActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                                    public void onClick(final DialogInterface dialog, final int id) {
                                                                        dialog.dismiss();
                                                                        mActivity.onBackPressed();
                                                                    }
                                                                });

                                                        final AlertDialog alert = builder.create();
                                                        alert.show();
                                                    } else {
                                                        System.out.println("fail");
                                                    }
                                                } catch (ParseException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    } else {
                                        System.out.println("fail");
                                    }
                                }
                            } else {
                                mUtility.errorDialog("Please select appointment time.");
                            }
                        } else {
                            mUtility.errorDialog("Please select appointment date.");
                        }
                    }
                } else {
                    mUtility.errorDialog("Please select treatment");
                }

            }
        });

        // When contacts are already loaded, a running load (isCalling) gets isOpenDialog set so
        // that ReadPhone opens the dialog when it finishes. Otherwise the dialog opens at once.
        // When the list is null or empty, a new load starts that opens the dialog.
        mImageViewOpenContetc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty result from an earlier load counts as not loaded, so each tap reads the
                // contacts again.
                if (mVoContactNumberArrayList != null && mVoContactNumberArrayList.size() > 0) {
                    intSelectedPosition = -1;
                    if(isCalling){
                        isOpenDialog = true;
                        mUtility.ShowProgress();
                    }else {
                        ShowConectDialog();
                    }
                } else {
                    isCalling = true;
                    isOpenDialog =true;
                    new ReadPhone().execute();
                }
            }
        });
        // Starts loading contacts as soon as the view exists. isOpenDialog is false, so this load
        // shows no progress and opens no dialog.
        isCalling = true;
        isOpenDialog =false;
        new ReadPhone().execute();
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Sets the activity title in onResume, so the title comes back whenever this fragment
        // returns to the front.
        mActivity.mTextViewTitle.setText(getString(R.string.title_add_appointment));
    }

    /**
     * Rebuilds both treatment lists and the spinner adapter from the local treatment table. Any
     * exception is swallowed, leaving the lists empty or partly filled.
     */
    private void getDBTreatmentList() {
        mArrayListTreatmentLists = new ArrayList();
        mArrayListTreatmentTitles = new ArrayList<>();
        try {
            // Selects active treatments owned by this user or stored with user id '0'. The user id
            // is quoted and escaped by DatabaseUtils.sqlEscapeString, while the status is inserted
            // as a literal.
            final String sql = "select * from " + DBHelper.mTableTreatment + " where " + DBHelper.mFieldStatus + " = '" + mStringStatusActive + "' AND (" + DBHelper.mFieldUserId + " = " + DatabaseUtils.sqlEscapeString(mStrUSerID) + " OR " + DBHelper.mFieldUserId + " = '0')";
            System.out.println("Local url " + sql);
            DataHolder mDataHolder = mDbHelper.read(sql);
            if (mDataHolder != null) {
                for (int i = 0; i < mDataHolder.get_Listholder().size(); i++) {
                    TreatmentList mTreatmentList = new TreatmentList();
                    mTreatmentList.setId(mDataHolder.get_Listholder().get(i).get(DBHelper.mFieldId));
                    mTreatmentList.setTreatment_title(mDataHolder.get_Listholder().get(i).get(DBHelper.mFieldTreatmentTitle));
                    mTreatmentList.setTreatment_desc(mDataHolder.get_Listholder().get(i).get(DBHelper.mFieldTreatmentDesc));
                    mTreatmentList.setTreatment_time(mDataHolder.get_Listholder().get(i).get(DBHelper.mFieldTreatmentTime));
                    mTreatmentList.setTreatment_price(mDataHolder.get_Listholder().get(i).get(DBHelper.mFieldTreatmentPrice));
                    mTreatmentList.setStatus(mDataHolder.get_Listholder().get(i).get(DBHelper.mFieldStatus));
                    mTreatmentList.setUser_id(mDataHolder.get_Listholder().get(i).get(DBHelper.mFieldUserId));
                    mTreatmentList.setServer_treatment_id(mDataHolder.get_Listholder().get(i).get(DBHelper.mFieldServerTreatmentId));
                    // mArrayListTreatmentTitles is filled in the same order as mArrayListTreatmentLists, so
                    // index i in both lists refers to one treatment.
                    mArrayListTreatmentTitles.add(mDataHolder.get_Listholder().get(i).get(DBHelper.mFieldTreatmentTitle));
                    mArrayListTreatmentLists.add(mTreatmentList);
                }
            }

            // Only mArrayListTreatmentLists is given to the adapter. The titles list is kept
            // alongside it but not used for display.
            mTreatementAdapter = new TreatementAdapter((mArrayListTreatmentLists));
            mSpinnerTreatment.setAdapter(mTreatementAdapter);

        } catch (Exception e) {

        }
    }


    @Override
    public void onDestroyView() {
        // Hides any progress dialog a running task may have shown, so it does not stay up after
        // the view is gone.
        mUtility.HideProgress();
        super.onDestroyView();
    }

    /**
     * Spinner adapter over a list of TreatmentList that shows only each treatment title.
     */
    public class TreatementAdapter extends BaseAdapter
    {
        List<TreatmentList> items;

        public TreatementAdapter(List<TreatmentList> items)
        {
            this.items = items;
        }

        @Override
        public int getCount()
        {
            return items.size();
        }

        @Override
        public Object getItem(int position)
        {
            return items.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = convertView;
            // Inflates a row only when no recycled view is passed in. A recycled row has its text
            // reset below.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.raw_autocomplet_textview, parent, false);
            }

            TreatmentList mTreatmentList = items.get(position);
            if (mTreatmentList != null)
            {
                TextView lblName = (TextView) view.findViewById(R.id.autocomplete_textview);
                TextView mobileNo = (TextView) view.findViewById(R.id.autocomplete_mobileNo);
                // The row layout also has a mobile-number field, which is hidden here because
                // treatments have none.
                mobileNo.setVisibility(View.GONE);
                if (lblName != null)
                    lblName.setText(mTreatmentList.getTreatment_title());
            }

            return view;
        }

    }

    /**
     * Fetches the treatment list from the server while a progress dialog shows. Whatever the
     * result, it finishes by loading the spinner from the local table.
     */
    public class GetTreatmentList extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mUtility.ShowProgress();
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on a worker thread and returns the raw response text for onPostExecute to
            // parse.
            return mJsonParser.TreatmentList(URLClass.Treatment_List, mStrUSerID);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The progress dialog is hidden only while the fragment is attached. onDestroyView
            // handles the detached case.
            if (isAdded())
                mUtility.HideProgress();
            try {
                JSONObject mJsonObject = new JSONObject(result);
                System.out.println("result..." + result);
                // The response is treated as successful only when its "success" field equals "1",
                // ignoring case.
                if (mJsonObject.getString("success").equalsIgnoreCase("1")) {
                    JSONArray mJsonArrayDefaultTreatmentList = mJsonObject.getJSONArray("default_treatment_list");
                    mArrayListTreatmentLists = new ArrayList();
                    for (int i = 0; i < mJsonArrayDefaultTreatmentList.length(); i++) {
                        mJsonArrayDefaultTreatmentList.getJSONObject(i);
                    }
                    JSONArray mJsonArrayTreatmentList = mJsonObject.getJSONArray("treatment_list");
                    if (mJsonArrayTreatmentList.length() > 0) {
                        for (int j = 0; j < mJsonArrayTreatmentList.length(); j++) {
                            mJsonArrayTreatmentList.getJSONObject(j);
                        }
                    }

                } else {
                    // On a response that is not successful, the server's "message" text is shown
                    // as the error.
                    mUtility.errorDialog(mJsonObject.getString("message"));
                }
            } catch (JSONException e) {

                System.out.println("JSONException..." + e.toString());
            }
            // Runs after both success and JSON failure, so the spinner is filled from the local
            // table in every case.
            getDBTreatmentList();
        }
    }

    /**
     * Sends the patient and appointment to the server. On success it writes the matching client
     * and appointment rows locally, carrying the server ids.
     */
    public class AddPatient extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mUtility.ShowProgress();
        }

        @Override
        protected String doInBackground(String... params) {
            if(mStrServerTreatmentID.equalsIgnoreCase("") && mStrServerTreatmentID.equalsIgnoreCase("-1")){
                mStrServerTreatmentID = mStrTreatmentID;
            }
            // The date is sent in "dd-MM-yyyy" form and the time in "h:mm a" form, as held in the
            // fields. Three empty strings fill the remaining patient fields.
            return mJsonParser.AddPatientWithAppointment(URLClass.ADD_PATIENT, mStrUSerID, mStrFirstName, mStrLastName, mStrMobileNo, "", "", "", mStrGender, mStrDate, mStrTIme, mStrServerTreatmentID);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (isAdded())
                mUtility.HideProgress();
            // A null response hides the progress dialog and does nothing else: no message, no
            // rows.
            if (result != null) {
                System.out.println("result...." + result);
                try {
                    JSONObject mJsonObject = new JSONObject(result);
                    // On success, "patient_id" becomes the server client id and "appointmentid"
                    // the server appointment id, both stored with sync flag "1".
                    if (mJsonObject.getString("success").equalsIgnoreCase("1")) {
                        Date currentLocalTime = Calendar.getInstance().getTime();
                        ContentValues mContentValues = new ContentValues();
                        mContentValues.put(DBHelper.mFieldUserId,mStrUSerID);
                        mContentValues.put(DBHelper.mFieldFirstName, mStrFirstName);
                        mContentValues.put(DBHelper.mFieldLastName, mStrLastName);
                        mContentValues.put(DBHelper.mFieldMobNo, mStrMobileNo);
                        mContentValues.put(DBHelper.mFieldStatus, mStringStatusActive);
                        mContentValues.put(DBHelper.mFieldGender, mStrGender);
                        mContentValues.put(DBHelper.mFieldAddress,"");
                        mContentValues.put(DBHelper.mFieldEmail, "");
                        mContentValues.put(DBHelper.mFieldDOB, "");
                        mContentValues.put(DBHelper.mFieldDiseases, "");
                        mContentValues.put(DBHelper.mFieldPrescription, "");
                        mContentValues.put(DBHelper.mFieldWebURL, "");
                        mContentValues.put(DBHelper.mFieldCreatedAt, mTimeFormateFull.format(currentLocalTime));
                        mContentValues.put(DBHelper.mFieldUpdatedAt, mTimeFormateFull.format(currentLocalTime));
                        mContentValues.put(DBHelper.mFieldIsSync, "1");
                        mContentValues.put(DBHelper.mFieldServerClientID, mJsonObject.getString("patient_id"));
                        int isInsert = mDbHelper.insertRecord(DBHelper.mTableClient, mContentValues);
                        if (isInsert != -1) {
                            System.out.println("Succeess");
                            Date currentLocalDateTime = Calendar.getInstance().getTime();
                            Date dateAppointment = null;
                            try {
                                dateAppointment = mTimeFormateDisplay.parse(mStrDate + " " + mStrTIme);
                                ContentValues mContentValuesClient = new ContentValues();
                                mContentValuesClient.put(DBHelper.mFieldAppUserID, mStrUSerID);
                                // Finds the local id of the client row just inserted by looking it
                                // up through its server client id. This uses the literal table and
                                // column names rather than the DBHelper constants.
                                DataHolder mDataHolder = mDbHelper.read("select * from tbl_client where server_client_id=" + DatabaseUtils.sqlEscapeString(mJsonObject.getString("patient_id")));
                                // When the read returns null, the appointment is inserted without
                                // a local client id.
                                if(mDataHolder != null) {
                                    mContentValuesClient.put(DBHelper.mFieldAppClientID, mDataHolder.get_Listholder().get(0).get(DBHelper.mFieldId));
                                }
                                mContentValuesClient.put(DBHelper.mFieldServerClientID, mJsonObject.getString("patient_id"));
                                mContentValuesClient.put(DBHelper.mFieldAppTreatmentID, mStrTreatmentID);
                                mContentValuesClient.put(DBHelper.mFieldServerTreatmentId, mStrServerTreatmentID);
                                mContentValuesClient.put(DBHelper.mFieldAppAppoinmentDate, mTimeFormateFull.format(dateAppointment));
                                mContentValuesClient.put(DBHelper.mFieldAppAppoinmentStatus, "N");
                                mContentValuesClient.put(DBHelper.mFieldAmount, "100");
                                mContentValuesClient.put(DBHelper.mFieldCreatedAt, mTimeFormateFull.format(currentLocalDateTime));
                                mContentValuesClient.put(DBHelper.mFieldUpdatedAt, mTimeFormateFull.format(currentLocalDateTime));
                                mContentValuesClient.put(DBHelper.mFieldIsSync, "1");
                                mContentValuesClient.put(DBHelper.mFieldFilterDate, mTimeFilterDateFormat.format(dateAppointment));
                                // Both stored server ids come from the response, so the rows
                                // written here are already linked to the server records.
                                mContentValuesClient.put(DBHelper.mFieldServerAppointmnentID,mJsonObject.getString("appointmentid"));

                                int isInsertAppointment = mDbHelper.insertRecord(DBHelper.mTableClientAppointment, mContentValuesClient);
                                if (isInsertAppointment != -1) {
                                    System.out.println("Succeess");
                                    AlertDialog.Builder builder = null;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        builder = new AlertDialog.Builder(mActivity, R.style.Dialog);
                                    } else {
                                        builder = new AlertDialog.Builder(mActivity);
                                    }
                                    builder.setMessage("Appointment added successfully")
                                            .setCancelable(false)
                                            .setPositiveButton(mActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                public void onClick(final DialogInterface dialog, final int id) {
                                                    dialog.dismiss();
                                                    mActivity.onBackPressed();
                                                }
                                            });

                                    final AlertDialog alert = builder.create();
                                    alert.show();
                                } else {
                                    System.out.println("fail");
                                }

                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        } else {
                            System.out.println("fail");
                        }

                    } else {
                        // On a response that is not successful, the server's "message" is shown
                        // and no local rows are written.
                        mUtility.errorDialog(mJsonObject.getString("message"));
                    }
                } catch (JSONException e) {

                }
            }
        }
    }

    /*
    Method for read mobile contacts
    use contact resolver for loading contacts*/

    public void ReadPhoneContacts(Context cntx) {
        // Both lists are replaced at the start, so a failed or empty read leaves them empty rather
        // than holding stale entries. This runs on ReadPhone's worker thread.
        mVoContactNumberArrayList = new ArrayList<>();
        mVoContactNumberArrayListTemp = new ArrayList<>();
        ContentResolver cr = cntx.getContentResolver();
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                null, null, null, "UPPER(" + ContactsContract.Contacts.DISPLAY_NAME + ") ASC");
        // Contacts are sorted by display name in upper case, so the order ignores letter case.
        Integer contactsCount = cur.getCount(); // get how many contacts you have in your contacts list
        if (contactsCount > 0) {
            while (cur.moveToNext()) {
                String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID)); //contact ID
                String contactName = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)); //contact name
                //check if the current contact has a phone number
                if (Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                    //cursor permits to loop the contact phone numbers if they have several
                    Cursor pCursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                    // Each phone number becomes its own entry, so a contact with two numbers
                    // appears twice in the picker.
                    while (pCursor.moveToNext()) {
                        int phoneType = pCursor.getInt(pCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                        String phoneNo = pCursor.getString(pCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                        // Only home, mobile, work, other and work-mobile numbers are kept. Numbers
                        // of any other type are skipped.
                        switch (phoneType) {
                            case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                                VoContactNumber mVoContactNumber = new VoContactNumber();
                                mVoContactNumber.setmStringName(contactName);
                                mVoContactNumber.setmStringType("HOME");
                                mVoContactNumber.setmStringPhoneNo(phoneNo);
                                mVoContactNumberArrayList.add(mVoContactNumber);
                                Log.e(contactName + ": " + "TYPE_HOME", " " + phoneNo);
                                break;
                            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                                VoContactNumber mVoContactNumber1 = new VoContactNumber();
                                mVoContactNumber1.setmStringName(contactName);
                                mVoContactNumber1.setmStringType("MOBILE");
                                mVoContactNumber1.setmStringPhoneNo(phoneNo);
                                mVoContactNumberArrayList.add(mVoContactNumber1);
                                Log.e(contactName + ": " + "TYPE_MOBILE", " " + phoneNo);

                                break;
                            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                                Log.e(contactName + ": " + "TYPE_WORK", " " + phoneNo);
                                VoContactNumber mVoContactNumber2 = new VoContactNumber();
                                mVoContactNumber2.setmStringName(contactName);
                                mVoContactNumber2.setmStringType("WORK");
                                mVoContactNumber2.setmStringPhoneNo(phoneNo);
                                mVoContactNumberArrayList.add(mVoContactNumber2);
                                break;
                            case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
                                Log.e(contactName + ": " + "TYPE_OTHER", " " + phoneNo);
                                VoContactNumber mVoContactNumber3 = new VoContactNumber();
                                mVoContactNumber3.setmStringName(contactName);
                                mVoContactNumber3.setmStringType("OTHER");
                                mVoContactNumber3.setmStringPhoneNo(phoneNo);
                                mVoContactNumberArrayList.add(mVoContactNumber3);
                                break;
                            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:
                                Log.e(contactName + ": " + "TYPE_WORK_MOBILE", " " + phoneNo);
                                VoContactNumber mVoContactNumber4 = new VoContactNumber();
                                mVoContactNumber4.setmStringName(contactName);
                                mVoContactNumber4.setmStringType("WORK_MOBILE");
                                mVoContactNumber4.setmStringPhoneNo(phoneNo);
                                mVoContactNumberArrayList.add(mVoContactNumber4);
                                break;
                        }
                    }
                    pCursor.close();
                }
            }
            cur.close();
            // Copies the full list into mVoContactNumberArrayListTemp, which is the source the
            // search filter starts from.
            mVoContactNumberArrayListTemp.addAll(mVoContactNumberArrayList);
        }
    }

    /**
     * Adapter for the contact picker. It reads the mVoContactNumberArrayList field on every call,
     * so when the search replaces that field and calls notifyDataSetChanged, the new list is
     * shown.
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
        public View getView(final int position, View convertView, final ViewGroup parent) {
            // A new row stores its views in a DataHolder tag, and a recycled row reuses that tag
            // instead of looking the views up again.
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
            System.out.println("mVoContactNumberArrayList.get(position).getmStringName()..." + mVoContactNumberArrayList.get(position).getmStringName());
            mDataHolder.mTextViewName.setText(mVoContactNumberArrayList.get(position).getmStringName());
            mDataHolder.mTextViewNumber.setText(mVoContactNumberArrayList.get(position).getmStringPhoneNo());
            mDataHolder.mTextViewType.setText(mVoContactNumberArrayList.get(position).getmStringType());

            // Only the row at intSelectedPosition shows the selected icon, and every other row is
            // reset to the unselected one.
            if (position == intSelectedPosition) {
                mDataHolder.mImageViewSelected.setImageResource(R.drawable.ic_contect_selected);
            } else {
                mDataHolder.mImageViewSelected.setImageResource(R.drawable.ic_contect_unselected);
            }
            return convertView;
        }

        class DataHolder {
            TextView mTextViewName, mTextViewNumber, mTextViewType;
            ImageView mImageViewSelected;
        }
    }

    /**
     * Builds a fresh full-screen, non-cancelable contact dialog with a new adapter each time it is
     * shown. It can be closed only through its close or done controls.
     */
    public void ShowConectDialog() {


        mDialog = new Dialog(mActivity, android.R.style.Theme_Translucent_NoTitleBar);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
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
                // The selection is redrawn and the number is copied into the mobile field on each
                // tap, before Done is pressed.
                intSelectedPosition = position;
                mContactListAdpater.notifyDataSetChanged();
                mEditTextMobileNo.setText(mVoContactNumberArrayList.get(position).getmStringPhoneNo());

            }
        });
        // Close dismisses the dialog without clearing the number a tap has already copied into the
        // mobile field.
        mImageViewDialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mDialog.dismiss();
                // The focused view may be null, so the keyboard is hidden only when some view
                // holds focus.
                if (getActivity().getCurrentFocus() != null) {
                    closeKB(getActivity().getCurrentFocus());
                }
            }
        });
        mImageViewContectDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done dismisses the dialog only when a row has been selected.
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
                // Each change builds a new list from the full copy by a case-insensitive match on
                // the name. For example, "an" matches both "Anna" and "Dan". An empty query
                // restores every entry.
                mVoContactNumberArrayList = new ArrayList<>();
                if (s.length() > 0) {
                    for (int i = 0; i < mVoContactNumberArrayListTemp.size(); i++) {
                        if (mVoContactNumberArrayListTemp.get(i).getmStringName().toLowerCase().contains(s.toString().toLowerCase())) {
                            mVoContactNumberArrayList.add(mVoContactNumberArrayListTemp.get(i));
                        }
                    }
                } else {
                    // intSelectedPosition is not reset here, so after filtering it points at the
                    // same index in the new list.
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
     * Hides the soft keyboard for the given view's window 50 ms later, through a Handler on the
     * calling thread's looper.
     */
    public void closeKB(final View view) {
        (new Handler()).postDelayed(new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 50L);
    }

    /**
     * Reads the contacts off the main thread. isOpenDialog decides whether progress is shown and
     * the picker opens afterwards (once, as the flag is then cleared), and isCalling is cleared
     * when loading ends.
     */
    public class ReadPhone extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(isOpenDialog)
                mUtility.ShowProgress();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The contact lists are assigned on this worker thread and read by the UI thread only
            // after onPostExecute or on later taps.
            ReadPhoneContacts(mActivity);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Cleared before the dialog check, so a later tap on the contact icon opens the dialog
            // directly instead of waiting for a load.
            isCalling = false;
            if (isAdded())
                mUtility.HideProgress();
            if(isOpenDialog) {
                isOpenDialog = false;
                intSelectedPosition = -1;
                ShowConectDialog();
            }
        }
    }
}
