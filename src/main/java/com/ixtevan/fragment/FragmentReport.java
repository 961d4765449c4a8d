/*
 * Shows a paged list of daily appointment reports for the stored user, fetched from a JSON
 * endpoint and shown in a RecyclerView with per-day counts and income. onCreateView loads the
 * first page. The swipe layout drives two actions: a pull-down reload of page 1 and a pull-up load
 * of the next page, each run by the ReportList task. The task and the adapter share
 * mArrayListReportLists. isLoadMore and pageNumber decide whether a response replaces the list and
 * builds a new adapter, or appends to it and notifies the current one. Tapping a row's total,
 * completed or cancelled section opens FragmentAllReport with display flags and that row's date.
 */
package com.ixtevan.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtevan.MainActivity;
import com.ixtevan.R;
import com.ixtevan.interfaces.RecyclerTouchListener;
import com.ixtevan.interfaces.onClickListener;
import com.ixtevan.services.JSONParser;
import com.ixtevan.services.ModelReport;
import com.ixtevan.swipylayout.SwipyRefreshLayout;
import com.ixtevan.swipylayout.SwipyRefreshLayoutDirection;
import com.ixtevan.utils.Constant;
import com.ixtevan.utils.URLClass;
import com.ixtevan.utils.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentReport extends Fragment {
    View createView;
    MainActivity mActivity;
    Utility mUtility;
    JSONParser mJsonParser;
    /**
     * User id read from app preferences in onCreate and sent with every report request.
     */
    String mStringUSerID = "";
    /**
     * Backing list for the adapter. A fresh load replaces it with a new list object, while a
     * load-more appends to the existing one, so the adapter built over the current list sees
     * appended items.
     */
    ArrayList<ModelReport> mArrayListReportLists = new ArrayList<ModelReport>();
    RecyclerView recyclerView;
    RecyclerAdapter mRecyclerAdapter;
    private TextView mTextViewEmptyView;
    /**
     * True while a pull-up page request is running. It suppresses the progress dialog and makes
     * onPostExecute append rather than replace. It is reset to false for fresh loads and in
     * onResume.
     */
    private boolean isLoadMore = false;
    /**
     * 1-based page sent by the next ReportList. It is reset to 1 on fresh loads and incremented
     * before each load-more request.
     */
    int pageNumber = 1;
    private SwipyRefreshLayout mSwipyRefreshLayout;
    private EditText mEditTextSearch;
    private RelativeLayout mRelativeLayoutSearch, mRelativeLayoutHeader;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host activity to be MainActivity, since the fragment later uses
        // its mTextViewSync and startDataBaseSync.
        mActivity = (MainActivity) getActivity();
        mUtility = new Utility(mActivity);
        mJsonParser = new JSONParser();
        mStringUSerID = mUtility.getAppPrefString(Constant.USER_ID);
        mArrayListReportLists = new ArrayList<ModelReport>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        createView = inflater.inflate(R.layout.fragment_report, container, false);
        recyclerView = (RecyclerView) createView.findViewById(R.id.fragment_report_list_recycle_view);
        mEditTextSearch = (EditText) createView.findViewById(R.id.fragment_report_list_edittext_search);
        mTextViewEmptyView = (TextView) createView.findViewById(R.id.fragment_report_list_emptyview);
        mRelativeLayoutHeader = (RelativeLayout) createView.findViewById(R.id.fragment_report_header_relativelayout);
        mRelativeLayoutSearch = (RelativeLayout) createView.findViewById(R.id.fragment_report_list_relative_search);
        mRelativeLayoutHeader.setVisibility(View.GONE);
        mRelativeLayoutSearch.setVisibility(View.GONE);
        mSwipyRefreshLayout = (SwipyRefreshLayout) createView.findViewById(R.id.fragment_report_list_swipyrefreshlayout);
        mSwipyRefreshLayout.setColorSchemeResources(R.color.appcolor, R.color.black, R.color.AppTitleBackground, R.color.red);
        mSwipyRefreshLayout.setEnabled(true);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));

        // The first page is fetched only when online. Otherwise the empty view explains why, and
        // no adapter is set until a later refresh returns.
        if (mUtility.haveInternet()) {
            isLoadMore = false;
            pageNumber = 1;
            mTextViewEmptyView.setVisibility(View.GONE);
            new ReportList().execute();
        } else {
            mTextViewEmptyView.setText("Please turn on mobile data for daily reports.");
            mTextViewEmptyView.setVisibility(View.VISIBLE);
        }
        mEditTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mSwipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                Log.d(MainActivity.class.getSimpleName(), "Refresh triggered at "
                        + (direction == SwipyRefreshLayoutDirection.TOP ? "top" : "bottom"));
                // BOTTOM is pull-up paging; any other direction reloads from page 1.
                if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                    if (mUtility.haveInternet()) {
                        isLoadMore = true;
                        if (mArrayListReportLists != null) {
                            // Paging continues only while the accumulated list holds at least 10
                            // items, counting all loaded pages, not just the last one. Example: 7
                            // rows after page 1 stops the spinner with no request; 10 rows bumps
                            // pageNumber to 2 and fetches.
                            if (mArrayListReportLists.size() >= 10) {
                                pageNumber = pageNumber + 1;
                                new ReportList().execute();
                            } else {
                                isLoadMore = false;
                                // The spinner must be stopped here because no task will run to
                                // stop it.
                                mSwipyRefreshLayout.setRefreshing(false);
                            }
                        } else {
                            isLoadMore = false;
                            mSwipyRefreshLayout.setRefreshing(false);
                        }
                    } else {
                        mSwipyRefreshLayout.setRefreshing(false);
                    }

                } else {
                    if (mUtility.haveInternet()) {
                        isLoadMore = false;
                        // Pull-down restarts at page 1 with isLoadMore false, so the response
                        // replaces the list and the progress dialog is shown.
                        pageNumber = 1;
                        new ReportList().execute();
                    } else
                        mSwipyRefreshLayout.setRefreshing(false);
                }
            }
        });
        recyclerView.addOnItemTouchListener(
                new RecyclerTouchListener(mActivity, recyclerView, new onClickListener() {
                    @Override
                    public void onClick(View view, final int position) {

                    }

                    @Override
                    public void onLongClick(View view, int position) {

                    }
                })
        );
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // Sets the click handler on the activity's shared sync view, replacing any handler set
        // before. The database sync starts only when online; otherwise an error dialog is shown.
        mActivity.mTextViewSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUtility.haveInternet()) {
                    mActivity.startDataBaseSync();
                } else {
                    mUtility.errorDialog(getResources().getString(R.string.txt_no_internet));
                }
            }
        });
        return createView;
    }

    /**
     * Shows "No Report Found" when the adapter has no rows. It is called right after an adapter is
     * set, and from the adapter observer on each notifyDataSetChanged. mRecyclerAdapter must be
     * non-null when this runs.
     */
    private void checkAdapterIsEmpty() {
        if (mRecyclerAdapter.getItemCount() == 0) {
            mTextViewEmptyView.setText("No Report Found");
            mTextViewEmptyView.setVisibility(View.VISIBLE);
        } else {
            mTextViewEmptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears a paging flag that may have been left set, and shows the activity's sync view
        // while this fragment is displayed.
        isLoadMore = false;
        mActivity.mTextViewSync.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        // Dismisses a progress dialog that a running ReportList may still be showing before the
        // views are torn down.
        mUtility.HideProgress();
        super.onDestroyView();
    }

    /**
     * Holds the views of one report row. The reschedule field is filled with the pending count.
     */
    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        TextView mTextViewDate, mTextViewTotalAppo, mTextViewCompleteAppo, mTextViewRescheduleAppo, mTextViewCancelAppo, mTextViewTotalAmount;
        LinearLayout mLinearLayoutTotal, mLinearLayoutComplete, mLinearLayoutCancel;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            mTextViewDate = (TextView) itemView.findViewById(R.id.report_item_list_title);
            mTextViewTotalAppo = (TextView) itemView.findViewById(R.id.report_item_textview_total_appointment);
            mTextViewCompleteAppo = (TextView) itemView.findViewById(R.id.report_item_textview_completed);
            mTextViewRescheduleAppo = (TextView) itemView.findViewById(R.id.report_item_textview_reschedule);
            mTextViewCancelAppo = (TextView) itemView.findViewById(R.id.report_item_textview_cancel);
            mTextViewTotalAmount = (TextView) itemView.findViewById(R.id.report_item_textview_total_income);
            mLinearLayoutTotal = (LinearLayout) itemView.findViewById(R.id.report_item_textview_linearlayout_appointment);
            mLinearLayoutComplete = (LinearLayout) itemView.findViewById(R.id.report_item_textview_linearlayout_completed);
            mLinearLayoutCancel = (LinearLayout) itemView.findViewById(R.id.report_item_textview_linearlayout_cancel);
        }
    }

    public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {
        LayoutInflater inflater;
        Context context;
        /**
         * Refers to the same list object as mArrayListReportLists had at construction. Items
         * appended later show up, but a list replaced later does not, which is why each fresh load
         * builds a new adapter.
         */
        private ArrayList<ModelReport> mArrayListModelFilter;

        public RecyclerAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.mArrayListModelFilter = mArrayListReportLists;
        }

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerViewHolder(inflater.inflate(R.layout.raw_report_listitem, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolder holder, final int position) {
            // Binding reads mArrayListReportLists directly while the count comes from
            // mArrayListModelFilter; for the adapter currently set, both are the same object.
            holder.mTextViewDate.setText("Status [" + mArrayListReportLists.get(position).getAppointment_date() + "]");
            holder.mTextViewCompleteAppo.setText(mArrayListReportLists.get(position).getComplete());
            holder.mTextViewRescheduleAppo.setText(mArrayListReportLists.get(position).getPending());
            holder.mTextViewCancelAppo.setText(mArrayListReportLists.get(position).getCancel());
            holder.mTextViewTotalAmount.setText("Rs " + mArrayListReportLists.get(position).getAmount());
            // The total is the sum of the three count strings, each parsed as a decimal integer.
            // Example: complete "3", pending "2" and cancel "1" give 6.
            int total = Integer.parseInt(mArrayListReportLists.get(position).getComplete()) + Integer.parseInt(mArrayListReportLists.get(position).getPending()) + Integer.parseInt(mArrayListReportLists.get(position).getCancel());
            holder.mTextViewTotalAppo.setText("" + total);
            // The total section opens FragmentAllReport with the all, complete and cancel flags on
            // and price off, limited to this row's date. The position is captured when the row is
            // bound.
            holder.mLinearLayoutTotal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent(mActivity, FragmentAllReport.class);
                    mIntent.putExtra("intent_isdisplayAll", true);
                    mIntent.putExtra("intent_isdisplayComplete", true);
                    mIntent.putExtra("intent_isdisplayCancel",true);
                    mIntent.putExtra("intent_isdisplayAppoinmentPrice", false);
                    mIntent.putExtra("intent_date", mArrayListReportLists.get(position).getAppointment_date());
                    startActivity(mIntent);
                }
            });
            // The completed section turns on only the complete flag, plus the appointment price.
            holder.mLinearLayoutComplete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent(mActivity, FragmentAllReport.class);
                    mIntent.putExtra("intent_isdisplayAll", false);
                    mIntent.putExtra("intent_isdisplayComplete", true);
                    mIntent.putExtra("intent_isdisplayCancel",false);
                    mIntent.putExtra("intent_isdisplayAppoinmentPrice", true);
                    mIntent.putExtra("intent_date", mArrayListReportLists.get(position).getAppointment_date());
                    startActivity(mIntent);
                }
            });
            // The cancelled section turns on only the cancel flag, without price.
            holder.mLinearLayoutCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent(mActivity, FragmentAllReport.class);
                    mIntent.putExtra("intent_isdisplayAll", false);
                    mIntent.putExtra("intent_isdisplayComplete", false);
                    mIntent.putExtra("intent_isdisplayCancel",true);
                    mIntent.putExtra("intent_isdisplayAppoinmentPrice", false);
                    mIntent.putExtra("intent_date", mArrayListReportLists.get(position).getAppointment_date());
                    startActivity(mIntent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mArrayListModelFilter.size();
        }
    }

    /**
     * Fetches one page of reports and applies it to the shared list. It is started on the main
     * thread and uses isLoadMore and pageNumber as they were set just before execute().
     */
    public class ReportList extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog is shown only for fresh loads; pull-up paging relies on the
            // swipe spinner instead.
            if (!isLoadMore) {
                mUtility.ShowProgress();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs off the main thread and sends the stored user id with the current page number
            // as a string.
            return mJsonParser.ReportList(URLClass.Report_List, mStringUSerID, pageNumber + "");
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            System.out.println("result...." + result);
            // The spinner is stopped before parsing, so it is cleared whatever the response
            // contains.
            mSwipyRefreshLayout.setRefreshing(false);
            // HideProgress runs only while the fragment is still attached to its activity.
            if (isAdded()) {
                mUtility.HideProgress();
            }
            try {
                JSONObject mJsonObject = new JSONObject(result);
                // Only a "success" value of "1", ignoring case, is treated as data; any other
                // value takes the else branch.
                if (mJsonObject.getString("success").equalsIgnoreCase("1")) {
                    JSONArray mJsonArrayReportList = mJsonObject.getJSONArray("reportlist");
                    // A fresh load swaps in a new list, dropping pages loaded earlier.
                    if (!isLoadMore) {
                        mArrayListReportLists = new ArrayList<>();
                    }
                    // Each element must carry all six string keys. A missing key throws
                    // JSONException, which ends the loop and leaves the rows added so far in the
                    // list.
                    for (int i = 0; i < mJsonArrayReportList.length(); i++) {
                        JSONObject mJsonObjectReport = mJsonArrayReportList.getJSONObject(i);
                        ModelReport mModelReport = new ModelReport();
                        mModelReport.setAppointment_date(mJsonObjectReport.getString("appointment_date"));
                        mModelReport.setUserid(mJsonObjectReport.getString("userid"));
                        mModelReport.setComplete(mJsonObjectReport.getString("complete"));
                        mModelReport.setPending(mJsonObjectReport.getString("pending"));
                        mModelReport.setCancel(mJsonObjectReport.getString("cancel"));
                        mModelReport.setAmount(mJsonObjectReport.getString("amount"));
                        mArrayListReportLists.add(mModelReport);
                    }
                    // A new adapter is needed because the list object changed. Its observer keeps
                    // the empty view in step with later notifyDataSetChanged calls, while during
                    // paging only the existing adapter is notified.
                    if (!isLoadMore) {
                        mRecyclerAdapter = new RecyclerAdapter(mActivity);
                        mRecyclerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                            @Override
                            public void onChanged() {
                                super.onChanged();
                                checkAdapterIsEmpty();
                            }
                        });
                        recyclerView.setAdapter(mRecyclerAdapter);
                        checkAdapterIsEmpty();
                    } else
                        mRecyclerAdapter.notifyDataSetChanged();
                } else {
                    // A non-success fresh load builds a new adapter over the list as it stands,
                    // which was not cleared, so earlier rows stay visible and an empty list shows
                    // "No Report Found". A non-success during paging leaves the list and adapter
                    // untouched.
                    if (!isLoadMore) {
                        mRecyclerAdapter = new RecyclerAdapter(mActivity);
                        mRecyclerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                            @Override
                            public void onChanged() {
                                super.onChanged();
                                checkAdapterIsEmpty();
                            }
                        });
                        recyclerView.setAdapter(mRecyclerAdapter);
                        checkAdapterIsEmpty();
                        // This notify also fires the observer, so the empty check runs a second
                        // time.
                        mRecyclerAdapter.notifyDataSetChanged();
                    }
                }
            } catch (JSONException e) {
            }
        }
    }
}
