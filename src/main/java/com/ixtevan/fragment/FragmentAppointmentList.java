/*
 * Shows the signed-in user's appointments as a list grouped under date headers. The list is always
 * read from a local SQLite store, which is refreshed from the server when the device is online.
 * GetAppointmentList downloads the appointments, upserts each patient and appointment into the
 * local tables, then calls getDBAppointmentList. That method rebuilds both the shown and the full
 * copies of the header list and the date-to-appointments map that the section adapter draws. A
 * search box narrows those copies by patient name, and a date filter switches the query to a
 * single day. A row's popup menu reschedules, completes or deletes an appointment, and each
 * success path turns the date filter off and reloads the list.
 */
package com.ixtevan.fragment;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtevan.MainActivity;
import com.ixtevan.R;
import com.ixtevan.db.DBHelper;
import com.ixtevan.db.DataHolder;
import com.ixtevan.services.JSONParser;
import com.ixtevan.services.ModelAppointment;
import com.ixtevan.utils.Constant;
import com.ixtevan.utils.DateUtils;
import com.ixtevan.utils.URLClass;
import com.ixtevan.utils.Utility;
import com.ixtevan.view.HeaderListView;
import com.ixtevan.view.SectionAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Depends on being hosted by MainActivity: onCreate casts the host, and the subscription flag, the
 * sync control, the database sync and fragment replacement all come from that activity.
 */
public class FragmentAppointmentList extends Fragment {
    private MainActivity mActivity;
    private Utility mUtility;
    private JSONParser mJsonParser;
    private HeaderListView mHeaderListViewAppointment;
    private FloatingActionButton mFloatingActionButtonAdd;
    private ArrayList<ModelAppointment> mArrayListAppointmentLists;
    /**
     * mTimeFormateFull parses the appointment timestamps stored locally and sent by the server in
     * yyyy-MM-dd HH:mm:ss form; toTime renders the clock part for each row and for the completion
     * request.
     */
    private SimpleDateFormat mTimeFormateFull, toTime;
    private Calendar newCalendar;
    private ImageView mImageViewFilter;
    private EditText mEditTextSearch;
    /**
     * mSimpleDateForamtSearch gives dd-MM-yyyy, the form sent to the server; mSendDateFormate
     * gives yyyy-MM-dd, the form held in the local filter-date column and used as the group header
     * keys.
     */
    private SimpleDateFormat mSimpleDateForamtSearch,mSendDateFormate;
    private TextView mTextViewEmptyView;
    private Handler handler;
    /**
     * User id read from preferences in onCreate; it goes into every server request and every local
     * query made by this class.
     */
    private String mStringUSerID = "";
    private DatePickerDialog mDatePickerDialog;
    /**
     * Header keys (yyyy-MM-dd strings) in display order. The adapter reads this field and
     * _listDataChild on every call, so assigning a new instance takes effect at the next
     * notifyDataSetChanged.
     */
    private List<String> _listDataHeader = new ArrayList<String>();
    /**
     * Maps each header key to that day's appointments sorted by time; each key in _listDataHeader
     * must be present here, or the adapter's get(...).size() lookups meet null.
     */
    private HashMap<String, List<ModelAppointment>> _listDataChild = new HashMap<String, List<ModelAppointment>>();
    /**
     * Full, unsearched copy of the headers, filled alongside the display lists by
     * getDBAppointmentList; the search box always filters from this copy, so deleting characters
     * can widen the result again.
     */
    private ArrayList<String> _listDataHeaderTemp = new ArrayList<String>();
    /**
     * Holds the same day lists as _listDataChild but in a separate map, so clearing the display
     * map during a search leaves this one intact.
     */
    private HashMap<String, List<ModelAppointment>> _listDataChildTemp = new HashMap<String, List<ModelAppointment>>();
    private boolean isvisisbleButton = true;
    private SimpleDateFormat toDate;
    /**
     * isFilter marks the single-day view: while it is true getDBAppointmentList queries only the
     * picked day, GetAppointmentList sends mode 1 instead of 0, and the next tap on the filter
     * icon clears it.
     */
    private boolean isFilter = false, isToggleFilter = false;
    /**
     * mStringFilterDate is the picked day in dd-MM-yyyy form for the server, and
     * mStringLocalFilterDate the same day in yyyy-MM-dd form for the local query. In filter mode
     * getDBAppointmentList copies the second into the first, so afterwards mStringFilterDate holds
     * the yyyy-MM-dd form.
     */
    private String mStringFilterDate = "",mStringLocalFilterDate="";
    DBHelper mDbHelper;
    /**
     * Same preference value as mStringUSerID; this copy is written into the user id columns of
     * rows downloaded by GetAppointmentList.
     */
    String mStrUSerID = "";
    /**
     * Status that treatment and patient rows must carry to be joined into the default, unfiltered
     * list.
     */
    private String mStringStatusActive = "Active";

    View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be MainActivity; any other host throws ClassCastException
        // here.
        mActivity = (MainActivity) getActivity();
        mUtility = new Utility(mActivity);
        mJsonParser = new JSONParser();
        mDbHelper = new DBHelper(mActivity);
        mStringUSerID = mUtility
                .getAppPrefString(Constant.USER_ID);
        mArrayListAppointmentLists = new ArrayList<>();

        mTimeFormateFull = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        toDate = new SimpleDateFormat("dd MMM, yyyy", Locale.getDefault());
        toTime = new SimpleDateFormat("hh:mm a");
        mSimpleDateForamtSearch = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        mSendDateFormate = new SimpleDateFormat("yyyy-MM-dd");
        mStrUSerID = mUtility.getAppPrefString(Constant.USER_ID);

    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_appointment_list, container, false);
        mFloatingActionButtonAdd = (FloatingActionButton) rootView.findViewById(R.id.fragment_add_appointment_floating_button_addpatient);
        mHeaderListViewAppointment = (HeaderListView) rootView.findViewWithTag("fragment_appointment_listview_appointmente");
        mImageViewFilter = (ImageView) rootView.findViewById(R.id.fragment_appoinment_imageview_date);
        mEditTextSearch = (EditText) rootView.findViewById(R.id.fragment_appoinment_edittext_search);
        mTextViewEmptyView = (TextView) rootView.findViewById(R.id.fragment_appoinment_list_emptyview);
        newCalendar = Calendar.getInstance();
        isFilter = false;
        mImageViewFilter.setImageResource(R.drawable.ic_add_appointment);
        // Online, the first load goes through GetAppointmentList, whose onPostExecute ends in
        // getDBAppointmentList; offline, getDBAppointmentList runs directly. In both cases the
        // list is drawn from the local tables.
        if (mUtility.haveInternet()) {
            new GetAppointmentList().execute();
        } else {
            getDBAppointmentList();
        }


        mEditTextSearch.addTextChangedListener(new TextWatcher() {

            // Each change rebuilds the display collections from the Temp copies. Example: with day
            // A holding patients Ana and Bob and day B holding Carl, typing "b" leaves only day A
            // with Bob, and clearing the text brings back both days with all three.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-subscribers get the subscription dialog on every change instead of a
                // filtered list; the typed text itself still changes.
                if (mActivity.isSubscribedUser.equalsIgnoreCase("true")) {
                    // Trimmed and lower-cased, then matched with contains against the lower-cased
                    // names, so the match ignores case and can fall anywhere in a first or last
                    // name.
                    String searchString = mEditTextSearch.getText().toString().trim()
                            .toLowerCase();
                    int textLength = searchString.length();
                    // The display collections are cleared in place; the Temp collections are
                    // different instances, so they keep the full data for the next keystroke.
                    _listDataChild.clear();
                    _listDataHeader.clear();
                    if (textLength == 0) {
                        _listDataChild.putAll(_listDataChildTemp);
                        _listDataHeader.addAll(_listDataHeaderTemp);
                    } else {
                        // Loop on all List Child Object to find search string
                        for (int i = 0; i < _listDataHeaderTemp.size(); i++) {

                            // Holding Search result
                            List<ModelAppointment> mDayAppointments = new ArrayList<>();
                            // Check every appointment of this date for the
                            // search string in the patient's first or last name
                            for (int j = 0; j < _listDataChildTemp.get(_listDataHeaderTemp.get(i)).size(); j++) {
                                // A row whose patient is not Active has null names and never matches.
                                String mStrFirst = _listDataChildTemp.get(_listDataHeaderTemp.get(i)).get(j).getPatient_first_name(), mStrLast = _listDataChildTemp.get(_listDataHeaderTemp.get(i)).get(j).getPatient_last_name();
                                if ((mStrFirst != null && mStrFirst.toLowerCase().contains(searchString)) || (mStrLast != null && mStrLast.toLowerCase().contains(searchString))) {
                                    mDayAppointments.add(_listDataChildTemp.get(_listDataHeaderTemp.get(i)).get(j));
                                }
                            }
                            // Keep the date header only if it has matches
                            if (mDayAppointments.size() > 0) {
                                _listDataHeader.add(_listDataHeaderTemp.get(i));
                                _listDataChild.put(_listDataHeaderTemp.get(i), mDayAppointments);
                            }
                        }

                    }

                    // Notified even when nothing matched; with no headers the list just has no
                    // sections, and the empty-view text is not switched on here.
                    mAdapterAppointment.notifyDataSetChanged();
                }else{
                    mUtility.showSubscribtionDialog("", "");
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mEditTextSearch.setOnTouchListener(new View.OnTouchListener() {
            // Index 2 of getCompoundDrawables is the right drawable (order left, top, right,
            // bottom). A release whose raw x lies within that drawable's width of the field's
            // right edge clears the text, which fires onTextChanged and restores the full list.
            // Returning true consumes only that touch; every other touch falls through to normal
            // editing.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int DRAWABLE_RIGHT = 2;

                boolean isTouched = false;
                // A tap on the right drawable clears the search text
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The field must have a right compound drawable, since index 2 is dereferenced
                    // without a null check.
                    if (event.getRawX() >= (mEditTextSearch.getRight() - mEditTextSearch.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        isTouched = true;
                        mEditTextSearch.setText("");
                    }
                }
                return isTouched;
            }
        });

        mImageViewFilter.setOnClickListener(new View.OnClickListener() {
                                                // Two-state toggle keyed on isFilter. When off, it
                                                // opens a date picker preset to today; picking a day
                                                // stores it in both formats, swaps to the
                                                // remove-filter icon and reloads from the local
                                                // tables only. When on, it clears the filter,
                                                // empties the shown list at once and reloads the
                                                // default view from the server or the local tables.
                                                @Override
                                                public void onClick(View v) {
                                                    if (mActivity.isSubscribedUser.equalsIgnoreCase("true")) {
                                                        if (!isFilter) {
                                                            // isFilter becomes true as the picker opens, before
                                                            // a day is picked, so if the picker is dismissed the
                                                            // next tap takes the clearing branch.
                                                            isFilter = true;
                                                            newCalendar = Calendar.getInstance();
                                                            // From Lollipop on the picker uses the DialogTheme
                                                            // style; older versions get the default theme, with
                                                            // the same listener body.
                                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                                mDatePickerDialog = new DatePickerDialog(mActivity, R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {
                                                                    @Override
                                                                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                                                                          int dayOfMonth) {
                                                                        Calendar newDate = Calendar.getInstance();
                                                                        // monthOfYear is zero-based, as Calendar.set
                                                                        // expects, so it passes through unchanged; the time
                                                                        // of day stays at the current time, which neither
                                                                        // output format shows.
                                                                        newDate.set(year, monthOfYear, dayOfMonth);
                                                                        mStringFilterDate = mSimpleDateForamtSearch.format(newDate.getTime());
                                                                        mStringLocalFilterDate = mSendDateFormate.format(newDate.getTime());
                                                                        System.out.println("mStringLocalFilterDate--" + mStringLocalFilterDate);
                                                                        mImageViewFilter.setImageResource(R.drawable.ic_filter_remove_outline);
                                                                        isFilter = true;
                                                                        // Only the local store is queried for the picked
                                                                        // day, so appointments for that day that were never
                                                                        // downloaded do not appear.
                                                                        getDBAppointmentList();
                                                                    }
                                                                }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
                                                            } else {
                                                                mDatePickerDialog = new DatePickerDialog(mActivity, new DatePickerDialog.OnDateSetListener() {
                                                                    @Override
                                                                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                                                                          int dayOfMonth) {
                                                                        Calendar newDate = Calendar.getInstance();
                                                                        newDate.set(year, monthOfYear, dayOfMonth);
                                                                        mStringFilterDate = mSimpleDateForamtSearch.format(newDate.getTime());
                                                                        mStringLocalFilterDate = mSendDateFormate.format(newDate.getTime());
                                                                        mImageViewFilter.setImageResource(R.drawable.ic_filter_remove_outline);
                                                                        System.out.println("mStringLocalFilterDate--" + mStringLocalFilterDate);
                                                                        isFilter = true;
                                                                        getDBAppointmentList();
                                                                    }
                                                                }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
                                                            }
                                                            mDatePickerDialog.show();

                                                        } else {
                                                            isFilter = false;
                                                            mImageViewFilter.setImageResource(R.drawable.ic_add_appointment);
                                                            // New empty instances are shown at once so no old
                                                            // rows are drawn while the reload runs; the Temp
                                                            // copies are replaced by the reload itself.
                                                            _listDataHeader = new ArrayList<>();
                                                            _listDataChild = new HashMap<>();
                                                            mAdapterAppointment.notifyDataSetChanged();
                                                            if (mUtility.haveInternet()) {
                                                                new GetAppointmentList().execute();
                                                            } else {
                                                                getDBAppointmentList();
                                                            }
                                                        }
                                                    }else{
                                                        mUtility.showSubscribtionDialog("", "");
                                                    }
                                                }
                                            }

                );
        mFloatingActionButtonAdd.setVisibility(View.VISIBLE);
        // Opens FragmentAppointment through the host activity for subscribed users; others get the
        // subscription dialog.
        mFloatingActionButtonAdd.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            if (mActivity.isSubscribedUser.equalsIgnoreCase("true")) {
                                                                mActivity.replashFragment(new FragmentAppointment(), true, null);
                                                            }else{
                                                                mUtility.showSubscribtionDialog("", "");
                                                            }
                                                        }
                                                    }

        );
        // The sync control belongs to the host activity; this fragment sets its click listener
        // each time its view is created. The activity sync runs only when online; offline, the
        // no-internet message is shown instead.
        mActivity.mTextViewSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mUtility.haveInternet()) {
                    mActivity.startDataBaseSync();
                } else {
                    mUtility.errorDialog(getResources().getString(R.string.txt_no_internet));
                }
            }
        });
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        mActivity.mTextViewSync.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        mUtility.HideProgress();
        super.onDestroyView();
    }

    /**
     * Downloads the user's appointments and mirrors them into the local client and appointment
     * tables. It does not fill the display lists itself; it ends by calling getDBAppointmentList.
     */
    public class GetAppointmentList extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress indicator stays up until onPostExecute hides it or onDestroyView does.
            mUtility.ShowProgress();
        }

        @Override
        protected String doInBackground(String... strings) {
            // The mode flag is 1 for the single-day filter and 0 otherwise; the date string is
            // passed in both cases.
            if (isFilter) {
                return mJsonParser.AppointmentList(URLClass.APPOINTMENT_LIST, mStringUSerID, mStringFilterDate, 1);
            } else {
                return mJsonParser.AppointmentList(URLClass.APPOINTMENT_LIST, mStringUSerID, mStringFilterDate, 0);
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // A malformed result throws JSONException, which is caught below, so the local
                // rebuild at the end still runs.
                JSONObject mJsonObject = new JSONObject(result);
                System.out.println("result..." + result);
                // Only a success value of "1" writes to the local tables; any other value skips
                // straight to the local rebuild.
                if (mJsonObject.getString("success").equalsIgnoreCase("1")) {

                    // The payload's "date" array holds one inner array per day, and each inner
                    // array holds that day's appointment objects.
                    JSONArray mJsonArrayDate = mJsonObject.getJSONArray("date");
                    // Emptied here but refilled only by getDBAppointmentList at the end; the loop
                    // below writes to the database, not to these collections.
                    _listDataHeader = new ArrayList<>();
                    _listDataChild = new HashMap<>();
                    _listDataHeaderTemp = new ArrayList<>();
                    _listDataChildTemp = new HashMap<>();
                    if (mJsonArrayDate.length() >= 1) {
                        for (int i = 0; i < mJsonArrayDate.length(); i++) {

                            JSONArray subJSONArray = mJsonArrayDate.getJSONArray(i);
                            String mStringGroupName = subJSONArray.getJSONObject(0).getString("appointment_date");
                            List<ModelAppointment> mDayAppointments = new ArrayList<>();

                            Log.e("SuHeader", subJSONArray.toString());
                            for (int j = 0; j < subJSONArray.length(); j++) {
                                JSONObject objValue = subJSONArray.getJSONObject(j);
                                Log.e("objValue", objValue.toString());

                                Date modifiedDate = Calendar.getInstance().getTime();
                                ContentValues mContentValues = new ContentValues();
                                // Patient columns for the client table; is_sync "1" marks the row
                                // as matching the server, and the server patient id is the key
                                // used to find an existing row.
                                mContentValues.put(DBHelper.mFieldUserId, mStrUSerID);
                                mContentValues.put(DBHelper.mFieldFirstName, objValue.getString("patient_first_name"));
                                mContentValues.put(DBHelper.mFieldLastName, objValue.getString("patient_last_name"));
                                mContentValues.put(DBHelper.mFieldMobNo, objValue.getString("patient_mob_no"));
                                mContentValues.put(DBHelper.mFieldStatus, objValue.getString("patient_status"));
                                mContentValues.put(DBHelper.mFieldIsSync, "1");
                                mContentValues.put(DBHelper.mFieldServerClientID, objValue.getString("patient_id"));

                                // CheckClinetExistInDB returns the stored server patient id, or
                                // "-1" when none is stored. On a match, the update is keyed by
                                // that same server id column, so repeated downloads refresh one
                                // client row instead of adding duplicates.
                                String existingId = CheckClinetExistInDB(objValue.getString("patient_id"));
                                if (existingId.equalsIgnoreCase("-1")) {
                                    int isInsert = mDbHelper.insertRecord(DBHelper.mTableClient, mContentValues);
                                    if (isInsert != -1) {
                                        System.out.println("Succeess");
                                    } else {
                                        System.out.println("Failed Adding In Local DB");
                                    }
                                } else {
                                    String[] mArray = {existingId};
                                    mDbHelper.updateRecord(DBHelper.mTableClient, mContentValues, DBHelper.mFieldServerClientID + "=?", mArray);
                                }


                                // The appointment timestamp is parsed only to derive the
                                // yyyy-MM-dd filter date below; a parse failure leaves mDate null.
                                Date mDate = null;
                                try {
                                    mDate = mTimeFormateFull.parse(objValue.getString("appointment_date"));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                ContentValues mContentValuesClient = new ContentValues();
                                mContentValuesClient.put(DBHelper.mFieldAppUserID, mStrUSerID);
                                // Looks up the client row just written and stores its local id as
                                // the appointment's client reference, because getDBAppointmentList
                                // later joins patients on that local id.
                                DataHolder mDataHolder = mDbHelper.read("select * from " + "tbl_client" + " where " + "server_client_id" + "=" + DatabaseUtils.sqlEscapeString(objValue.getString("patient_id")));
                                if (mDataHolder != null && mDataHolder.get_Listholder().size() >= 1) {
                                    mContentValuesClient.put(DBHelper.mFieldAppClientID, mDataHolder.get_Listholder().get(0).get(DBHelper.mFieldId));
                                }

                                mContentValuesClient.put(DBHelper.mFieldServerClientID, objValue.getString("patient_id"));
                                mContentValuesClient.put(DBHelper.mFieldServerTreatmentId, objValue.getString("treatment_id"));
                                // Likewise maps the server treatment id to the local treatment row
                                // id when such a treatment is already stored; if none is found,
                                // the local treatment reference is left out of the values.
                                DataHolder mDataHolderTreatment = mDbHelper.read("select * from " + "tbl_treatment" + " where " + "server_treatment_id" + "=" + DatabaseUtils.sqlEscapeString(objValue.getString("treatment_id")));
                                if (mDataHolderTreatment != null && mDataHolderTreatment.get_Listholder().size() >= 1) {
                                    mContentValuesClient.put(DBHelper.mFieldAppTreatmentID, mDataHolderTreatment.get_Listholder().get(0).get(DBHelper.mFieldId));
                                }

                                mContentValuesClient.put(DBHelper.mFieldAppAppoinmentDate, objValue.getString("appointment_date"));
                                mContentValuesClient.put(DBHelper.mFieldAppAppoinmentStatus, objValue.getString("appointment_status"));
                                mContentValuesClient.put(DBHelper.mFieldAmount, objValue.getString("treatment_price"));
                                mContentValuesClient.put(DBHelper.mFieldIsSync, "1");
                                // This yyyy-MM-dd value fills the column that getDBAppointmentList
                                // groups on, filters with LIKE and compares against today.
                                mContentValuesClient.put(DBHelper.mFieldFilterDate, mSendDateFormate.format(mDate));
                                mContentValuesClient.put(DBHelper.mFieldServerAppointmnentID, objValue.getString("appointent_id"));

                                // Appointments are matched on the server appointment id;
                                // CheckAppointmentExistInDB returns the local row id, so the
                                // update below is keyed by the local id column.
                                String isExistAppoInDB = CheckAppointmentExistInDB(objValue.getString("appointent_id"));
                                if (isExistAppoInDB.equalsIgnoreCase("-1")) {
                                    int isInsert = mDbHelper.insertRecord(DBHelper.mTableClientAppointment, mContentValuesClient);
                                    if (isInsert != -1) {
                                        System.out.println("Succeess");
                                    } else {
                                        System.out.println("Failed Adding In Local DB");
                                    }
                                } else {
                                    String[] mArray = {isExistAppoInDB};
                                    mDbHelper.updateRecord(DBHelper.mTableClientAppointment, mContentValuesClient, DBHelper.mFieldId + "=?", mArray);
                                }

                            }

                        }
                    }


                }
            } catch (JSONException e) {
                System.out.println("JSONException..." + e.toString());
            }
            // Progress is hidden only while the fragment is still attached; onDestroyView covers
            // the detached case.
            if (isAdded()) {
                mUtility.HideProgress();
            }
            // Runs after both the success path and a caught JSONException, so the list then shows
            // whatever the local tables hold.
            getDBAppointmentList();
        }
    }


    /**
     * Section adapter over _listDataHeader and _listDataChild: sections are days and rows are that
     * day's appointments. Both fields are read afresh on each call, so the adapter follows
     * whichever instances they currently hold.
     */
    public SectionAdapter mAdapterAppointment = new SectionAdapter() {

        @Override
        public int numberOfSections() {
            return _listDataHeader.size();
        }

        @Override
        public int numberOfRows(int section) {
            // Section -1 is answered with the first section's row count, which requires at least
            // one header.
            if (section == -1) {
                return _listDataChild.get(_listDataHeader.get(0)).size();
            } else {
                return _listDataChild.get(_listDataHeader.get(section)).size();
            }
        }

        @Override
        public Object getRowItem(int section, int row) {
            // Row objects are not exposed; click handling reads the maps directly by section and
            // row.
            return null;
        }

        @Override
        public boolean hasSectionHeaderView(int section) {
            return true;
        }

        @Override
        public View getRowView(int section, int row, View convertView, ViewGroup parent) {
            DataHolder mDataHolderList;
            // A null convertView means a fresh row: the layout is inflated once and its child
            // views cached in a new holder.
            if (convertView == null) {
                mDataHolderList = new DataHolder();
                convertView = mActivity.getLayoutInflater().inflate(getResources().getLayout(R.layout.raw_appointment_listitem), null);
                mDataHolderList.mTextViewName = (TextView) convertView.findViewById(R.id.raw_appointment_textview_name);
                mDataHolderList.mTextViewMobileNo = (TextView) convertView.findViewById(R.id.raw_appointment_textview_mobileno_text);
                mDataHolderList.mTextViewTIme = (TextView) convertView.findViewById(R.id.raw_appointment_textview_time);
                mDataHolderList.mTextViewTreatment = (TextView) convertView.findViewById(R.id.raw_appointment_textview_treatment_text);
                mDataHolderList.mImageViewCall = (ImageView) convertView.findViewById(R.id.raw_imageview_call);
                mDataHolderList.mImageViewStatusComplete = (ImageView) convertView.findViewById(R.id.raw_imageview_status_complete);
                convertView.setTag(mDataHolderList);
            } else {
                mDataHolderList = (DataHolder) convertView.getTag();
            }
            // The background is reset to white on every bind, including recycled views.
            convertView.setBackgroundColor(Color.WHITE);

            mDataHolderList.mTextViewName.setText(_listDataChild.get(_listDataHeader.get(section)).get(row).getPatient_first_name());
            mDataHolderList.mTextViewMobileNo.setText(_listDataChild.get(_listDataHeader.get(section)).get(row).getPatient_mob_no());
            mDataHolderList.mTextViewTreatment.setText(_listDataChild.get(_listDataHeader.get(section)).get(row).getTreatment_title());

            try {
                Date date = mTimeFormateFull.parse(_listDataChild.get(_listDataHeader.get(section)).get(row).getAppointment_date());
                // Example: a stored time part of 14:30:00 formats with hh:mm a as "02:30 pm" or
                // "02:30 PM" depending on locale, and the replace calls force the upper-case
                // marker; a parse failure leaves the time text unchanged.
                mDataHolderList.mTextViewTIme.setText(toTime.format(date).replace("am", "AM").replace("pm", "PM"));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            final String mobileno = _listDataChild.get(_listDataHeader.get(section)).get(row).getPatient_mob_no();
            String status = _listDataChild.get(_listDataHeader.get(section)).get(row).getAppointment_status();
            // Only status "C" shows the completed badge; any other non-empty status hides it, and
            // a null or empty status leaves its visibility untouched.
            if (status != null && !status.equals("")) {
                if (status.equals("C")) {
                    mDataHolderList.mImageViewStatusComplete.setVisibility(View.VISIBLE);
                } else {
                    mDataHolderList.mImageViewStatusComplete.setVisibility(View.INVISIBLE);
                }
            }

            // The number is captured at bind time. Dashes and spaces are removed before the call
            // popup opens, and a null or empty number does nothing.
            mDataHolderList.mImageViewCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String mStringUserPhone = mobileno;
                    if (mStringUserPhone != null && !mStringUserPhone.equals("")) {
                        mStringUserPhone = mStringUserPhone.replace("-", "");
                        mStringUserPhone = mStringUserPhone.replace(" ", "");
                        makeCall(mStringUserPhone);
                    }
                }
            });

            return convertView;
        }


        @Override
        public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
            DataHolder mDataHolderHeder;
            if (convertView == null) {
                // Header views keep their own holder, which stores only the title view.
                convertView = mActivity.getLayoutInflater().inflate(getResources().getLayout(R.layout.raw_chose_services_group), null);
                mDataHolderHeder = new DataHolder();
                mDataHolderHeder.mTextViewName = (TextView) convertView.findViewById(R.id.raw_chose_services_group_txt_name);
                convertView.setTag(mDataHolderHeder);
            } else {
                mDataHolderHeder = (DataHolder) convertView.getTag();
            }
            try {
                Date headerDate = mSendDateFormate.parse(_listDataHeader.get(section));
                mDataHolderHeder.mTextViewName.setText(toDate.format(headerDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }


            return convertView;
        }

        // Holder for both the row views and the header view; the header uses only mTextViewName.
        class DataHolder {
            TextView mTextViewName, mTextViewTIme, mTextViewTreatment, mTextViewMobileNo;
            ImageView mImageViewCall, mImageViewStatusComplete;
        }

        @Override
        public void onRowItemClick(AdapterView<?> parent, final View view, final int section, final int row, long id) {
            super.onRowItemClick(parent, view, section, row, id);

            if (mActivity.isSubscribedUser.equalsIgnoreCase("true")) {
                Date currentSelectedDate = null;
                try {
                    currentSelectedDate = mTimeFormateFull.parse(_listDataChild.get(_listDataHeader.get(section)).get(row).getAppointment_date());
                } catch (ParseException e) {

                }

                if (DateUtils.isSameDay(new Date(), currentSelectedDate)) {
                    Log.e("EqualDate", "EqualDate");
                    String mStringStatus = _listDataChild.get(_listDataHeader.get(section)).get(row).getAppointment_status();
                    if (mStringStatus != null && !mStringStatus.equals("")) {
                        if (!mStringStatus.equalsIgnoreCase("C"))
                            showMenu(view, 0, section, row);
                    }

                } else if (DateUtils.isBeforeDay(new Date(), currentSelectedDate)) {
                    Log.e("BeforeDate", "BeforeDate");
                    showMenu(view, 0, section, row);
                } else if (DateUtils.isAfterDay(new Date(), currentSelectedDate)) {
                    Log.e("AfterDate", "AfterDate");
                }
            } else {
                mUtility.showSubscribtionDialog("", "");
            }

        }
    };

    /**
     * Builds the popup for one row. section and row are captured and resolved against the current
     * maps only when an item is picked, so they must still point at the same appointment then.
     */
    public void showMenu(View v, int position, final int section, final int row) {
        PopupMenu popup = new PopupMenu(mActivity, v);
        popup.inflate(R.menu.menuappoinment);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    // Reschedule hands the appointment model to FragmentEditAppointment as a
                    // Parcelable under "intent_model_appointment", for the same day or when
                    // isBeforeDay(now, day) holds; otherwise nothing opens, but the item still
                    // counts as handled.
                    case R.id.menu_appointment_reschedule:
                        Log.e("Click", "Click");

                        Date currentSelectedDate = null;
                        try {
                            currentSelectedDate = mTimeFormateFull.parse(_listDataChild.get(_listDataHeader.get(section)).get(row).getAppointment_date());
                        } catch (ParseException e) {

                        }
                        System.out.println("serverrrrrrrrTrewamentIDDD+++" + _listDataChild.get(_listDataHeader.get(section)).get(row).getServer_treatment_id());
                        if (DateUtils.isSameDay(new Date(), currentSelectedDate)) {
                            Log.e("EqualDate", "EqualDate");
                            Bundle mBundle = new Bundle();
                            mBundle.putParcelable("intent_model_appointment", _listDataChild.get(_listDataHeader.get(section)).get(row));
                            mActivity.replashFragment(new FragmentEditAppointment(), true, mBundle);
                        } else if (DateUtils.isBeforeDay(new Date(), currentSelectedDate)) {
                            Log.e("BeforeDate", "BeforeDate");
                            Bundle mBundle = new Bundle();
                            mBundle.putParcelable("intent_model_appointment", _listDataChild.get(_listDataHeader.get(section)).get(row));
                            mActivity.replashFragment(new FragmentEditAppointment(), true, mBundle);
                        } else if (DateUtils.isAfterDay(new Date(), currentSelectedDate)) {
                            Log.e("AfterDate", "AfterDate");
                        }

                        return true;

                    // Completion is offered only for an appointment on the current day that is not
                    // already "C"; the price dialog does the rest.
                    case R.id.menu_appointment_complete:


                        if (_listDataChild != null && _listDataChild.size() >= 1) {
                            if (!_listDataChild.get(_listDataHeader.get(section)).get(row).getAppointment_status().equals("C")) {
                                Date currentDate = null;
                                try {
                                    currentDate = mTimeFormateFull.parse(_listDataChild.get(_listDataHeader.get(section)).get(row).getAppointment_date());
                                } catch (ParseException e) {
                                }
                                if (DateUtils.isSameDay(new Date(), currentDate)) {
                                    Log.e("EqualDate", "EqualDate");
                                    alertStatusComplete(_listDataChild.get(_listDataHeader.get(section)).get(row));

                                }
                            }
                        }
                        return true;


                    // Deletion asks for confirmation first. With a server id and a connection, the
                    // server deletes the appointment and the local row is removed afterwards.
                    // Otherwise the local row is soft-deleted with status "D" and is_sync "0", and
                    // the default list query excludes it from then on.
                    case R.id.menu_appointment_delete:
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                                mActivity);
                        alertDialog.setTitle("Confirmation");
                        alertDialog.setMessage("Are you sure you want delete this appointment?");
                        alertDialog.setPositiveButton("YES",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();

                                        if (_listDataChild != null && _listDataChild.size() >= 1) {
                                            if (mUtility.haveInternet()) {
                                                // A server id that is null, empty or "-1" means the
                                                // appointment exists only locally.
                                                if (_listDataChild.get(_listDataHeader.get(section)).get(row).getServer_appointment_id() != null && !_listDataChild.get(_listDataHeader.get(section)).get(row).getServer_appointment_id().equals("") && !_listDataChild.get(_listDataHeader.get(section)).get(row).getServer_appointment_id().equals("-1")) {
                                                    new DeleteAppointment(_listDataChild.get(_listDataHeader.get(section)).get(row).getServer_appointment_id()).execute();
                                                } else {
                                                    Date currentLocalTime = Calendar.getInstance().getTime();
                                                    ContentValues mContentValues = new ContentValues();
                                                    mContentValues.put(DBHelper.mFieldAppAppoinmentStatus, "D");
                                                    mContentValues.put(DBHelper.mFieldUpdatedAt, mTimeFormateFull.format(currentLocalTime));
                                                    mContentValues.put(DBHelper.mFieldIsSync, "0");
                                                    // getAppointent_id holds the local row id, set from
                                                    // the id column in getDBAppointmentList, so the
                                                    // update matches on the local id.
                                                    String[] mArray = {_listDataChild.get(_listDataHeader.get(section)).get(row).getAppointent_id()};
                                                    mDbHelper.updateRecord(DBHelper.mTableClientAppointment, mContentValues, DBHelper.mFieldId + "=?", mArray);
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                                                    builder.setMessage("Appointment Deleted Successfully")
                                                            .setCancelable(false)
                                                            .setPositiveButton(mActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int id) {
                                                                    dialog.dismiss();
                                                                    // Each success dialog switches the filter off and
                                                                    // reloads, returning the list to the upcoming-days
                                                                    // view.
                                                                    isFilter = false;
                                                                    mImageViewFilter.setImageResource(R.drawable.ic_add_appointment);
                                                                    if (mUtility.haveInternet()) {
                                                                        new GetAppointmentList().execute();
                                                                    } else {
                                                                        getDBAppointmentList();
                                                                    }
                                                                }
                                                            });
                                                    builder.create().show();
                                                }
                                            } else {
                                                // Offline, the soft delete is used even when the row
                                                // has a server id; is_sync "0" leaves it for the
                                                // sync to send.
                                                Date currentLocalTime = Calendar.getInstance().getTime();
                                                ContentValues mContentValues = new ContentValues();
                                                mContentValues.put(DBHelper.mFieldAppAppoinmentStatus, "D");
                                                mContentValues.put(DBHelper.mFieldUpdatedAt, mTimeFormateFull.format(currentLocalTime));
                                                mContentValues.put(DBHelper.mFieldIsSync, "0");
                                                String[] mArray = {_listDataChild.get(_listDataHeader.get(section)).get(row).getAppointent_id()};
                                                mDbHelper.updateRecord(DBHelper.mTableClientAppointment, mContentValues, DBHelper.mFieldId + "=?", mArray);
                                                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                                                builder.setMessage("Appointment Deleted Successfully")
                                                        .setCancelable(false)
                                                        .setPositiveButton(mActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int id) {
                                                                dialog.dismiss();
                                                                isFilter = false;
                                                                mImageViewFilter.setImageResource(R.drawable.ic_add_appointment);
                                                                if (mUtility.haveInternet()) {
                                                                    new GetAppointmentList().execute();
                                                                } else {
                                                                    getDBAppointmentList();
                                                                }
                                                            }
                                                        });
                                                builder.create().show();

                                            }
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

                        return true;
                }

                // Unknown menu items are not consumed.
                return false;
            }
        });
        popup.show();
    }

    /**
     * Sends the delete for one server appointment id. Only a success response removes the local
     * row, matched on the appointment_id that the response returns rather than the value held by
     * the task.
     */
    public class DeleteAppointment extends AsyncTask<String, String, String> {
        String Appointent_id = "";

        public DeleteAppointment(String appoinmentID) {
            Appointent_id = appoinmentID;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mUtility.ShowProgress();
        }

        @Override
        protected String doInBackground(String... strings) {
            return mJsonParser.DeleteAppointment(URLClass.DELETE_APPOINTMENT, Appointent_id);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (isAdded()) {
                mUtility.HideProgress();
            }
            // A null result only hides the progress indicator; no message is shown and the list is
            // not reloaded.
            if (result != null) {
                System.out.println("result...." + result);
                try {
                    JSONObject mJsonObject = new JSONObject(result);
                    if (mJsonObject.getString("success").equalsIgnoreCase("1")) {
                        String[] mArray = {mJsonObject.getString("appointment_id")};
                        // A hard delete: the row is removed from the local table, not marked "D".
                        mDbHelper.onDelete(DBHelper.mTableClientAppointment, DBHelper.mFieldServerAppointmnentID + "=?", mArray);
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                        builder.setMessage("Appointment Deleted Successfully")
                                .setCancelable(false)
                                .setPositiveButton(mActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        isFilter = false;
                                        mImageViewFilter.setImageResource(R.drawable.ic_add_appointment);
                                        if (mUtility.haveInternet()) {
                                            new GetAppointmentList().execute();
                                        } else {
                                            getDBAppointmentList();
                                        }
                                    }
                                });
                        builder.create().show();
                    } else {
                        // A server rejection shows its message and leaves both the local row and
                        // the list unchanged.
                        mUtility.errorDialog(mJsonObject.getString("message"));
                    }
                } catch (JSONException jsonException) {

                }

            }

        }
    }


    /**
     * Rebuilds the shown and the full (Temp) headers and maps from the local tables, then shows
     * either the list or the empty view. Filter mode reads one day; the default mode reads each
     * day from today on that has an appointment not marked "D". Each appointment is enriched with
     * its treatment and patient rows, and each day's list is sorted by timestamp. Any exception is
     * swallowed, leaving whatever was built up to that point.
     */
    private void getDBAppointmentList() {
        // New instances are created, so the display and Temp fields never share a list or map
        // object.
        _listDataHeader = new ArrayList<>();
        _listDataChild = new HashMap<>();
        _listDataHeaderTemp = new ArrayList<>();
        _listDataChildTemp = new HashMap<>();
        try {

            if (isFilter) {
                newCalendar = Calendar.getInstance();
                String formatdate = mSendDateFormate.format(newCalendar.getTime());
                // The local query uses the yyyy-MM-dd form; it is copied into mStringFilterDate,
                // which holds this form from then on.
                mStringFilterDate = mStringLocalFilterDate;
                System.out.println("mStringFilterDate--" + mStringFilterDate);
                // LIKE with % on both sides matches any filter-date value containing the day
                // string. This query has no status clause, so rows marked "D" also appear in the
                // single-day view.
                String sqlFilter = "select * from " + DBHelper.mTableClientAppointment + " where " + DBHelper.mFieldAppUserID + " = " + DatabaseUtils.sqlEscapeString(mStringUSerID) + " AND " + DBHelper.mFieldFilterDate + " LIKE " + DatabaseUtils.sqlEscapeString("%" + mStringFilterDate + "%");
                System.out.println("Local urlFilter " + sqlFilter);
                DataHolder mDataHolderFilter = mDbHelper.read(sqlFilter);
                System.out.println("Local urlFilter AppointmentList : " + sqlFilter + " : " + mDataHolderFilter.get_Listholder().size());
                if (mDataHolderFilter != null) {
                    // All rows go into one group keyed by the filter date of the last row read; an
                    // empty result leaves the key empty, and no group is added.
                    String mStringGroupName = "";
                    List<ModelAppointment> mDayAppointments = new ArrayList<>();
                    for (int j = 0; j < mDataHolderFilter.get_Listholder().size(); j++) {
                        mStringGroupName = mDataHolderFilter.get_Listholder().get(j).get(DBHelper.mFieldFilterDate);
                        ModelAppointment mModelAppointment = new ModelAppointment();
                        mModelAppointment.setUserid(mDataHolderFilter.get_Listholder().get(j).get(DBHelper.mFieldAppUserID));
                        mModelAppointment.setAppointent_id(mDataHolderFilter.get_Listholder().get(j).get(DBHelper.mFieldId));
                        mModelAppointment.setAppointment_date(mDataHolderFilter.get_Listholder().get(j).get(DBHelper.mFieldAppAppoinmentDate));
                        mModelAppointment.setAppointment_status(mDataHolderFilter.get_Listholder().get(j).get(DBHelper.mFieldAppAppoinmentStatus));
                        mModelAppointment.setServer_appointment_id(mDataHolderFilter.get_Listholder().get(j).get(DBHelper.mFieldServerAppointmnentID));
                        // Treatment and patient lookups use the local ids stored on the
                        // appointment. When several rows match, the fields come from the first
                        // one; when none match, the fields stay unset. A failure in either lookup
                        // is swallowed, so the appointment is still listed.
                        String mStrTreatmentID = mDataHolderFilter.get_Listholder().get(j).get(DBHelper.mFieldAppTreatmentID);
                        try {
                            String sqlTreatment = "select * from " + DBHelper.mTableTreatment + " where " + DBHelper.mFieldId + " = " + DatabaseUtils.sqlEscapeString(mStrTreatmentID);
                            System.out.println("Local urlTreatment " + sqlTreatment);
                            DataHolder mDataHolderTreatment = mDbHelper.read(sqlTreatment);
                            System.out.println("DbGetAppointmentList : " + sqlTreatment + " : " + mDataHolderTreatment.get_Listholder().size());
                            if (mDataHolderTreatment != null) {
                                for (int k = 0; k < mDataHolderTreatment.get_Listholder().size(); k++) {
                                    mModelAppointment.setTreatment_id(mStrTreatmentID);
                                    mModelAppointment.setServer_treatment_id(mDataHolderTreatment.get_Listholder().get(0).get(DBHelper.mFieldServerTreatmentId));
                                    mModelAppointment.setTreatment_title(mDataHolderTreatment.get_Listholder().get(0).get(DBHelper.mFieldTreatmentTitle));
                                    mModelAppointment.setTreatment_price(mDataHolderTreatment.get_Listholder().get(0).get(DBHelper.mFieldTreatmentPrice));
                                }
                            }
                        } catch (Exception e) {

                        }
                        String mStrPatientID = mDataHolderFilter.get_Listholder().get(j).get(DBHelper.mFieldAppClientID);
                        try {
                            String sqlPatient = "select * from " + DBHelper.mTableClient + " where " + DBHelper.mFieldId + " = " + DatabaseUtils.sqlEscapeString(mStrPatientID);
                            System.out.println("Local urlPatient " + sqlPatient);
                            DataHolder mDataHolderPatient = mDbHelper.read(sqlPatient);
                            System.out.println("DbGetAppointmentList : " + sqlPatient + " : " + mDataHolderPatient.get_Listholder().size());
                            if (mDataHolderPatient != null) {
                                for (int k = 0; k < mDataHolderPatient.get_Listholder().size(); k++) {
                                    mModelAppointment.setPatient_id(mStrPatientID);
                                    mModelAppointment.setPatient_first_name(mDataHolderPatient.get_Listholder().get(0).get(DBHelper.mFieldFirstName));
                                    mModelAppointment.setPatient_last_name(mDataHolderPatient.get_Listholder().get(0).get(DBHelper.mFieldLastName));
                                    mModelAppointment.setPatient_gender(mDataHolderPatient.get_Listholder().get(0).get(DBHelper.mFieldGender));
                                    mModelAppointment.setPatient_mob_no(mDataHolderPatient.get_Listholder().get(0).get(DBHelper.mFieldMobNo));
                                    mModelAppointment.setPatient_email(mDataHolderPatient.get_Listholder().get(0).get(DBHelper.mFieldEmail));
                                    mModelAppointment.setPatient_address(mDataHolderPatient.get_Listholder().get(0).get(DBHelper.mFieldAddress));
                                    mModelAppointment.setPatient_dob(mDataHolderPatient.get_Listholder().get(0).get(DBHelper.mFieldDOB));
                                    mModelAppointment.setPatient_status(mDataHolderPatient.get_Listholder().get(0).get(DBHelper.mFieldStatus));
                                    mModelAppointment.setServer_patient_id(mDataHolderPatient.get_Listholder().get(0).get(DBHelper.mFieldServerClientID));
                                }
                            }
                        } catch (Exception e) {

                        }


                        mDayAppointments.add(mModelAppointment);

                    }
                    // Sorts by the full timestamp; if either timestamp fails to parse, the pair
                    // compares as equal.
                    Collections.sort(mDayAppointments, new Comparator<ModelAppointment>() {
                        @Override
                        public int compare(ModelAppointment lhs, ModelAppointment rhs) {
                            int compare = 0;
                            try {
                                Date date1 = mTimeFormateFull.parse(lhs.getAppointment_date());
                                Calendar cal1 = Calendar.getInstance();
                                cal1.setTime(date1);

                                Date date2 = mTimeFormateFull.parse(rhs.getAppointment_date());
                                Calendar cal2 = Calendar.getInstance();
                                cal2.setTime(date2);
                                compare = date1.compareTo(date2);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            return compare;
                        }

                    });

                    System.out.println("mStringGroupName..." + mStringGroupName);
                    if (!mStringGroupName.equalsIgnoreCase("")) {
                        _listDataHeader.add(mStringGroupName);
                        _listDataChild.put(mStringGroupName, mDayAppointments);
                        _listDataHeaderTemp.add(mStringGroupName);
                        _listDataChildTemp.put(mStringGroupName, mDayAppointments);
                    }
                }


            } else {
                newCalendar = Calendar.getInstance();
                // Today in yyyy-MM-dd form. That form is zero-padded and year first, so comparing
                // it as text orders days the same as by date, and the >= clause keeps today and
                // later days.
                String mStringTodaysDate = mSendDateFormate.format(newCalendar.getTime());
                // One row per upcoming date that still has appointments
                String sql = "select " + DBHelper.mFieldFilterDate + " from " + DBHelper.mTableClientAppointment + " where " + DBHelper.mFieldAppUserID + " = " + DatabaseUtils.sqlEscapeString(mStringUSerID) + " AND " + DBHelper.mFieldAppAppoinmentStatus + " != 'D' AND " + DBHelper.mFieldFilterDate + " >= " + DatabaseUtils.sqlEscapeString(mStringTodaysDate) + " GROUP BY " + DBHelper.mFieldFilterDate;
                System.out.println("Local url " + sql);
                DataHolder mDataHolder = mDbHelper.read(sql);
                System.out.println("DbGetAppointmentList : " + sql + " : " + mDataHolder.get_Listholder().size());
                if (mDataHolder != null) {
                    for (int i = 0; i < mDataHolder.get_Listholder().size(); i++) {
                        try {
                            // This local variable shadows the field of the same name, so the field
                            // is left untouched in the default mode.
                            String mStringFilterDate = mDataHolder.get_Listholder().get(i).get(DBHelper.mFieldFilterDate);
                            // Excludes status "D" like the day query above, so a day whose
                            // appointments are all deleted never reaches this point, and deleted
                            // rows are left out of the days that do.
                            String sqlFilter = "select * from " + DBHelper.mTableClientAppointment + " where " + DBHelper.mFieldAppUserID + " = " + DatabaseUtils.sqlEscapeString(mStringUSerID) + " AND " + DBHelper.mFieldFilterDate + " LIKE " + DatabaseUtils.sqlEscapeString("%" + mStringFilterDate + "%") + " AND " + DBHelper.mFieldAppAppoinmentStatus + " != 'D'";
                            System.out.println("Local urlFilter " + sqlFilter);
                            DataHolder mDataHolderFilter = mDbHelper.read(sqlFilter);
                            System.out.println("FilterAppointmentList : " + sqlFilter + " : " + mDataHolderFilter.get_Listholder().size());
                            if (mDataHolderFilter != null) {
                                String mStringGroupName = "";
                                List<ModelAppointment> mDayAppointments = new ArrayList<>();
                                for (int j = 0; j < mDataHolderFilter.get_Listholder().size(); j++) {
                                    mStringGroupName = mDataHolderFilter.get_Listholder().get(j).get(DBHelper.mFieldFilterDate);
                                    ModelAppointment mModelAppointment = new ModelAppointment();
                                    mModelAppointment.setUserid(mDataHolderFilter.get_Listholder().get(j).get(DBHelper.mFieldAppUserID));
                                    mModelAppointment.setAppointent_id(mDataHolderFilter.get_Listholder().get(j).get(DBHelper.mFieldId));
                                    mModelAppointment.setAppointment_date(mDataHolderFilter.get_Listholder().get(j).get(DBHelper.mFieldAppAppoinmentDate));
                                    mModelAppointment.setAppointment_status(mDataHolderFilter.get_Listholder().get(j).get(DBHelper.mFieldAppAppoinmentStatus));
                                    mModelAppointment.setServer_appointment_id(mDataHolderFilter.get_Listholder().get(j).get(DBHelper.mFieldServerAppointmnentID));
                                    String mStrTreatmentID = mDataHolderFilter.get_Listholder().get(j).get(DBHelper.mFieldAppTreatmentID);
                                    try {
                                        // The default mode joins only treatments whose status is
                                        // Active; an appointment whose treatment is not Active
                                        // keeps no treatment title or price.
                                        String sqlTreatment = "select * from " + DBHelper.mTableTreatment + " where " + DBHelper.mFieldId + " = " + DatabaseUtils.sqlEscapeString(mStrTreatmentID) + " AND " + DBHelper.mFieldStatus + " = '" + mStringStatusActive + "'";
                                        System.out.println("Local urlTreatment " + sqlTreatment);
                                        DataHolder mDataHolderTreatment = mDbHelper.read(sqlTreatment);
                                        System.out.println("DbGetAppointmentList : " + sqlTreatment + " : " + mDataHolderTreatment.get_Listholder().size());
                                        if (mDataHolderTreatment != null) {
                                            for (int k = 0; k < mDataHolderTreatment.get_Listholder().size(); k++) {
                                                mModelAppointment.setTreatment_id(mStrTreatmentID);
                                                mModelAppointment.setServer_treatment_id(mDataHolderTreatment.get_Listholder().get(0).get(DBHelper.mFieldServerTreatmentId));
                                                mModelAppointment.setTreatment_title(mDataHolderTreatment.get_Listholder().get(0).get(DBHelper.mFieldTreatmentTitle));
                                                mModelAppointment.setTreatment_price(mDataHolderTreatment.get_Listholder().get(0).get(DBHelper.mFieldTreatmentPrice));
                                            }
                                        }
                                    } catch (Exception e) {

                                    }
                                    String mStrPatientID = mDataHolderFilter.get_Listholder().get(j).get(DBHelper.mFieldAppClientID);
                                    try {
                                        // The stored client id is the local id, so only the
                                        // local id column is matched (another patient's server id
                                        // may equal it). Only a patient with status Active fills
                                        // the name, phone and other patient fields.
                                        String sqlPatient = "select * from " + DBHelper.mTableClient + " where " + DBHelper.mFieldStatus + " = '" + mStringStatusActive + "' AND (" + DBHelper.mFieldId + " = " + DatabaseUtils.sqlEscapeString(mStrPatientID) + ")";
                                        System.out.println("Local urlPatient " + sqlPatient);
                                        DataHolder mDataHolderPatient = mDbHelper.read(sqlPatient);
                                        System.out.println("DbGetAppointmentList : " + sqlPatient + " : " + mDataHolderPatient.get_Listholder().size());
                                        if (mDataHolderPatient != null) {
                                            for (int k = 0; k < mDataHolderPatient.get_Listholder().size(); k++) {
                                                mModelAppointment.setPatient_id(mStrPatientID);
                                                mModelAppointment.setPatient_first_name(mDataHolderPatient.get_Listholder().get(0).get(DBHelper.mFieldFirstName));
                                                mModelAppointment.setPatient_last_name(mDataHolderPatient.get_Listholder().get(0).get(DBHelper.mFieldLastName));
                                                mModelAppointment.setPatient_gender(mDataHolderPatient.get_Listholder().get(0).get(DBHelper.mFieldGender));
                                                mModelAppointment.setPatient_mob_no(mDataHolderPatient.get_Listholder().get(0).get(DBHelper.mFieldMobNo));
                                                mModelAppointment.setPatient_email(mDataHolderPatient.get_Listholder().get(0).get(DBHelper.mFieldEmail));
                                                mModelAppointment.setPatient_address(mDataHolderPatient.get_Listholder().get(0).get(DBHelper.mFieldAddress));
                                                mModelAppointment.setPatient_dob(mDataHolderPatient.get_Listholder().get(0).get(DBHelper.mFieldDOB));
                                                mModelAppointment.setPatient_status(mDataHolderPatient.get_Listholder().get(0).get(DBHelper.mFieldStatus));
                                                mModelAppointment.setServer_patient_id(mDataHolderPatient.get_Listholder().get(0).get(DBHelper.mFieldServerClientID));
                                            }
                                        }
                                    } catch (Exception e) {

                                    }
                                    // The appointment is listed even when neither lookup matched,
                                    // so it can show with blank patient and treatment fields.
                                    mDayAppointments.add(mModelAppointment);

                                }

                                Collections.sort(mDayAppointments, new Comparator<ModelAppointment>() {
                                    @Override
                                    public int compare(ModelAppointment lhs, ModelAppointment rhs) {
                                        int compare = 0;
                                        try {
                                            Date date1 = mTimeFormateFull.parse(lhs.getAppointment_date());
                                            Calendar cal1 = Calendar.getInstance();
                                            cal1.setTime(date1);

                                            Date date2 = mTimeFormateFull.parse(rhs.getAppointment_date());
                                            Calendar cal2 = Calendar.getInstance();
                                            cal2.setTime(date2);
                                            compare = date1.compareTo(date2);
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                        return compare;
                                    }

                                });

                                System.out.println("mStringGroupName..." + mStringGroupName);
                                // A day whose second query returns no rows leaves the key empty
                                // and is skipped, keeping the header list and the map in step.
                                if (!mStringGroupName.equalsIgnoreCase("")) {
                                    _listDataHeader.add(mStringGroupName);
                                    _listDataChild.put(mStringGroupName, mDayAppointments);
                                    _listDataHeaderTemp.add(mStringGroupName);
                                    _listDataChildTemp.put(mStringGroupName, mDayAppointments);
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                }
            }
            // The adapter is set and notified in both branches, so an empty result also clears any
            // rows the list was showing.
            if (_listDataHeader.size() >= 1) {
                mHeaderListViewAppointment.setVisibility(View.VISIBLE);
                mTextViewEmptyView.setVisibility(View.GONE);
                mHeaderListViewAppointment.setAdapter(mAdapterAppointment);
                mAdapterAppointment.notifyDataSetChanged();
            } else {
                mHeaderListViewAppointment.setVisibility(View.GONE);
                mTextViewEmptyView.setVisibility(View.VISIBLE);
                mHeaderListViewAppointment.setAdapter(mAdapterAppointment);
                mAdapterAppointment.notifyDataSetChanged();
            }
        } catch (Exception e) {

        }

    }

    /**
     * Returns the local id of the first appointment row with this server appointment id, or "-1"
     * when there is none; GetAppointmentList uses the result to choose between an insert and an
     * update keyed by local id.
     */
    public String CheckAppointmentExistInDB(String server_app_id) {
        DataHolder mDataHolder = new DataHolder();
        String sql = "select * from " + DBHelper.mTableClientAppointment + " where " + DBHelper.mFieldServerAppointmnentID + "= " + DatabaseUtils.sqlEscapeString(server_app_id);
        mDataHolder = mDbHelper
                .read(sql);
        String id = "-1";
        if (mDataHolder != null) {
            System.out.println(" FragmentAppoiList : " + sql + " : " + mDataHolder.get_Listholder().size());
            if (mDataHolder != null && mDataHolder.get_Listholder().size() != 0) {
                id = mDataHolder.get_Listholder().get(0).get(DBHelper.mFieldId);
            }
        }
        return id;
    }

    /**
     * Returns the server client id of the first matching client row, not its local id, or "-1";
     * the caller's update is therefore keyed on the server client id column.
     */
    public String CheckClinetExistInDB(String server_clinet_id) {
        DataHolder mDataHolder = new DataHolder();
        String sql = "select * from " + DBHelper.mTableClient + " where " + DBHelper.mFieldServerClientID + "= " + DatabaseUtils.sqlEscapeString(server_clinet_id);
        mDataHolder = mDbHelper
                .read(sql);
        String id = "-1";
        if (mDataHolder != null) {
            System.out.println(" FragmentCLinetList : " + sql + " : " + mDataHolder.get_Listholder().size());
            if (mDataHolder != null && mDataHolder.get_Listholder().size() != 0) {
                id = mDataHolder.get_Listholder().get(0).get(DBHelper.mFieldServerClientID);
            }
        }
        return id;
    }

    /**
     * Shows the completion popup prefilled with the treatment title and price, which the user may
     * edit but must not leave empty. It uses the shared myDialog field, which makeCall also
     * assigns.
     */
    public void alertStatusComplete(final ModelAppointment modelAppointment) {

        // A new Dialog is built on every call; earlier instances are not reused.
        myDialog = new Dialog(mActivity);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.popup_alert_complete);
        myDialog.setCancelable(true);
        Button mButtonSubmit = (Button) myDialog.findViewById(R.id.popup_complete_btn_submit);
        TextView mTextViewTreatmentName = (TextView) myDialog.findViewById(R.id.popup_complete_textview_alert);
        final EditText mEditTextPrice = (EditText) myDialog.findViewById(R.id.popup_complete_edit_price);
        ImageView mImageViewClose = (ImageView) myDialog.findViewById(R.id.popup_complete_imageview_close);

        mTextViewTreatmentName.setText(modelAppointment.getTreatment_title());
        mEditTextPrice.setText(modelAppointment.getTreatment_price());

        mButtonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is dismissed before validation, so after an empty-price error the user
                // must reopen completion from the row menu.
                myDialog.dismiss();

                // Stored in a field rather than passed along, because CompleteAppointment reads it
                // on its background thread and again in onPostExecute.
                mStringCompletePrice = mEditTextPrice.getText().toString().trim();

                if (mStringCompletePrice.equalsIgnoreCase("")) {
                    mUtility.errorDialog("Please Enter Price");
                } else {
                    // The server path runs only when online and the appointment has a server id.
                    // Otherwise the local row gets status "C" and the entered amount, matched by
                    // local row id, with is_sync "0" so the sync sends it.
                    if (mUtility.haveInternet()) {
                        if (modelAppointment.getServer_appointment_id() != null && !modelAppointment.getServer_appointment_id().equals("") && !modelAppointment.getServer_appointment_id().equals("-1")) {
                            new CompleteAppointment(modelAppointment).execute();
                        } else {
                            Date currentLocalDateTime = Calendar.getInstance().getTime();
                            ContentValues mContentValuesClient = new ContentValues();
                            mContentValuesClient.put(DBHelper.mFieldAppUserID, mStringUSerID);
                            // Every appointment column is rewritten from the model, with status
                            // "C", the entered amount and a fresh updated-at time.
                            mContentValuesClient.put(DBHelper.mFieldAppClientID, modelAppointment.getPatient_id());
                            mContentValuesClient.put(DBHelper.mFieldAppTreatmentID, modelAppointment.getTreatment_id());
                            mContentValuesClient.put(DBHelper.mFieldAppAppoinmentDate, modelAppointment.getAppointment_date());
                            mContentValuesClient.put(DBHelper.mFieldAppAppoinmentStatus, "C");
                            mContentValuesClient.put(DBHelper.mFieldAmount, mStringCompletePrice);
                            mContentValuesClient.put(DBHelper.mFieldUpdatedAt, mTimeFormateFull.format(currentLocalDateTime));
                            mContentValuesClient.put(DBHelper.mFieldIsSync, "0");
                            String[] mArray = {modelAppointment.getAppointent_id()};
                            mDbHelper.updateRecord(DBHelper.mTableClientAppointment, mContentValuesClient, DBHelper.mFieldId + "=?", mArray);
                            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                            builder.setMessage("Appointment completed successfully")
                                    .setCancelable(false)
                                    .setPositiveButton(mActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                            isFilter = false;
                                            mImageViewFilter.setImageResource(R.drawable.ic_add_appointment);
                                            if (mUtility.haveInternet()) {
                                                new GetAppointmentList().execute();
                                            } else {
                                                getDBAppointmentList();
                                            }

                                        }
                                    });
                            builder.create().show();
                        }
                    } else {
                        Date currentLocalDateTime = Calendar.getInstance().getTime();
                        ContentValues mContentValuesClient = new ContentValues();
                        mContentValuesClient.put(DBHelper.mFieldAppUserID, mStringUSerID);
                        mContentValuesClient.put(DBHelper.mFieldAppClientID, modelAppointment.getPatient_id());
                        mContentValuesClient.put(DBHelper.mFieldAppTreatmentID, modelAppointment.getTreatment_id());
                        mContentValuesClient.put(DBHelper.mFieldAppAppoinmentDate, modelAppointment.getAppointment_date());
                        mContentValuesClient.put(DBHelper.mFieldAppAppoinmentStatus, "C");
                        mContentValuesClient.put(DBHelper.mFieldAmount, mStringCompletePrice);
                        mContentValuesClient.put(DBHelper.mFieldUpdatedAt, mTimeFormateFull.format(currentLocalDateTime));
                        mContentValuesClient.put(DBHelper.mFieldIsSync, "0");
                        String[] mArray = {modelAppointment.getAppointent_id()};
                        mDbHelper.updateRecord(DBHelper.mTableClientAppointment, mContentValuesClient, DBHelper.mFieldId + "=?", mArray);
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                        builder.setMessage("Appointment completed successfully")
                                .setCancelable(false)
                                .setPositiveButton(mActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        isFilter = false;
                                        mImageViewFilter.setImageResource(R.drawable.ic_add_appointment);
                                        if (mUtility.haveInternet()) {
                                            new GetAppointmentList().execute();
                                        } else {
                                            getDBAppointmentList();
                                        }

                                    }
                                });
                        builder.create().show();
                    }
                }

            }
        });
        mImageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myDialog.dismiss();
            }
        });
        myDialog.show();
    }


    /**
     * Reports completion of an appointment that already has a server id. It then mirrors the
     * result locally, keyed by the server appointment id from the response, with is_sync "1" since
     * the server already holds the change.
     */
    public class CompleteAppointment extends AsyncTask<String, String, String> {
        ModelAppointment modelAppointment = null;

        public CompleteAppointment(ModelAppointment modelAppotments) {
            modelAppointment = modelAppotments;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mUtility.ShowProgress();
        }

        @Override
        protected String doInBackground(String... strings) {

            Date date = null;
            try {
                // The stored timestamp is split into a dd-MM-yyyy date and an hh:mm a time for the
                // request. Example: a time part of 09:05:00 gives "09:05 am" or "09:05 AM"
                // depending on locale; unlike the row view, no upper-casing is applied here.
                date = mTimeFormateFull.parse(modelAppointment.getAppointment_date());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            String strdate = mSimpleDateForamtSearch.format(date);
            String strtime = toTime.format(date).toString();
            // The request goes to the add-appointment endpoint with status "C" and the price from
            // mStringCompletePrice, which the popup set just before this task started.
            return mJsonParser.CompleteAppointment(URLClass.ADD_APPOINTMENT, mStringUSerID, modelAppointment.getServer_appointment_id(), modelAppointment.getServer_patient_id(), "C", modelAppointment.getServer_treatment_id(), mStringCompletePrice, strdate, strtime);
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
                        // The success message is shown with errorDialog; the local row is then
                        // updated and the list reloaded without waiting for the message to be
                        // closed.
                        mUtility.errorDialog("Appointment completed successfully");
                        Date currentLocalDateTime = Calendar.getInstance().getTime();
                        ContentValues mContentValuesClient = new ContentValues();
                        mContentValuesClient.put(DBHelper.mFieldAppUserID, mStringUSerID);
                        mContentValuesClient.put(DBHelper.mFieldAppClientID, modelAppointment.getPatient_id());
                        mContentValuesClient.put(DBHelper.mFieldAppTreatmentID, modelAppointment.getTreatment_id());
                        mContentValuesClient.put(DBHelper.mFieldAppAppoinmentDate, modelAppointment.getAppointment_date());
                        mContentValuesClient.put(DBHelper.mFieldAppAppoinmentStatus, "C");
                        mContentValuesClient.put(DBHelper.mFieldAmount, mStringCompletePrice);
                        mContentValuesClient.put(DBHelper.mFieldUpdatedAt, mTimeFormateFull.format(currentLocalDateTime));
                        mContentValuesClient.put(DBHelper.mFieldIsSync, "1");
                        mContentValuesClient.put(DBHelper.mFieldServerAppointmnentID, mJsonObject.getString("appointment_id"));
                        String[] mArray = {mJsonObject.getString("appointment_id")};
                        // Matched on the server appointment id that the response returns; the same
                        // value is also written back into that column.
                        mDbHelper.updateRecord(DBHelper.mTableClientAppointment, mContentValuesClient, DBHelper.mFieldServerAppointmnentID + "=?", mArray);
                        isFilter = false;
                        mImageViewFilter.setImageResource(R.drawable.ic_add_appointment);
                        if (mUtility.haveInternet()) {
                            new GetAppointmentList().execute();
                        } else {
                            getDBAppointmentList();
                        }
                    } else {
                        mUtility.errorDialog(mJsonObject.getString("message"));
                    }
                } catch (JSONException jsonException) {

                }

            }
        }
    }

    /**
     * Price entered in the most recent completion popup; shared between alertStatusComplete and
     * CompleteAppointment.
     */
    private String mStringCompletePrice;
    /**
     * Single dialog slot used by both the completion popup and the call popup; each assignment
     * replaces the reference to the previous dialog.
     */
    private Dialog myDialog;

    /**
     * Shows the number in a popup and places the call with ACTION_CALL only when CALL_PHONE is
     * already granted. Without that permission the tap does nothing and the popup stays open,
     * since no permission request is made here.
     */
    public void makeCall(String no) {

        myDialog = new Dialog(mActivity);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.popup_call);
        myDialog.setCancelable(true);
        Button mButtonCall = (Button) myDialog.findViewById(R.id.popup_call_btn_call);
        TextView mTextViewNo = (TextView) myDialog.findViewById(R.id.popup_call_textview_no);
        mTextViewNo.setText(no);

        mButtonCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                // The tel: URI carries the number as cleaned by the row's call listener, with
                // dashes and spaces removed.
                callIntent.setData(Uri.parse("tel:" + no));
                // The permission is checked at tap time, so a grant made elsewhere takes effect on
                // the next tap.
                if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    mActivity.startActivity(callIntent);
                    myDialog.dismiss();
                }
            }
        });
        myDialog.show();
    }

}
