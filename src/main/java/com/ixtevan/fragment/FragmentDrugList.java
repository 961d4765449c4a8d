/*
 * Shows the signed-in user's active drugs in a searchable list and keeps a local table in step
 * with the server. On view creation it either fetches the list from the web service, upserts each
 * drug into the local drug table by server id and then reloads from that table, or, with no
 * connection, reads the table directly. Both paths end in getDBDrugList, which fills
 * mArrayListDrugLists and swaps in a fresh adapter. That list is shared by the adapter, its filter
 * and the item click handler. Adding, searching and editing are allowed only for subscribed users.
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
import com.ixtevan.services.DrugList;
import com.ixtevan.services.JSONParser;
import com.ixtevan.utils.Constant;
import com.ixtevan.utils.URLClass;
import com.ixtevan.utils.Utility;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentDrugList extends Fragment {

    MainActivity mActivity;
    RecyclerView recyclerView;
    FloatingActionButton mFloatingActionButtonAdd;
    /**
     * The list currently on screen: the full set after a load, or the filtered subset after a
     * search, since the filter replaces this field.
     */
    ArrayList<DrugList> mArrayListDrugLists;
    View createView;
    Utility mUtility;
    JSONParser mJsonParser;
    /**
     * Read once in onCreate from app preferences and used both as the web service argument and in
     * the local query.
     */
    String mStringUSerID = "";
    private EditText mEditTextSearch;
    RecyclerAdapter mRecyclerAdapter;
    private TextView mTextViewEmptyView;

    DBHelper mDbHelper;
    /**
     * Only rows whose status column equals this text are loaded from the local table.
     */
    private String mStringStatusActive = "Active";

    /**
     * Builds the helpers before onCreateView, which uses all of them. The list starts empty so an
     * adapter can be attached before any data arrives.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (MainActivity) getActivity();
        mUtility = new Utility(mActivity);
        mJsonParser = new JSONParser();
        mDbHelper = new DBHelper(mActivity);
        mStringUSerID = mUtility.getAppPrefString(Constant.USER_ID);
        mArrayListDrugLists = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        createView = inflater.inflate(R.layout.fragment_drug_list, container, false);
        recyclerView = (RecyclerView) createView.findViewById(R.id
                .fragment_drug_list_recycle_view);
        mFloatingActionButtonAdd = (FloatingActionButton) createView
                .findViewById(R.id.fragment_drug_list_floating_button);
        mEditTextSearch = (EditText) createView.findViewById(R.id.fragment_drug_list_edittext_search);
        mTextViewEmptyView = (TextView) createView.findViewById(R.id.fragment_drug_list_emptyview);
        // This first adapter wraps the still-empty list; getDBDrugList later replaces it with one
        // built over the loaded data.
        mRecyclerAdapter = new RecyclerAdapter(mActivity);

        LinearLayoutManager llm = new LinearLayoutManager(mActivity);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(mRecyclerAdapter);

        mFloatingActionButtonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The subscription flag is compared as text, case-insensitively, so "TRUE" also
                // passes; any other value only opens the subscription dialog.
                if (mActivity.isSubscribedUser.equalsIgnoreCase("true")) {

                    Bundle mBundle = new Bundle();
                    // False tells the add/edit screen to start blank; the item click path passes
                    // true together with the chosen drug.
                    mBundle.putBoolean("intent_isEdit", false);

                    mActivity.replashFragment(new FragmentAddDrugs(), true, mBundle);
                } else {
                    mUtility.showSubscribtionDialog("", "");
                }
            }
        });

        mEditTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Each keystroke re-runs the adapter filter over the text typed so far, gated by
                // the same subscription check as adding.
                if (mActivity.isSubscribedUser.equalsIgnoreCase("true")) {
                    if (recyclerView.getAdapter() != null) {
                        mRecyclerAdapter.getFilter().filter(s.toString());
                    }
                } else {
                    mUtility.showSubscribtionDialog("", "");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Tapping the right-hand drawable clears the search text
        mEditTextSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Index 2 of getCompoundDrawables is the right-hand drawable, so a release
                    // within its width from the right edge counts as a tap on it.
                    if (event.getRawX() >= (mEditTextSearch
                            .getRight() - mEditTextSearch.getCompoundDrawables()[2].getBounds()
                            .width())) {
                        mEditTextSearch.setText("");
                        // Returning true consumes the event so the tap does not also move the
                        // cursor; any other touch falls through to normal EditText handling.
                        return true;
                    }
                }
                return false;
            }
        });
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(mActivity, recyclerView, new onClickListener() {
            @Override
            public void onClick(View view, int position) {
                if (mActivity.isSubscribedUser.equalsIgnoreCase("true")) {
                    Bundle mBundle = new Bundle();
                    mBundle.putBoolean("intent_isEdit", true);
                    // The position indexes the list as shown, and since filtering replaces
                    // mArrayListDrugLists, a tap in a filtered list still opens the drug that was
                    // tapped.
                    mBundle.putParcelable("intent_model_drug", mArrayListDrugLists.get(position));

                    mActivity.replashFragment(new FragmentAddDrugs(), true, mBundle);
                } else {
                    mUtility.showSubscribtionDialog("", "");
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        // With a connection the task runs and then reloads from the local table itself, so the
        // local read below is only for the offline case.
        if (mUtility.haveInternet()) {
            new GetDrugList().execute();
        } else {
            getDBDrugList();
        }

        // The sync control belongs to the activity; this fragment only wires its click and makes
        // it visible in onResume.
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

    // Escapes single quotes so a value can be placed inside a quoted SQL literal
    private static String escapeSql(String value) {
        // Doubles each single quote, so O'Neil becomes O''Neil and stays one literal inside the
        // quoted SQL value.
        return value == null ? null : value.replace("'", "''");
    }

    ////////////////Load active drugs from local DB/////////////

    private void getDBDrugList() {
        // A new list replaces the old one, so stale or filtered entries from an earlier load never
        // carry over.
        mArrayListDrugLists = new ArrayList<>();
        try {
            String sql = "select * from " + DBHelper.mTableDrug + " where " +
                    DBHelper.mFieldUserId + " = '" + escapeSql(mStringUSerID) +
                    "' AND " + DBHelper.mFieldStatus + " = '" + mStringStatusActive + "'";
            System.out.println("Local url " + sql);

            DataHolder mDataHolder = mDbHelper.read(sql);
            System.out.println("DbGetDrugList : " + sql + " : " + mDataHolder.get_Listholder().size());

            if (mDataHolder != null) {
                for (int i = 0; i < mDataHolder.get_Listholder().size(); i++) {
                    DrugList mDrugList = new DrugList();
                    System.out.println("UIID-" + mDataHolder.get_Listholder().get(i).get(DBHelper.mFieldId));

                    // Each row becomes one DrugList: the local row id goes to id, and the server's
                    // id is kept separately in server_drug_id.
                    mDrugList.setId(mDataHolder.get_Listholder().get(i).get(DBHelper.mFieldId));
                    mDrugList.setUser_id(mDataHolder.get_Listholder().get(i).get(DBHelper.mFieldUserId));
                    mDrugList.setDrug_title(mDataHolder.get_Listholder().get(i).get(DBHelper.mFieldDrugTitle));
                    mDrugList.setDrug_desc(mDataHolder.get_Listholder().get(i).get(DBHelper.mFieldDrugDesc));
                    mDrugList.setStatus(mDataHolder.get_Listholder().get(i).get(DBHelper.mFieldStatus));
                    mDrugList.setServer_drug_id(mDataHolder.get_Listholder().get(i).get(DBHelper.mFieldDrugServerID));

                    mArrayListDrugLists.add(mDrugList);
                }
            }

            // A new adapter is needed because its filter keeps the list it was built over; reusing
            // the old one would search the previous data.
            mRecyclerAdapter = new RecyclerAdapter(mActivity);
            // The observer fires on notifyDataSetChanged from the filter, so the empty view also
            // appears when a search matches nothing.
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
     * Shows the empty-state text when the adapter has no items and hides it otherwise.
     */
    private void checkAdapterIsEmpty() {
        if (mRecyclerAdapter.getItemCount() == 0) {
            mTextViewEmptyView.setVisibility(View.VISIBLE);
        } else {
            mTextViewEmptyView.setVisibility(View.GONE);
        }
    }

    // Returns the local row id of the drug with the given server id, or "-1" if not stored
    public String CheckDrugExistInDB(String server_drug_id) {
        String sql;
        DataHolder mDataHolder = new DataHolder();
        sql = "select * from " + DBHelper.mTableDrug + " where "
                + DBHelper.mFieldDrugServerID + "= '" + escapeSql(server_drug_id) + "'";
        mDataHolder = mDbHelper.read(sql);
        String ID = "-1";
        if (mDataHolder != null) {
            System.out.println("Alex... FragmentDrugList : " + sql + " : " + mDataHolder.get_Listholder().size());
            if (mDataHolder == null || mDataHolder.get_Listholder().size() == 0) {
                ID = "-1";
            } else {
                ID = mDataHolder.get_Listholder().get(0).get(DBHelper.mFieldId);
            }
        } else {
            ID = "-1";
        }

        return ID;
    }

    ////////////////GetDrugs from WebService/////////////////
    public class GetDrugList extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mUtility.ShowProgress();
        }

        @Override
        protected String doInBackground(String... arg0) {
            return mJsonParser.DrugList(URLClass.Drug_List, mStringUSerID);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The progress dialog is hidden only while the fragment is attached; onDestroyView
            // hides it when the view is torn down first.
            if (FragmentDrugList.this.isAdded()) {
                mUtility.HideProgress();
            }

            try {
                JSONObject mJsonObject = new JSONObject(result);
                // Only success "1" is merged; any other value shows the server's message, and the
                // list is still reloaded from the local table below.
                if (mJsonObject.getString("success").equalsIgnoreCase("1")) {
                    JSONArray mJsonArrayDrugList = mJsonObject.getJSONArray("drug_list");
                    mArrayListDrugLists = new ArrayList<>();
                    for (int i = 0; i < mJsonArrayDrugList.length(); i++) {
                        JSONObject mJsonObjectDrug = mJsonArrayDrugList.getJSONObject(i);
                        ContentValues mContentValues = new ContentValues();
                        mContentValues.put(DBHelper.mFieldDrugServerID, mJsonObjectDrug.getString("id"));
                        mContentValues.put(DBHelper.mFieldUserId, mJsonObjectDrug.getString("user_id"));
                        mContentValues.put(DBHelper.mFieldDrugTitle, mJsonObjectDrug.getString("drug_title"));
                        mContentValues.put(DBHelper.mFieldDrugDesc, mJsonObjectDrug.getString("drug_desc"));
                        mContentValues.put(DBHelper.mFieldStatus, mJsonObjectDrug.getString("status"));
                        // Rows written from the server response are marked as synced.
                        mContentValues.put(DBHelper.mFieldIsSync, "1");
                        mContentValues.put(DBHelper.mFieldDrugServerID, mJsonObjectDrug.getString("id"));
                        String existingId = CheckDrugExistInDB(mJsonObjectDrug.getString("id"));

                        // An unknown server id gets a new row; a known one is updated in place by
                        // local row id, so repeat fetches do not duplicate drugs.
                        if (existingId.equalsIgnoreCase("-1")) {

                            if (mDbHelper.insertRecord(DBHelper.mTableDrug, mContentValues) != -1) {
                                System.out.println("Succeess");
                            } else {
                                System.out.println(". Failed Adding In Local DB");
                            }
                        } else {

                            String[] mArray = {existingId};

                            mDbHelper.updateRecord(DBHelper.mTableDrug, mContentValues, DBHelper.mFieldId + "=?", mArray);
                        }
                    }
                } else {
                    mUtility.errorDialog(mJsonObject.getString("message"));
                }
            } catch (JSONException e) {

            }
            // Placed after the try, so the screen is rebuilt from the local table even when
            // parsing fails partway or the server reports failure.
            getDBDrugList();
        }
    }


    ////////////////RecyclerView Adapter////////////////
    public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerViewHolder> implements Filterable {
        Context context;
        LayoutInflater inflater;
        private ArrayList<DrugList> mArrayListModelFilter;
        private ItemFilter mFilter = new ItemFilter();

        public RecyclerAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            // Keeps the list as it was at construction as the fixed source for every search, so
            // clearing the search text brings back all items.
            mArrayListModelFilter = mArrayListDrugLists;
        }

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerViewHolder(inflater.inflate(R.layout.drug_item_list, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolder holder, int position) {
            holder.mTextViewTitle.setText(mArrayListDrugLists.get(position).getDrug_title());
            holder.mTextViewDesc.setText(mArrayListDrugLists.get(position).getDrug_desc());
        }

        @Override
        public int getItemCount() {
            return mArrayListDrugLists.size();
        }

        @Override
        public Filter getFilter() {
            return mFilter;
        }

        /**
         * Matches titles case-insensitively by substring, always starting from
         * mArrayListModelFilter rather than the currently shown subset.
         */
        public class ItemFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                // Locale.ENGLISH keeps lower-casing the same on every device; "ASP" becomes "asp"
                // and matches "Aspirin".
                String filterString = constraint.toString().toLowerCase(Locale.ENGLISH);

                FilterResults results = new FilterResults();

                final ArrayList<DrugList> list = mArrayListModelFilter;

                int count = list.size();
                final ArrayList<DrugList> nlist = new ArrayList<DrugList>(count);

                String filterableStringTitle;

                for (int i = 0; i < count; i++) {
                    DrugList model = list.get(i);
                    filterableStringTitle = model.getDrug_title();
                    // An empty query matches every title, because every string contains the empty
                    // string.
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
                // Runs on the main thread and replaces the shared list, which getItemCount,
                // onBindViewHolder and the click handler all read.
                mArrayListDrugLists = (ArrayList<DrugList>) results.values;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Holds the title and description views of one list row so binding does not look them up
     * again.
     */
    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        TextView mTextViewTitle, mTextViewDesc;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            mTextViewTitle = (TextView) itemView.findViewById(R.id.drug_item_list_title);
            mTextViewDesc = (TextView) itemView.findViewById(R.id.drug_item_list_desc);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the activity's sync control while this screen is in front.
        mActivity.mTextViewSync.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        // Hides any progress still showing before the view goes, since a pending task will not
        // hide it once the fragment is detached.
        mUtility.HideProgress();
        super.onDestroyView();
    }

}
