/*
 * Lists one day's appointments for a report block, chosen by the intent's flags and date. onCreate
 * sets the title from the flags and, given a connection, starts GetAllReportList. That task asks
 * the server for the user's appointments on that day with the chosen status, flattens the per-day
 * arrays of the reply into mArrayListReportList and refreshes RecyclerAdapter. Each row shows the
 * name, mobile number, time, an optional price and a coloured status label. Without a connection
 * no request is made, and the empty view carries a message instead.
 */
package com.ixtevan.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtevan.R;
import com.ixtevan.services.JSONParser;
import com.ixtevan.services.ModelAppointment;
import com.ixtevan.utils.Constant;
import com.ixtevan.utils.URLClass;
import com.ixtevan.utils.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The appointments of one report day, opened from a block of a FragmentReport row. The block's
 * flags choose the statuses asked for: complete (C) or cancel (D); "all" asks for no status, so
 * every one comes, rescheduled (R) too, as the row's total counts them. The complete block also
 * shows each appointment's price. The list comes from the server only, like the report itself.
 */
public class FragmentAllReport extends Activity {
    Activity mActivity;
    private Utility mUtility;
    private JSONParser mJsonParser;
    private String mStringUSerID = "", mStringDate = "";
    /**
     * All four flags default to false when the intent lacks them. isDisplayAll outranks the
     * complete and cancel flags, both in the title and in the request.
     */
    private boolean isDisplayAll, isDisplayComplete, isDisplayCancel, isDisplayAppoinmentPrice;

    private RecyclerView mRecyclerViewReport;
    private TextView mTextViewNoDataFound, mTextViewTitle, mTextViewBack;
    private ArrayList<ModelAppointment> mArrayListReportList = new ArrayList<ModelAppointment>();
    private RecyclerAdapter mRecyclerAdapter;
    private SimpleDateFormat mSimpleDateFormat, mSimpleTimeFormat;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.activity_all_report);

        mUtility = new Utility(mActivity);
        mJsonParser = new JSONParser();
        mStringUSerID = mUtility.getAppPrefString(Constant.USER_ID);
        isDisplayAll = getIntent().getBooleanExtra("intent_isdisplayAll", false);
        isDisplayComplete = getIntent().getBooleanExtra("intent_isdisplayComplete", false);
        isDisplayCancel = getIntent().getBooleanExtra("intent_isdisplayCancel", false);
        isDisplayAppoinmentPrice = getIntent().getBooleanExtra("intent_isdisplayAppoinmentPrice", false);
        mStringDate = getIntent().getStringExtra("intent_date");

        // Appointment dates come as "yyyy-MM-dd HH:mm:ss"; rows show the time as "02:30 PM".
        mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        mSimpleTimeFormat = new SimpleDateFormat("hh:mm a");

        mTextViewTitle = (TextView) findViewById(R.id.activity_all_report_textview_title);
        mTextViewBack = (TextView) findViewById(R.id.activity_all_report_textview_back);
        mTextViewNoDataFound = (TextView) findViewById(R.id.activity_all_report_emptyview);
        mRecyclerViewReport = (RecyclerView) findViewById(R.id.activity_all_report_recycle_view);

        // The flags are checked in order, so with no flag set the title falls through to
        // "Cancelled". The complete block with date D gives "Completed [D]".
        String mStringTitle = isDisplayAll ? "Appointments" : isDisplayComplete ? "Completed" : "Cancelled";
        mTextViewTitle.setText(mStringTitle + " [" + mStringDate + "]");

        mRecyclerAdapter = new RecyclerAdapter(mActivity);
        mRecyclerViewReport.setLayoutManager(new LinearLayoutManager(mActivity));
        mRecyclerViewReport.setAdapter(mRecyclerAdapter);

        // The report exists only on the server, so offline the empty view gets its own text
        // instead of an error dialog.
        if (mUtility.haveInternet()) {
            new GetAllReportList().execute();
        } else {
            mTextViewNoDataFound.setText("Please turn on mobile data for daily reports.");
            mTextViewNoDataFound.setVisibility(View.VISIBLE);
        }
        mTextViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Hides a progress dialog left showing if the task is still running when the screen
        // closes.
        mUtility.HideProgress();
        super.onDestroy();
    }

    // Get the day's appointments
    public class GetAllReportList extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mUtility.ShowProgress();
        }

        @Override
        protected String doInBackground(String... params) {
            // When isDisplayAll is set, the complete and cancel arguments are forced to false and
            // only the "1" argument shapes the request. Otherwise "0" is sent together with
            // whichever of the two flags the block set.
            return mJsonParser.GetAllReportList(URLClass.APPOINTMENT_LIST, mStringUSerID, isDisplayAll ? "1" : "0",
                    !isDisplayAll && isDisplayComplete, !isDisplayAll && isDisplayCancel, false, mStringDate);
        }

        /**
         * The reply has the list_appointment form: "date" holds one array of appointments per day.
         * A failed or unreadable reply shows the empty list.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            mUtility.HideProgress();
            // Each reply gets a fresh list. The adapter reads this field, so rows change only at
            // notifyDataSetChanged below.
            mArrayListReportList = new ArrayList<ModelAppointment>();
            try {
                JSONObject mJsonObject = new JSONObject(result);
                // A reply without success "1" leaves the list empty. Malformed JSON or a missing
                // key ends in the catch with the same result.
                if (mJsonObject.getString("success").equalsIgnoreCase("1")) {
                    JSONArray mJsonArrayDate = mJsonObject.getJSONArray("date");
                    for (int i = 0; i < mJsonArrayDate.length(); i++) {
                        // Each element of "date" is itself an array. The appointments of all days
                        // are joined into one flat list in the reply's order.
                        JSONArray subJSONArray = mJsonArrayDate.getJSONArray(i);
                        for (int j = 0; j < subJSONArray.length(); j++) {
                            JSONObject mJsonObjectAppointment = subJSONArray.getJSONObject(j);
                            ModelAppointment mModelAppointment = new ModelAppointment();
                            // optString gives "" for a missing key, so no getter here returns
                            // null. The key appointent_id is read as spelled.
                            mModelAppointment.setAppointent_id(mJsonObjectAppointment.optString("appointent_id"));
                            mModelAppointment.setAppointment_date(mJsonObjectAppointment.optString("appointment_date"));
                            mModelAppointment.setAppointment_status(mJsonObjectAppointment.optString("appointment_status"));
                            mModelAppointment.setPatient_first_name(mJsonObjectAppointment.optString("patient_first_name"));
                            mModelAppointment.setPatient_last_name(mJsonObjectAppointment.optString("patient_last_name"));
                            mModelAppointment.setPatient_mob_no(mJsonObjectAppointment.optString("patient_mob_no"));
                            mModelAppointment.setTreatment_price(mJsonObjectAppointment.optString("treatment_price"));
                            mArrayListReportList.add(mModelAppointment);
                        }
                    }
                }
            } catch (JSONException e) {
                System.out.println("JSONException..." + e.toString());
            }
            // This runs after the catch, so a failed parse also shows the empty view.
            mRecyclerAdapter.notifyDataSetChanged();
            mTextViewNoDataFound.setVisibility(mArrayListReportList.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {
        LayoutInflater inflater;

        public RecyclerAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerViewHolder(inflater.inflate(R.layout.raw_all_report_listitem, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolder holder, int position) {
            ModelAppointment mModelAppointment = mArrayListReportList.get(position);
            holder.mTextViewName.setText(mModelAppointment.getPatient_first_name() + " " + mModelAppointment.getPatient_last_name());
            holder.mTextViewMobileNo.setText(mModelAppointment.getPatient_mob_no());
            try {
                // The replace calls turn a lowercase am or pm marker from the formatter into
                // capitals.
                holder.mTextViewTime.setText(mSimpleTimeFormat.format(mSimpleDateFormat.parse(mModelAppointment.getAppointment_date()))
                        .replace("am", "AM").replace("pm", "PM"));
            } catch (ParseException e) {
                // A date that does not parse, including the "" of a missing key, is shown as it
                // came.
                holder.mTextViewTime.setText(mModelAppointment.getAppointment_date());
            }
            // Only the complete block sets this flag. Otherwise the price view is hidden, so a
            // recycled row keeps no old price.
            if (isDisplayAppoinmentPrice) {
                holder.mTextViewPrice.setText("Rs " + mModelAppointment.getTreatment_price());
                holder.mTextViewPrice.setVisibility(View.VISIBLE);
            } else {
                holder.mTextViewPrice.setVisibility(View.GONE);
            }
            // Appointment Status (N - New, D - Cancelled, C - Completed, R - Reschedule)
            String mStringStatus = mModelAppointment.getAppointment_status();
            // Any status other than D, C or R, "" included, reads as New. Every status but
            // cancelled is shown in green.
            if (mStringStatus.equals("D")) {
                holder.mTextViewStatus.setText("Cancelled");
                holder.mTextViewStatus.setTextColor(Color.parseColor("#D32F2F"));
            } else {
                holder.mTextViewStatus.setText(mStringStatus.equals("C") ? "Completed"
                        : mStringStatus.equals("R") ? "Reschedule" : "New");
                holder.mTextViewStatus.setTextColor(Color.parseColor("#388E3C"));
            }
        }

        @Override
        public int getItemCount() {
            return mArrayListReportList.size();
        }
    }

    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        TextView mTextViewName, mTextViewMobileNo, mTextViewTime, mTextViewPrice, mTextViewStatus;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            mTextViewName = (TextView) itemView.findViewById(R.id.raw_all_report_textview_name);
            mTextViewMobileNo = (TextView) itemView.findViewById(R.id.raw_all_report_textview_mobileno);
            mTextViewTime = (TextView) itemView.findViewById(R.id.raw_all_report_textview_time);
            mTextViewPrice = (TextView) itemView.findViewById(R.id.raw_all_report_textview_price);
            mTextViewStatus = (TextView) itemView.findViewById(R.id.raw_all_report_textview_status);
        }
    }
}
