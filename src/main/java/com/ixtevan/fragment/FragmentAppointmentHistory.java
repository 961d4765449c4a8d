/*
 * Activity that lists appointment history for the user id kept in app preferences and the patient
 * id passed in the intent. With internet access it first runs a background request and then, in
 * its post-execute step, fills the list from the local database. Without internet it reads the
 * database at once. Each appointment row is joined to its treatment row and patient row by
 * separate queries, and the results become ModelAppointment objects in mArrayListHistoryList. The
 * inner adapter reads that field directly whenever it binds or counts rows.
 */
package com.ixtevan.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtevan.R;
import com.ixtevan.db.DBHelper;
import com.ixtevan.db.DataHolder;
import com.ixtevan.services.JSONParser;
import com.ixtevan.services.ModelAppointment;
import com.ixtevan.utils.Constant;
import com.ixtevan.utils.URLClass;
import com.ixtevan.utils.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentAppointmentHistory extends Activity {
    Activity mActivity;
    private Utility mUtility;
    private JSONParser mJsonParser;
    /**
     * Filled from preferences in onCreate and used as the user filter in both the database query
     * and the network request.
     */
    private String mStringUSerID = "", mStringStatusActive = "Active";

    private RecyclerView mRecyclerViewHistory;
    private TextView mTextViewNoDataFound;
    /**
     * Shared by the database loader and the adapter. It is replaced rather than cleared, and
     * because the adapter reads the field on every call, the new list is what gets shown after a
     * notify.
     */
    private ArrayList<ModelAppointment> mArrayListHistoryList = new ArrayList<ModelAppointment>();
    private RecyclerAdapter mRecyclerAdapter;
    private ImageView mImageViewBack;
    DBHelper mDbHelper;
    /**
     * Comes from the "intent_patientID" extra and is null if that extra is absent. escapeSqlValue
     * then turns it into the text "null", so the query matches no ordinary id.
     */
    private String strPtientID;
    private TextView mEditTextDOB;
    /**
     * The first format parses the stored appointment date, and the second formats it for display
     * with the day first and a 12-hour clock, e.g. 14:30:00 becomes 02:30 PM.
     */
    private SimpleDateFormat mSimpleDateFormat, mSimpleDateDisplayFormat;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.activity_appointment_history);

        mUtility = new Utility(mActivity);
        mJsonParser = new JSONParser();
        mDbHelper = new DBHelper(mActivity);
        mStringUSerID = mUtility.getAppPrefString(Constant.USER_ID);
        strPtientID = getIntent().getStringExtra("intent_patientID");

        mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        mSimpleDateDisplayFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm aa");

        mTextViewNoDataFound = (TextView) findViewById(R.id.fragment_appoiintment_history_emptyview);
        mRecyclerViewHistory = (RecyclerView) findViewById(R.id.fragment_appoiintment_history_recycle_view);
        mImageViewBack = (ImageView) findViewById(R.id.fragment_appoiintment_history_imgview_back);

        // An empty adapter is attached at once so the RecyclerView has one before any data
        // arrives. getDBAppointmentList later swaps in a new adapter instance.
        mRecyclerAdapter = new RecyclerAdapter(mActivity);
        mRecyclerViewHistory.setAdapter(mRecyclerAdapter);
        mRecyclerViewHistory.setHasFixedSize(true);
        mRecyclerViewHistory.setLayoutManager(new LinearLayoutManager(mActivity));

        // The online and offline paths end in the same place. GetAppointmentList finishes by
        // calling getDBAppointmentList, so in both cases the rows come from the local tables.
        if (mUtility.haveInternet()) {
            new GetAppointmentList().execute();
        } else {
            getDBAppointmentList();
        }
        mImageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Shows the "no data" label when the current list has zero rows and hides it otherwise. It is
     * called both directly and from the adapter observer.
     */
    private void checkAdapterIsEmpty() {
        if (mRecyclerAdapter.getItemCount() == 0) {
            mTextViewNoDataFound.setVisibility(View.VISIBLE);
        } else {
            mTextViewNoDataFound.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // The progress shown in onPreExecute is hidden here too, for the case where the activity
        // is destroyed before onPostExecute runs.
        mUtility.HideProgress();
        super.onDestroy();
        mUtility.hideKeyboard();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // Quotes a value for use inside a single-quoted SQL literal.
    private static String escapeSqlValue(String value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Rebuilds the history list from the database. It reads the appointment rows matching both the
     * user and the patient, then runs one treatment query and one patient query per row to fill in
     * the rest of each model. Any exception in the outer block leaves the previous adapter and
     * list in place.
     */
    private void getDBAppointmentList() {
        mArrayListHistoryList = new ArrayList<ModelAppointment>();

        try {
            // Produces SQL of the form select * from <appointments> where <user col> = '<user>'
            // AND <client col> = '<patient>', with both values escaped.
            String sql = "select * from " + DBHelper.mTableClientAppointment + " where "
                    + DBHelper.mFieldAppUserID + " = '" + escapeSqlValue(mStringUSerID)
                    + "'"
                    + " AND "
                    + DBHelper.mFieldAppClientID + " = '" + escapeSqlValue(strPtientID) + "'";
            System.out.println("Local url " + sql);
            DataHolder mDataHolder = mDbHelper.read(sql);
            System.out.println("DbGetAppointmentList : " + sql + " : " + mDataHolder.get_Listholder().size());
            if (mDataHolder != null) {
                for (int i = 0; i < mDataHolder.get_Listholder().size(); i++) {
                    ModelAppointment mModelAppointment = new ModelAppointment();
                    mModelAppointment.setUserid(mDataHolder.get_Listholder().get(i).get(DBHelper.mFieldAppUserID));
                    mModelAppointment.setAppointent_id(mDataHolder.get_Listholder().get(i).get(DBHelper.mFieldId));
                    mModelAppointment.setAppointment_date(mDataHolder.get_Listholder().get(i).get(DBHelper.mFieldAppAppoinmentDate));
                    mModelAppointment.setAppointment_status(mDataHolder.get_Listholder().get(i).get(DBHelper.mFieldAppAppoinmentStatus));
                    // The treatment id stored on the appointment row is the key for the treatment
                    // lookup below.
                    final String mStrTreatmentID = mDataHolder.get_Listholder().get(i).get(DBHelper.mFieldAppTreatmentID);
                    // Get Treatment Details.
                    try {
                        String sqlTreatment = "select * from " + DBHelper.mTableTreatment + " where "
                                + DBHelper.mFieldId + " = '" + escapeSqlValue(mStrTreatmentID) + "'";
                        System.out.println("Local urlTreatment " + sqlTreatment);
                        DataHolder mDataHolderTreatment = mDbHelper.read(sqlTreatment);
                        System.out.println("DbGetAppointmentList : " + sqlTreatment + " : " + mDataHolderTreatment.get_Listholder().size());
                        if (mDataHolderTreatment != null) {
                            // Title and price are copied from the first matching treatment row. If
                            // there is no match, the treatment fields of the model stay unset.
                            for (int i1 = 0; i1 < mDataHolderTreatment.get_Listholder().size(); i1++) {
                                mModelAppointment.setTreatment_id(mStrTreatmentID);
                                mModelAppointment.setTreatment_title(mDataHolderTreatment.get_Listholder().get(0).get(DBHelper.mFieldTreatmentTitle));
                                mModelAppointment.setTreatment_price(mDataHolderTreatment.get_Listholder().get(0).get(DBHelper.mFieldTreatmentPrice));
                            }
                        }
                    } catch (Exception e) {

                    }

                    // Get Patient Details
                    final String mStrPatientID = mDataHolder.get_Listholder().get(i).get(DBHelper.mFieldAppClientID);
                    // Looked up by the appointment's client id. Because the outer query already
                    // filters on strPtientID, this resolves to the patient passed in the intent.
                    try {
                        String sqlPatient = "select * from " + DBHelper.mTableClient + " where "
                                + DBHelper.mFieldId + " = '" + escapeSqlValue(mStrPatientID) + "'";
                        System.out.println("Local urlPatient " + sqlPatient);
                        DataHolder mDataHolderPatient = mDbHelper.read(sqlPatient);
                        System.out.println("DbGetAppointmentList : " + sqlPatient + " : " + mDataHolderPatient.get_Listholder().size());
                        if (mDataHolderPatient != null) {
                            for (int j = 0; j < mDataHolderPatient.get_Listholder().size(); j++) {
                                // Every patient field is taken from the first matching client row.
                                mModelAppointment.setPatient_id(mStrPatientID);
                                mModelAppointment.setPatient_first_name(mDataHolderPatient.get_Listholder().get(0).get(DBHelper.mFieldFirstName));
                                mModelAppointment.setPatient_last_name(mDataHolderPatient.get_Listholder().get(0).get(DBHelper.mFieldLastName));
                                mModelAppointment.setPatient_gender(mDataHolderPatient.get_Listholder().get(0).get(DBHelper.mFieldGender));
                                mModelAppointment.setPatient_mob_no(mDataHolderPatient.get_Listholder().get(0).get(DBHelper.mFieldMobNo));
                                mModelAppointment.setPatient_email(mDataHolderPatient.get_Listholder().get(0).get(DBHelper.mFieldEmail));
                                mModelAppointment.setPatient_address(mDataHolderPatient.get_Listholder().get(0).get(DBHelper.mFieldAddress));
                                mModelAppointment.setPatient_dob(mDataHolderPatient.get_Listholder().get(0).get(DBHelper.mFieldDOB));
                                mModelAppointment.setPatient_status(mDataHolderPatient.get_Listholder().get(0).get(DBHelper.mFieldStatus));
                            }
                        }
                    } catch (Exception e) {

                    }
                    // The appointment is added even when the treatment or patient lookup threw.
                    // Those failures are caught separately and only leave the related fields
                    // empty.
                    mArrayListHistoryList.add(mModelAppointment);
                }

                // A fresh adapter gets an observer so that every later notifyDataSetChanged also
                // updates the empty-view label. The direct call below covers the current count
                // straight away.
                mRecyclerAdapter = new RecyclerAdapter(mActivity);
                mRecyclerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                    @Override
                    public void onChanged() {
                        super.onChanged();
                        checkAdapterIsEmpty();
                    }
                });
                checkAdapterIsEmpty();
                mRecyclerViewHistory.setAdapter(mRecyclerAdapter);
                mRecyclerAdapter.notifyDataSetChanged();
            } else {
                // Runs when the read returned no holder. It attaches an adapter over the freshly
                // created list, which is still empty at this point.
                mRecyclerAdapter = new RecyclerAdapter(mActivity);
                mRecyclerViewHistory.setAdapter(mRecyclerAdapter);
                mRecyclerAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
        }
    }

    // Get Appointment List
    public class GetAppointmentList extends AsyncTask<String, String, String> {

        /**
         * Runs on the main thread before the request starts, so the progress indicator appears
         * before any network work.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mUtility.ShowProgress();
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs off the main thread and returns the raw response text from the appointment list
            // endpoint, filtered by user and patient.
            return mJsonParser.AppointmentHistoryList(URLClass.APPOINTMENT_LIST,
                    mStringUSerID, strPtientID);
        }

        @Override
        protected void onPostExecute(String result) {
            // Back on the main thread. The progress is hidden first, so it goes away whether or
            // not the response parses.
            super.onPostExecute(result);
            mUtility.HideProgress();
            try {
                JSONObject mJsonObject = new JSONObject(result);
                System.out.println("result..." + result);
                // A "success" value of "1", compared case-insensitively, leads into reading the
                // "date" key as an array of arrays of objects.
                if (mJsonObject.getString("success").equalsIgnoreCase("1")) {
                    JSONArray mJsonArrayDate = mJsonObject.getJSONArray("date");
                    mArrayListHistoryList = new ArrayList<>();

                    if (mJsonArrayDate.length() >= 1) {
                        for (int i = 0; i < mJsonArrayDate.length(); i++) {
                            JSONArray subJSONArray = mJsonArrayDate.getJSONArray(i);

                            for (int j = 0; j < subJSONArray.length(); j++) {
                                subJSONArray.getJSONObject(j);
                            }
                        }
                    }
                }
                // Reached whatever the success value is, so the screen is always filled from the
                // local tables once a response parses.
                getDBAppointmentList();
            } catch (JSONException e) {
                System.out.println("JSONException..." + e.toString());
                // A malformed response, or a missing key, falls back to the same database load.
                getDBAppointmentList();
            }
        }
    }

    /**
     * Holds no list of its own. Every method reads the activity's mArrayListHistoryList, so
     * assigning a new list to that field changes what the next bind and count return.
     */
    public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {
        LayoutInflater inflater;
        Context context;

        public RecyclerAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the row view itself. The parent is
            // still passed so the row's layout parameters are resolved.
            return new RecyclerViewHolder(inflater.inflate(R.layout.raw_appointment_history_list, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolder holder, int position) {
            holder.mTextViewTreatmentName.setText(mArrayListHistoryList.get(position).getTreatment_title());
            holder.mTextViewPrice.setText(mArrayListHistoryList.get(position).getTreatment_price());

            // Show Date
            try {
                // The stored value must match yyyy-MM-dd HH:mm:ss. If it does not, the
                // ParseException is only printed and the date view is not set for this bind.
                Date mDate = mSimpleDateFormat.parse(mArrayListHistoryList.get(position).getAppointment_date());
                holder.mTextViewDate.setText(mSimpleDateDisplayFormat.format(mDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Appointment Status (N - New, D - Delete, C - Complete, R - Reschedule)
            String mStringStatus = mArrayListHistoryList.get(position).getAppointment_status();
            // A null or empty status leaves the status view as it is. D shows in red, while N, R
            // and C show in the green button color. Any other code sets neither text nor color.
            if (mStringStatus != null && !mStringStatus.equals("")) {
                if (mStringStatus.equals("D")) {
                    holder.mTextViewStatus.setText("Delete");
                    holder.mTextViewStatus.setTextColor(getResources().getColor(R.color.red));
                } else if (mStringStatus.equals("N")) {
                    holder.mTextViewStatus.setText("New");
                    holder.mTextViewStatus.setTextColor(getResources().getColor(R.color.AppGreenButtonBackground));
                } else if (mStringStatus.equals("R")) {
                    holder.mTextViewStatus.setText("Reschedule");
                    holder.mTextViewStatus.setTextColor(getResources().getColor(R.color.AppGreenButtonBackground));
                } else if (mStringStatus.equals("C")) {
                    holder.mTextViewStatus.setText("Completed");
                    holder.mTextViewStatus.setTextColor(getResources().getColor(R.color.AppGreenButtonBackground));
                }
            }
        }

        @Override
        public int getItemCount() {
            // Used by RecyclerView and by checkAdapterIsEmpty, so zero here is what shows the "no
            // data" label.
            return mArrayListHistoryList.size();
        }
    }

    /**
     * Looks up the four row TextViews once per inflated row, so onBindViewHolder only sets text
     * and color.
     */
    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        TextView mTextViewTreatmentName, mTextViewDate, mTextViewPrice, mTextViewStatus;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            mTextViewTreatmentName = (TextView) itemView.findViewById(R.id.appointment_history_list_treatmentname);
            mTextViewDate = (TextView) itemView.findViewById(R.id.appointment_history_list_date);
            mTextViewPrice = (TextView) itemView.findViewById(R.id.appointment_history_list_price);
            mTextViewStatus = (TextView) itemView.findViewById(R.id.appointment_history_list_status);
        }
    }

}
