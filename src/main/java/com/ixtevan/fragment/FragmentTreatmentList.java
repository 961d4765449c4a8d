/*
 * Shows the current user's active treatments in a searchable list, reading them from a local
 * SQLite table and, when online, first pulling the server's list and upserting it into that table.
 * onCreateView wires the views and then either starts GetTreatmentList or calls getDBTreatmentList
 * directly. GetTreatmentList's onPostExecute writes each server row, keyed by its server id, and
 * then calls getDBTreatmentList. getDBTreatmentList rebuilds mArrayListTreatmentLists and a fresh
 * RecyclerAdapter, which keeps that full list as its filter source while mArrayListTreatmentLists
 * is swapped for each search result. Adding, editing and searching are gated on the activity's
 * subscription flag.
 */
package com.ixtevan.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.ixtevan.MainActivity;
import com.ixtevan.R;
import com.ixtevan.db.DBHelper;
import com.ixtevan.db.DataHolder;
import com.ixtevan.interfaces.RecyclerTouchListener;
import com.ixtevan.interfaces.onClickListener;
import com.ixtevan.services.JSONParser;
import com.ixtevan.services.TreatmentList;
import com.ixtevan.utils.Constant;
import com.ixtevan.utils.URLClass;
import com.ixtevan.utils.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentTreatmentList extends Fragment {

    View createView;
    MainActivity mActivity;
    Utility mUtility;
    JSONParser mJsonParser;
    DBHelper mDbHelper;
    RecyclerView recyclerView;
    FloatingActionButton mFloatingActionButtonAdd;
    RecyclerAdapter mRecyclerAdapter;
    /**
     * Read from app preferences in onCreate; sent as the server request parameter, written into
     * every cached row, and used to pick which local rows to show.
     */
    String mStringUSerID = "";
    /**
     * The list currently on screen. getDBTreatmentList replaces it on each reload and
     * ItemFilter.publishResults replaces it on each search, so it may hold a filtered subset
     * rather than everything loaded.
     */
    ArrayList<TreatmentList> mArrayListTreatmentLists = new ArrayList<>();
    private EditText mEditTextSearch;
    private TextView mTextViewEmptyView;
    /**
     * Only local rows whose status column equals this value are read back for display.
     */
    private String mStringStatusActive = "Active";
    /**
     * Formats the current time as year-month-day hour:minute:second for the created and updated
     * columns of cached rows.
     */
    private SimpleDateFormat mTimeFormateFull;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = ((MainActivity) getActivity());
        mUtility = new Utility(mActivity);
        mJsonParser = new JSONParser();
        mDbHelper = new DBHelper(mActivity);
        mStringUSerID = mUtility.getAppPrefString(Constant.USER_ID);
        mArrayListTreatmentLists = new ArrayList<TreatmentList>();
        mTimeFormateFull = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        createView = inflater.inflate(R.layout.fragment_treatment_list, container, false);
        recyclerView = (RecyclerView) createView.findViewById(R.id.fragment_treatment_list_recycle_view);
        mFloatingActionButtonAdd = (FloatingActionButton) createView.findViewById(R.id.fragment_treatment_list_floating_button);
        mEditTextSearch = (EditText) createView.findViewById(R.id.fragment_treatment_list_edittext_search);
        mTextViewEmptyView = (TextView) createView.findViewById(R.id.fragment_treatment_list_emptyview);

        // This first adapter has no data observer; getDBTreatmentList later replaces it with one
        // that also toggles the empty view.
        mRecyclerAdapter = new RecyclerAdapter(mActivity);

        recyclerView.setAdapter(mRecyclerAdapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));

        mFloatingActionButtonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The subscription flag is a string compared case-insensitively, so "TRUE" also
                // passes; any other value opens the subscription dialog instead.
                if (mActivity.isSubscribedUser.equalsIgnoreCase("true")) {
                    Bundle mBundle = new Bundle();
                    // The flag is false here for a new entry; the row click handler below sets it
                    // true and also passes the tapped model.
                    mBundle.putBoolean("intent_isEditTreatment", false);
                    mActivity.replashFragment(new FragmentAddTreatment(), true, mBundle);
                }
                else{
                    mUtility.showSubscribtionDialog("","");
                }
            }
        });


        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(mActivity, recyclerView, new onClickListener() {
            @Override
            public void onClick(View view, int position) {
                if (mActivity.isSubscribedUser.equalsIgnoreCase("true")) {
                    Bundle mBundle = new Bundle();
                    mBundle.putBoolean("intent_isEditTreatment", true);
                    // The position indexes mArrayListTreatmentLists, which after a search is the
                    // filtered list, so the model passed is the one shown in the tapped row.
                    mBundle.putParcelable("intent_model_treatment", mArrayListTreatmentLists.get(position));
                    mActivity.replashFragment(new FragmentAddTreatment(), true, mBundle);

                }
                else{
                    mUtility.showSubscribtionDialog("","");
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        mEditTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke; without a subscription each change reopens the dialog
                // and no filtering happens.
                if (mActivity.isSubscribedUser.equalsIgnoreCase("true")) {
                    if (recyclerView.getAdapter() != null) {
                        // Android's Filter runs performFiltering on a worker thread and then
                        // publishResults on the UI thread.
                        mRecyclerAdapter.getFilter().filter(s.toString());
                    }
                }
                else{
                    mUtility.showSubscribtionDialog("","");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Tapping the right drawable clears the search text
        mEditTextSearch.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // getCompoundDrawables returns left, top, right, bottom, so index 2 is the
                // right-hand drawable.
                final int DRAWABLE_RIGHT = 2;

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The touch's screen X is compared with the view's right edge minus the
                    // drawable width; with a right edge of 1000 and a 48-wide icon, releases at X
                    // of 952 or more clear the text.
                    if (event.getRawX() >= (mEditTextSearch.getRight() - mEditTextSearch.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        mEditTextSearch.setText("");
                        // Returning true consumes the touch; returning false below lets the
                        // EditText handle it as usual.
                        return true;
                    }
                }
                return false;
            }
        });

        // Online, the server list is fetched and cached before the local table is shown; offline,
        // only the local table is shown.
        if (mUtility.haveInternet())
            new GetTreatmentList().execute();
        else
            getDBTreatmentList();

        // The sync button belongs to the activity, so its click handler is re-pointed here each
        // time this view is created.
        mActivity.mTextViewSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUtility.haveInternet())
                    mActivity.startDataBaseSync();
                else
                    mUtility.errorDialog(getResources().getString(R.string.txt_no_internet));
            }
        });

        return createView;
    }


    /**
     * Called right after a new adapter is set and, through the observer, after each
     * notifyDataSetChanged, for example when a search matches nothing.
     */
    private void checkAdapterIsEmpty() {
        if (mRecyclerAdapter.getItemCount() == 0) {
            mTextViewEmptyView.setVisibility(View.VISIBLE);
        } else {
            mTextViewEmptyView.setVisibility(View.GONE);
        }
    }

    // Escapes single quotes for use inside a quoted SQL literal
    private static String escapeSql(String value) {
        // A value such as it's becomes it''s so the quote stays inside the literal; null is
        // returned as null.
        return value == null ? null : value.replace("'", "''");
    }

    private void getDBTreatmentList() {
        // The field is replaced before the adapter is built, so the new adapter captures this
        // fresh list as its filter source.
        mArrayListTreatmentLists = new ArrayList<>();
        try {
            // Selects active rows owned by the current user together with rows whose user id is
            // '0'.
            String sql = "select * from " + mDbHelper.mTableTreatment + " where " + mDbHelper.mFieldStatus + " = '" + mStringStatusActive + "'" +
                    " AND ("+mDbHelper.mFieldUserId+" = '" + escapeSql(mStringUSerID) + "' OR "+ mDbHelper.mFieldUserId+" = '0')";

            System.out.println("Local url "+sql);
            DataHolder mDataHolder = mDbHelper.read(sql);
            System.out.println("Local Treatment List " + sql + " : " + mDataHolder.get_Listholder().size());

            if (mDataHolder != null) {
                // Each row is a map from column name to string value; eight columns are copied
                // into a TreatmentList.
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
                    mArrayListTreatmentLists.add(mTreatmentList);
                }
                // Sorts by title ignoring case, so "apple" comes before "Banana".
                Collections.sort(mArrayListTreatmentLists, new Comparator<TreatmentList>() {
                    @Override
                    public int compare(TreatmentList s1, TreatmentList s2) {
                        return s1.getTreatment_title().compareToIgnoreCase(s2.getTreatment_title());
                    }
                });
            }
            mRecyclerAdapter = new RecyclerAdapter(mActivity);
            // notifyDataSetChanged triggers onChanged, which keeps the empty view in step with
            // each search result.
            mRecyclerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    checkAdapterIsEmpty();
                }
            });

            recyclerView.setAdapter(mRecyclerAdapter);
            checkAdapterIsEmpty();
            LinearLayoutManager llm = new LinearLayoutManager(mActivity);
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(llm);
            recyclerView.setAdapter(mRecyclerAdapter);
        } catch (Exception e) {

        }
    }

    /**
     * Returns the local id of the first row whose server id matches, or "-1" when there is no
     * match or the read returns null; onPostExecute uses this to choose between insert and update.
     */
    public String CheckTreatmentExistInDB(String server_treatment_id) {
        DataHolder mDataHolder = new DataHolder();
        String id = "-1";
        String sql = "select * from " + mDbHelper.mTableTreatment +
                " where " + mDbHelper.mFieldServerTreatmentId + "= '" + escapeSql(server_treatment_id) + "'";
        mDataHolder = mDbHelper.read(sql);
        if (mDataHolder != null) {
            System.out.println("Jordan... FragmentDrugList : " + sql + " : " + mDataHolder.get_Listholder().size());
            if (mDataHolder != null && mDataHolder.get_Listholder().size() != 0) {
                id = mDataHolder.get_Listholder().get(0).get(mDbHelper.mFieldId);
            }
        }
        return id;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The activity's sync button is shown again each time this fragment resumes.
        mActivity.mTextViewSync.setVisibility(View.VISIBLE);
    }

    public class GetTreatmentList extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Paired with HideProgress in onPostExecute and in onDestroyView.
            mUtility.ShowProgress();
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs off the UI thread and returns the raw response text, which onPostExecute parses
            // on the UI thread.
            return mJsonParser.DrugList(URLClass.Treatment_List, mStringUSerID);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The progress dialog is hidden here only while the fragment is still attached;
            // onDestroyView hides it otherwise.
            if (FragmentTreatmentList.this.isAdded())
                mUtility.HideProgress();
            try {
                JSONObject mJsonObject = new JSONObject(s);
                System.out.println("result..." + s);
                // The server signals success with "1", compared ignoring case; any other value
                // shows the server's message and caches nothing.
                if (mJsonObject.getString("success").equalsIgnoreCase("1")) {
                    JSONArray mJsonArrayTreatmentList = mJsonObject.getJSONArray("treatment_list");
                    if (mJsonArrayTreatmentList.length() > 0) {
                        for (int i = 0; i < mJsonArrayTreatmentList.length(); i++) {
                            JSONObject mJsonObjectTreatment = mJsonArrayTreatmentList.getJSONObject(i);
                            Date currentLocalTime = Calendar.getInstance().getTime();

                            ContentValues mContentValues = new ContentValues();
                            // Every cached row gets the current user's id, a default flag of "N"
                            // and a sync flag of "1", whatever the server row held for these.
                            mContentValues.put(mDbHelper.mFieldUserId, mStringUSerID);
                            mContentValues.put(mDbHelper.mFieldTreatmentTitle, mJsonObjectTreatment.getString("treatment_title"));
                            mContentValues.put(mDbHelper.mFieldTreatmentDesc, mJsonObjectTreatment.getString("treatment_desc"));
                            mContentValues.put(mDbHelper.mFieldTreatmentPrice, mJsonObjectTreatment.getString("treatment_price"));
                            mContentValues.put(mDbHelper.mFieldTreatmentTime, mJsonObjectTreatment.getString("treatment_time"));
                            mContentValues.put(mDbHelper.mFieldTratmentDefault, "N");
                            mContentValues.put(mDbHelper.mFieldStatus, mJsonObjectTreatment.getString("status"));
                            // Created and updated times both get the same current time, on insert
                            // and on update alike.
                            mContentValues.put(mDbHelper.mFieldCreatedAt, mTimeFormateFull.format(currentLocalTime));
                            mContentValues.put(mDbHelper.mFieldUpdatedAt, mTimeFormateFull.format(currentLocalTime));
                            mContentValues.put(mDbHelper.mFieldServerTreatmentId, mJsonObjectTreatment.getString("id"));
                            mContentValues.put(mDbHelper.mFieldIsSync, "1");

                            // The server id is the upsert key, so fetching again updates existing
                            // rows instead of adding duplicates.
                            String existingId = CheckTreatmentExistInDB(mJsonObjectTreatment.getString("id"));
                            if (existingId.equalsIgnoreCase("-1")) {
                                if (mDbHelper.insertRecord(mDbHelper.mTableTreatment, mContentValues) != -1) {
                                    System.out.println("Succeess");
                                } else
                                    System.out.println("Jordan... Failed Adding In Local DB");
                            } else {

                                String[] mArray = {existingId};
                                // The update matches the local primary key found by
                                // CheckTreatmentExistInDB.
                                mDbHelper.updateRecord(mDbHelper.mTableTreatment, mContentValues, mDbHelper.mFieldId + "=?", mArray);
                            }

                        }
                    }
                } else
                    mUtility.errorDialog(mJsonObject.getString("message"));

            } catch (JSONException e) {
                // JSON errors are only logged; the local list is still loaded below.
                System.out.println("JSONException..." + e.toString());
            }
            // Runs after every response, whether success, server error or JSON error, so the
            // screen always ends up showing the local table.
            getDBTreatmentList();
        }
    }

    @Override
    public void onDestroyView() {
        // Hides the progress dialog when the view is destroyed before GetTreatmentList finishes.
        mUtility.HideProgress();
        super.onDestroyView();
    }

    /**
     * Holds the four text views of one treatment row so binding does not look them up again.
     */
    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        TextView mTextViewTitle;
        TextView mTextViewDesc;
        TextView mTextViewPrice;
        TextView mTextViewTime;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            mTextViewTitle = (TextView) itemView.findViewById(R.id.treatment_item_list_title);
            mTextViewDesc = (TextView) itemView.findViewById(R.id.treatment_item_list_desc);
            mTextViewPrice = (TextView) itemView.findViewById(R.id.treatment_item_list_price);
            mTextViewTime = (TextView) itemView.findViewById(R.id.treatment_item_list_time);

        }
    }

    public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerViewHolder> implements Filterable {
        Context context;
        LayoutInflater inflater;
        private ItemFilter mFilter = new ItemFilter();
        /**
         * The full list captured at construction and used as the source of every search;
         * publishing results does not change it.
         */
        private ArrayList<TreatmentList> mArrayListModelFilter;


        public RecyclerAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            // Holds the same list object the field points to now; later reassignments of the field
            // by the filter do not affect it.
            mArrayListModelFilter = mArrayListTreatmentLists;
        }

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerViewHolder(inflater.inflate(R.layout.treatment_item_list, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolder holder, int position) {
            // Binds from the fragment's current list, which after a search is the filtered one,
            // matching getItemCount.
            holder.mTextViewTitle.setText(mArrayListTreatmentLists.get(position).getTreatment_title());
            holder.mTextViewDesc.setText(mArrayListTreatmentLists.get(position).getTreatment_desc());
            // Price gets a " Rs" suffix and time an " hrs" suffix; a null value would show as the
            // text null.
            holder.mTextViewPrice.setText(mArrayListTreatmentLists.get(position).getTreatment_price() + " Rs");
            holder.mTextViewTime.setText(mArrayListTreatmentLists.get(position).getTreatment_time() + " hrs");
        }

        @Override
        public int getItemCount() {
            // The count follows the displayed list, so it shrinks and grows with each search.
            return mArrayListTreatmentLists.size();
        }

        @Override
        public Filter getFilter() {
            return mFilter;
        }

        public class ItemFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Both query and title are lower-cased with the English locale for a
                // case-insensitive substring match; an empty query matches every title and so
                // restores the full list.
                String filterString = constraint.toString().toLowerCase(Locale.ENGLISH);
                FilterResults results = new FilterResults();
                // Always searches the full list rather than the current result, so narrowing then
                // widening a query, such as "ab" then "a", brings back rows that "ab" had hidden.
                final ArrayList<TreatmentList> list = mArrayListModelFilter;
                int count = list.size();
                final ArrayList<TreatmentList> nlist = new ArrayList<TreatmentList>(count);
                TreatmentList model;
                for (int i = 0; i < count; i++) {
                    model = list.get(i);
                    String filterableStringTitle = model.getTreatment_title();
                    if (filterableStringTitle.toLowerCase(Locale.ENGLISH).contains(filterString)) {
                        nlist.add(model);
                    }
                }
                results.values = nlist;
                results.count = nlist.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Swaps the fragment's displayed list for the matches; positions used by clicks
                // and binding now refer to this list.
                mArrayListTreatmentLists = (ArrayList<TreatmentList>) results.values;
                // Also fires the observer registered in getDBTreatmentList, which shows or hides
                // the empty view.
                notifyDataSetChanged();

            }
        }


    }

}
