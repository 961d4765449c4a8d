/*
 * Shows the signed-in user's patients in a searchable list that is always drawn from a local
 * SQLite table. When online, GetPatientList downloads the server list and inserts or updates each
 * patient in the local table by server id. getDBPatientList then reads the active rows back, sorts
 * them and installs a fresh adapter; offline, only the local read happens. The shared field
 * mArrayListPatientLists holds the rows on screen, and the adapter's filter swaps it for the
 * matching rows as the search text changes. New patients come from a dialog and are either posted
 * to the server and then stored locally as synced, or stored locally only with a sync flag of "0".
 */
package com.ixtevan.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.ixtevan.MainActivity;
import com.ixtevan.R;
import com.ixtevan.db.DBHelper;
import com.ixtevan.db.DataHolder;
import com.ixtevan.services.JSONParser;
import com.ixtevan.services.ModelPatient;
import com.ixtevan.utils.Constant;
import com.ixtevan.utils.URLClass;
import com.ixtevan.utils.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentPatientList extends Fragment {

    private Utility mUtility;
    private JSONParser mJsonParser;
    /**
     * User id read from app preferences in onCreate; it scopes the local query, the download
     * request and every row inserted by this fragment.
     */
    private String mStringUSerID = "";

    private TextView mTextViewEmptyView;
    private FloatingActionButton mFloatingActionButtonAdd;
    private RecyclerView recyclerView;
    /**
     * Rows currently displayed. getDBPatientList and GetPatientList replace it with a new list,
     * and the filter's publishResults swaps it for the filtered subset, so the adapter's count and
     * bindings read whatever list this field holds at that moment.
     */
    private ArrayList<ModelPatient> mArrayListPatientLists = new ArrayList<ModelPatient>();
    private EditText mEditTextSearch;

    private Dialog myDialog;
    private EditText edittext_patient_firstname, edittext_patient_lastname, edittext_patient_mobileno;
    private String mStrFirstName, mStrLastName, mStrMobileNo;
    private String mStrGender = "0"; // 0. Male 1.FeMale

    private MainActivity mActivity;

    private String mStrUSerID = "";
    /*DBHelper*/
    DBHelper mDbHelper;
    /**
     * Status written on every row added here and required by the local query, so only rows whose
     * status is exactly "Active" are listed.
     */
    private String mStringStatusActive = "Active";
    /**
     * Format for the created and updated columns: four-digit year, month, day, then 24-hour time
     * down to seconds.
     */
    private SimpleDateFormat mTimeFormateFull;

    private RecyclerPatientAdapter mRecyclerAdapter;

    View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be MainActivity, whose subscription flag, sync view and
        // fragment switching are used throughout this fragment.
        mActivity = (MainActivity) getActivity();
        mUtility = new Utility(mActivity);
        mJsonParser = new JSONParser();
        mStringUSerID = mUtility.getAppPrefString(Constant.USER_ID);
        mArrayListPatientLists = new ArrayList<>();
        mTimeFormateFull = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        mDbHelper = new DBHelper(mActivity);
        mStrUSerID = mUtility.getAppPrefString(Constant.USER_ID);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_patient_list, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.fragment_patient_list_recycle_view);
        mFloatingActionButtonAdd = (FloatingActionButton) rootView.findViewById(R.id.fragment_add_patient_floating_button_addpatient);
        mEditTextSearch = (EditText) rootView.findViewById(R.id.fragment_patient_list_edittext_search);
        mTextViewEmptyView = (TextView) rootView.findViewById(R.id.fragment_patient_list_emptyview);

        // This adapter is made before any rows are loaded, so its filter source is the empty list
        // from onCreate. getDBPatientList later installs a new adapter built over the loaded rows.
        mRecyclerAdapter = new RecyclerPatientAdapter(mActivity);
        recyclerView.setAdapter(mRecyclerAdapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));

        // Online, the list is refreshed from the server, and that task ends in a local read.
        // Offline, only the local table is shown.
        if (mUtility.haveInternet()) {
            new GetPatientList().execute();
        } else {
            getDBPatientList();
        }

        mFloatingActionButtonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUtility.hideKeyboard();
                // isSubscribedUser is a string flag compared case-insensitively with "true"; any
                // other value opens the subscription dialog instead of the add form.
                if (mActivity.isSubscribedUser.equalsIgnoreCase("true")) {
                    addPatient();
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
                // Each change re-runs the filter with the full current text. For non-subscribers
                // the subscription dialog appears on every change instead.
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
                // Index 2 of getCompoundDrawables is the right-hand drawable, since the array is
                // ordered left, top, right, bottom.
                final int DRAWABLE_RIGHT = 2;

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A release counts as a tap on the clear icon when its x lies within the
                    // icon's width of the field's right edge. For example, with a right edge of
                    // 1000 and an icon width of 48, any x of 952 or more clears the field.
                    // Returning true consumes the event, and clearing the text re-runs the filter
                    // with an empty query.
                    if (event.getRawX() >= (mEditTextSearch.getRight() - mEditTextSearch.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        mEditTextSearch.setText("");
                        return true;
                    }
                }
                return false;
            }
        });

        // The sync control belongs to the activity; this fragment only sets its click behaviour
        // here, and onResume makes it visible.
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

        return rootView;
    }

    //-------------------------------- GET DB PATIENT LIST--------------------------------------
    private void getDBPatientList() {
        // Rebuilds the display from the local table: reads this user's active rows, maps each
        // column into a ModelPatient, sorts them and installs a new adapter over them.
        mUtility.hideKeyboard();
        // Starts from an empty list so rows from an earlier load or filter don't carry over.
        mArrayListPatientLists = new ArrayList<>();
        try {
            // sqlEscapeString wraps each value in single quotes and doubles any embedded quote, so
            // the user id and status are compared as string literals.
            String sql = "select * from " + mDbHelper.mTableClient + " where " + mDbHelper.mFieldUserId +
                    " =" + DatabaseUtils.sqlEscapeString(mStringUSerID) + " AND " + mDbHelper.mFieldStatus + " = " + DatabaseUtils.sqlEscapeString(mStringStatusActive);
            System.out.println("Local url " + sql);
            DataHolder mDataHolder = mDbHelper.read(sql);
            System.out.println("Local Patient List " + sql + " : " + mDataHolder.get_Listholder().size());

            if (mDataHolder != null) {
                // Each entry of the DataHolder list is a map from column name to value, read here
                // using the DBHelper field names.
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
                    mModelPatient.setPrescription(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldPrescription));
                    mModelPatient.setGender(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldGender));
                    // The server id ties this local row to its server record;
                    // CheckPatinetExistInDB matches on it when downloads are merged.
                    mModelPatient.setServer_client_id(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldServerClientID));
                    mModelPatient.setWeb_url(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldWebURL));
                    mArrayListPatientLists.add(mModelPatient);
                }
            }

            // Case-insensitive A to Z on first name only. For example, "bob", "Alice", "carl"
            // become Alice, bob, carl. Collections.sort is stable, so equal first names keep the
            // order read from the table.
            Collections.sort(mArrayListPatientLists, new Comparator<ModelPatient>() {    //Sort A-Z
                @Override
                public int compare(ModelPatient s1, ModelPatient s2) {
                    return s1.getFirst_name().compareToIgnoreCase(s2.getFirst_name());
                }
            });


            // A new adapter is built after the list is filled because its constructor captures the
            // current list as the filter source. Keeping the earlier adapter would go on filtering
            // the list it captured before.
            mRecyclerAdapter = new RecyclerPatientAdapter(mActivity);
            // notifyDataSetChanged in publishResults triggers onChanged, so the empty-state text
            // is re-evaluated after every search.
            mRecyclerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    checkAdapterIsEmpty();
                }
            });

            recyclerView.setAdapter(mRecyclerAdapter);
            // The observer only fires on later changes, so the initial empty state is checked here
            // directly.
            checkAdapterIsEmpty();
            LinearLayoutManager llm = new LinearLayoutManager(mActivity);
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(llm);
            recyclerView.setAdapter(mRecyclerAdapter);
        } catch (Exception e) {

        }
    }

    /**
     * Shows the empty-state text when the adapter has no rows, whether the table is empty or the
     * search matched nothing.
     */
    private void checkAdapterIsEmpty() {
        if (mRecyclerAdapter.getItemCount() == 0) {
            mTextViewEmptyView.setVisibility(View.VISIBLE);
        } else {
            mTextViewEmptyView.setVisibility(View.GONE);
        }
    }

    //-------------------------------- RECYCLERVIEW HOLDER ----------------------------------------

    public class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        /**
         * Views of one patient row, looked up once when the holder is created.
         */
        TextView mTextViewName, mTextViewMobileNo, mTextViewEmail, mTextViewAddress;
        ImageView mImageViewCall, mImageViewPatientImage;
        RelativeLayout mRelativeLayoutMain;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            mTextViewName = (TextView) itemView.findViewById(R.id.raw_paatientlist_textview_name);
            mTextViewMobileNo = (TextView) itemView.findViewById(R.id.raw_paatientlist_textview_mobileno);
            mTextViewEmail = (TextView) itemView.findViewById(R.id.raw_paatientlist_textview_email);
            mTextViewAddress = (TextView) itemView.findViewById(R.id.raw_paatientlist_textview_address);
            mImageViewCall = (ImageView) itemView.findViewById(R.id.raw_patientlist_imageview_call);
            mImageViewPatientImage = (ImageView) itemView.findViewById(R.id.raw_paatientlist_imageview_patientimage);
            mRelativeLayoutMain = (RelativeLayout) itemView.findViewById(R.id.raw_paatientlist_relativelayout_main);

            // Both listeners point at the holder's onClick, which does nothing. onBindViewHolder
            // replaces both with per-row listeners on every bind.
            mImageViewCall.setOnClickListener(this);
            mRelativeLayoutMain.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
        }

        @Override
        public boolean onLongClick(View v) {
            return true;
        }
    }

    //-------------------------------- RECYCLERVIEW ADAPTER ----------------------------------------

    public class RecyclerPatientAdapter extends RecyclerView.Adapter<RecyclerViewHolder> implements Filterable {

        Context context;
        LayoutInflater inflater;
        /**
         * Filter source, holding the same list reference that mArrayListPatientLists had at
         * construction. Each search scans this full list rather than the last result, so deleting
         * characters widens the matches again.
         */
        private ArrayList<ModelPatient> mArrayListModelFilter;
        private ItemFilter mFilter = new ItemFilter();

        public RecyclerPatientAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            // The reference is shared, not copied, so this is the list built just before the
            // adapter was made.
            mArrayListModelFilter = mArrayListPatientLists;
        }

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerViewHolder(inflater.inflate(R.layout.raw_patientlist_item, parent, false));
        }

        /**
         * Binds from mArrayListPatientLists rather than the filter source, so once a search has
         * run, positions refer to the filtered list.
         */
        @Override
        public void onBindViewHolder(RecyclerViewHolder holder, final int position) {
            String displayName = mArrayListPatientLists.get(position).getFirst_name() + " " + mArrayListPatientLists.get(position).getLast_name();
            holder.mTextViewName.setText(displayName);
            holder.mTextViewMobileNo.setText(mArrayListPatientLists.get(position).getMob_no());
            holder.mTextViewEmail.setText(mArrayListPatientLists.get(position).getEmail());
            holder.mTextViewAddress.setText(mArrayListPatientLists.get(position).getAddress());

            // The avatar is a round badge showing the upper-cased first character of the display
            // name in white on the app colour. For example, "anna smith" shows "A".
            if (displayName != null && !displayName.equalsIgnoreCase("")) {
                TextDrawable textDrawable = TextDrawable.builder()
                        .beginConfig()
                        .textColor(Color.WHITE)
                        .useFont(Typeface.DEFAULT)
                        .fontSize(28)
                        .toUpperCase()
                        .endConfig()
                        .buildRound("" + displayName.charAt(0), getResources().getColor(R.color.appcolor));
                holder.mImageViewPatientImage.setImageDrawable(textDrawable);
            }

            // The position is captured at bind time; the click reads the row at that index from
            // whichever list is current when tapped.
            holder.mImageViewCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mActivity.isSubscribedUser.equalsIgnoreCase("true")) {
                        String mStringUserPhone = mArrayListPatientLists.get(position).getMob_no();
                        if (mStringUserPhone != null && !mStringUserPhone.equals("")) {
                            // Dashes and spaces are removed before dialing, so "555-123 4567"
                            // becomes "5551234567". A null or empty number does nothing.
                            mStringUserPhone = mStringUserPhone.replace("-", "").replace(" ", "");
                            makeCall(mStringUserPhone);
                        }
                    } else {
                        mUtility.showSubscribtionDialog("", "");
                    }
                }
            });


            holder.mRelativeLayoutMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mUtility.hideKeyboard();
                    if (mActivity.isSubscribedUser.equalsIgnoreCase("true")) {

                        // Opens FragmentAddPatient in edit mode for the tapped row, passed in a
                        // Bundle.
                        Bundle mBundle = new Bundle();
                        mBundle.putBoolean("intent_isEditPatient", true);
                        // The edit screen receives the patient under "intent_model_patient" with the
                        // edit flag set.
                        mBundle.putParcelable("intent_model_patient", mArrayListPatientLists.get(position));
                        mActivity.replashFragment(new FragmentAddPatient(), true, mBundle);
                    } else {
                        mUtility.showSubscribtionDialog("", "");
                    }
                }
            });
        }

        /**
         * Counts the displayed list, so after a search this is the number of matches.
         */
        @Override
        public int getItemCount() {
            return mArrayListPatientLists.size();
        }

        @Override
        public Filter getFilter() {
            return mFilter;
        }

        /**
         * Case-insensitive substring search over first name, last name and mobile number. Per the
         * android.widget.Filter contract, performFiltering runs on a worker thread and
         * publishResults on the UI thread.
         */
        public class ItemFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                // Both the query and the fields are lowercased with the English locale, so "JO"
                // matches both "John" and "Jones". An empty query is contained in every string, so
                // every source row passes.
                String filterString = constraint.toString().toLowerCase(Locale.ENGLISH);
                Filter.FilterResults results = new Filter.FilterResults();
                final ArrayList<ModelPatient> list = mArrayListModelFilter;

                int count = list.size();
                // Sized to the source count, since at most every row can match.
                final ArrayList<ModelPatient> nlist = new ArrayList<ModelPatient>(count);

                ModelPatient model;

                for (int i = 0; i < count; i++) {
                    model = list.get(i);
                    String filterableStringFirstname = model.getFirst_name();
                    String filterableStringLastname = model.getLast_name();
                    String filterableStringMobileNo = model.getMob_no();
                    // A row passes if any one of the three fields contains the query. For example,
                    // "555" keeps every patient whose number contains it, whatever their name.
                    if (filterableStringFirstname.toLowerCase(Locale.ENGLISH).contains(filterString) ||
                            filterableStringLastname.toLowerCase(Locale.ENGLISH).contains(filterString) ||
                            filterableStringMobileNo.toLowerCase(Locale.ENGLISH).contains(filterString)) {
                        nlist.add(model);
                    }
                }

                results.values = nlist;
                results.count = nlist.size();

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces the displayed list with the matches; the captured source list stays
                // whole for the next query.
                mArrayListPatientLists = (ArrayList<ModelPatient>) results.values;
                // A full refresh, which also fires the adapter observer that shows or hides the
                // empty-state text.
                RecyclerPatientAdapter.this.notifyDataSetChanged();
            }
        }

    }

    //-------------------------------- Get All Patient List async----------------------------------------

    public class GetPatientList extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress indicator stays up until onPostExecute or onDestroyView hides it.
            mUtility.ShowProgress();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Runs off the UI thread and returns the raw response text for onPostExecute to parse.
            return mJsonParser.PatientList(URLClass.PATIENT_LIST, mStringUSerID, "");
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Progress is hidden here only while the fragment is attached; onDestroyView covers
            // the case where the view has already gone.
            if (isAdded()) {
                mUtility.HideProgress();
            }
            mUtility.hideKeyboard();
            try {
                // A null or malformed response throws JSONException, which is printed. The local
                // list is still shown afterwards.
                JSONObject mJsonObject = new JSONObject(result);
                System.out.println("result..." + result);
                // A "success" of "1" means "patient_list" is present; any other value shows the
                // server's message instead.
                if (mJsonObject.getString("success").equalsIgnoreCase("1")) {
                    JSONArray mJsonArrayPatientList = mJsonObject.getJSONArray("patient_list");
                    // The rows displayed come from the local read at the end, not from this JSON.
                    mArrayListPatientLists = new ArrayList<>();
                    for (int i = 0; i < mJsonArrayPatientList.length(); i++) {
                        JSONObject mJsonObjectPatient = mJsonArrayPatientList.getJSONObject(i);

                        // Each server patient becomes one row of column values; note the JSON key
                        // "prescriptions" feeds the prescription column.
                        ContentValues mContentValues = new ContentValues();
                        mContentValues.put(mDbHelper.mFieldUserId, mJsonObjectPatient.getString("user_id"));
                        mContentValues.put(mDbHelper.mFieldFirstName, mJsonObjectPatient.getString("first_name"));
                        mContentValues.put(mDbHelper.mFieldLastName, mJsonObjectPatient.getString("last_name"));
                        mContentValues.put(mDbHelper.mFieldMobNo, mJsonObjectPatient.getString("mob_no"));
                        mContentValues.put(mDbHelper.mFieldEmail, mJsonObjectPatient.getString("email"));
                        mContentValues.put(mDbHelper.mFieldAddress, mJsonObjectPatient.getString("address"));
                        mContentValues.put(mDbHelper.mFieldDOB, mJsonObjectPatient.getString("dob"));
                        mContentValues.put(mDbHelper.mFieldGender, mJsonObjectPatient.getString("gender"));
                        mContentValues.put(mDbHelper.mFieldDiseases, mJsonObjectPatient.getString("diseases"));
                        mContentValues.put(mDbHelper.mFieldPrescription, mJsonObjectPatient.getString("prescriptions"));
                        mContentValues.put(mDbHelper.mFieldStatus, mJsonObjectPatient.getString("status"));
                        mContentValues.put(mDbHelper.mFieldWebURL, mJsonObjectPatient.getString("web_url"));
                        // Rows taken from the server are marked as synced with "1".
                        mContentValues.put(mDbHelper.mFieldIsSync, "1");
                        mContentValues.put(mDbHelper.mFieldServerClientID, mJsonObjectPatient.getString("id"));

                        // Works as an upsert keyed on server id. "-1" means no local row carries
                        // this id, so a row is inserted. Otherwise the matching row is updated.
                        String existingId = CheckPatinetExistInDB(mJsonObjectPatient.getString("id"));
                        System.out.println("isExistInDB---" + existingId);
                        if (existingId.equalsIgnoreCase("-1")) {
                            if (mDbHelper.insertRecord(mDbHelper.mTableClient, mContentValues) != -1) {
                                System.out.println("Succeess");
                            } else {
                                System.out.println(" Failed Adding In Local DB");
                            }
                        } else {
                            String[] mArray = {existingId};
                            // Updates the rows whose server-id column equals the found value,
                            // which is the same id the JSON carried.
                            mDbHelper.updateRecord(mDbHelper.mTableClient, mContentValues, mDbHelper.mFieldServerClientID + "=?", mArray);
                        }
                    }
                } else {
                    mUtility.errorDialog(mJsonObject.getString("message"));
                }
            } catch (JSONException e) {
                System.out.println("JSONException..." + e.toString());
            }
            // Runs after both success and failure, so the screen always reflects the local table.
            getDBPatientList();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mUtility.hideKeyboard();
    }

    @Override
    public void onDestroyView() {
        // Hides any progress dialog left by a task still running before the view is torn down.
        mUtility.HideProgress();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The activity's sync control is shown whenever this list is in the foreground.
        mActivity.mTextViewSync.setVisibility(View.VISIBLE);
    }

    //-------------------------------- Add Patient async----------------------------------------
    public class AddPatient extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mUtility.ShowProgress();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Sends the dialog's first name, last name, mobile number and gender with the user id;
            // the other arguments are passed empty or false.
            return mJsonParser.AddPatient(URLClass.ADD_PATIENT, mStringUSerID, "", mStrFirstName, mStrLastName, mStrMobileNo, "", "", "", mStrGender, "", "", false);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (isAdded()) {
                mUtility.HideProgress();
            }
            // A null result skips parsing entirely, so no message is shown and nothing is stored.
            if (result != null) {
                System.out.println("result...." + result);
                try {
                    JSONObject mJsonObject = new JSONObject(result);
                    // On success the reply also carries "web_url" and "patient_id", and both are
                    // stored in the new local row.
                    if (mJsonObject.getString("success").equalsIgnoreCase("1")) {
                        mUtility.errorDialog(mJsonObject.getString("message"));
                        edittext_patient_firstname.setText("");
                        edittext_patient_lastname.setText("");
                        edittext_patient_mobileno.setText("");


                        // Created and updated stamps both use the device's current time, formatted
                        // with mTimeFormateFull.
                        Date currentLocalTime = Calendar.getInstance().getTime();
                        ContentValues mContentValues = new ContentValues();
                        mContentValues.put(mDbHelper.mFieldUserId, mStringUSerID);
                        mContentValues.put(mDbHelper.mFieldFirstName, mStrFirstName);
                        mContentValues.put(mDbHelper.mFieldLastName, mStrLastName);
                        mContentValues.put(mDbHelper.mFieldMobNo, mStrMobileNo);
                        mContentValues.put(mDbHelper.mFieldGender, mStrGender);
                        mContentValues.put(mDbHelper.mFieldAddress, "");
                        mContentValues.put(mDbHelper.mFieldEmail, "");
                        mContentValues.put(mDbHelper.mFieldDOB, "");
                        mContentValues.put(mDbHelper.mFieldDiseases, "");
                        mContentValues.put(mDbHelper.mFieldPrescription, "");
                        mContentValues.put(mDbHelper.mFieldWebURL, mJsonObject.getString("web_url"));
                        mContentValues.put(mDbHelper.mFieldStatus, mStringStatusActive);
                        mContentValues.put(mDbHelper.mFieldCreatedAt, mTimeFormateFull.format(currentLocalTime));
                        mContentValues.put(mDbHelper.mFieldUpdatedAt, mTimeFormateFull.format(currentLocalTime));
                        mContentValues.put(mDbHelper.mFieldIsSync, "1");
                        // The server's patient_id becomes the server id, so a later download
                        // updates this row instead of inserting a second one.
                        mContentValues.put(mDbHelper.mFieldServerClientID, mJsonObject.getString("patient_id"));

                        // A return of -1 is treated as a failed insert. On success the list is
                        // refreshed, from the server when online.
                        if (mDbHelper.insertRecord(mDbHelper.mTableClient, mContentValues) != -1) {
                            System.out.println("Succeess");
                            if (mUtility.haveInternet()) {
                                new GetPatientList().execute();
                            } else {
                                getDBPatientList();
                            }
                        } else {
                            System.out.println("fail");
                        }

                    } else {
                        mUtility.errorDialog(mJsonObject.getString("message"));
                    }
                } catch (JSONException e) {

                }
            }
        }
    }

    public void addPatient() {
        // A fresh dialog is built on each call. Its input views are kept in fragment fields so
        // AddPatient can clear them after a successful save.
        myDialog = new Dialog(mActivity);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.fragment_add_patient_new);
        myDialog.setCancelable(true);
        Button mButtonSave = (Button) myDialog.findViewById(R.id.popup_textview_button_save);
        Button mButtonCancel = (Button) myDialog.findViewById(R.id.popup_textview_button_cancel);

        final ImageView mImageviewProfilePicMale = (ImageView) myDialog.findViewById(R.id.fragment_add_patient_imageview_maleimage);
        final ImageView mImageviewProfilePicFeMale = (ImageView) myDialog.findViewById(R.id.fragment_add_patient_imageview_femaletimage);


        edittext_patient_firstname = (EditText) myDialog.findViewById(R.id.fragment_add_popup_textview_patient_firstname);
        edittext_patient_lastname = (EditText) myDialog.findViewById(R.id.fragment_add_popup_textview_patient_lastname);
        edittext_patient_mobileno = (EditText) myDialog.findViewById(R.id.fragment_add_popup_textview_patient_mobileno);

        mImageviewProfilePicMale.setBackgroundResource(R.color.layout_normal);
        // Every open resets gender to "0" with the male image highlighted, so a previous choice
        // doesn't carry over.
        mStrGender = "0";
        mImageviewProfilePicMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is shown by swapping background colours between the two images;
                // mStrGender is the value that gets saved.
                mStrGender = "0";
                mImageviewProfilePicMale.setBackgroundResource(R.color.layout_normal);
                mImageviewProfilePicFeMale.setBackgroundResource(R.color.white);
            }
        });

        mImageviewProfilePicFeMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStrGender = "1";
                mImageviewProfilePicMale.setBackgroundResource(R.color.white);
                mImageviewProfilePicFeMale.setBackgroundResource(R.color.layout_normal);
            }
        });

        mButtonSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mUtility.hideKeyboard();
                // Inputs are trimmed and checked in order: first name, last name, mobile number.
                // The first empty one shows its message and leaves the dialog open.
                mStrFirstName = edittext_patient_firstname.getText().toString().trim();
                mStrLastName = edittext_patient_lastname.getText().toString().trim();
                mStrMobileNo = edittext_patient_mobileno.getText().toString().trim();
                if (mStrFirstName.equalsIgnoreCase("")) {
                    mUtility.errorDialog("Please enter First Name.");
                } else if (mStrLastName.equalsIgnoreCase("")) {
                    mUtility.errorDialog("Please enter Last Name.");
                } else if (mStrMobileNo.equalsIgnoreCase("")) {
                    mUtility.errorDialog("Please Enter mobile no");
                } else {
                    mUtility.hideKeyboard();
                    // Online, the dialog closes and AddPatient posts the data; the local row is
                    // written only after the server reports success.
                    if (mUtility.haveInternet()) {
                        myDialog.dismiss();
                        new AddPatient().execute();
                    } else {
                        myDialog.dismiss();
                        // The offline row gets server id "-1" and sync flag "0", unlike rows from
                        // the server, which get "1" and the server's id. Its web URL is left
                        // empty.
                        Date currentLocalTime = Calendar.getInstance().getTime();
                        ContentValues mContentValues = new ContentValues();
                        mContentValues.put(mDbHelper.mFieldUserId, mStringUSerID);
                        mContentValues.put(mDbHelper.mFieldFirstName, mStrFirstName);
                        mContentValues.put(mDbHelper.mFieldLastName, mStrLastName);
                        mContentValues.put(mDbHelper.mFieldMobNo, mStrMobileNo);
                        mContentValues.put(mDbHelper.mFieldGender, mStrGender);
                        mContentValues.put(mDbHelper.mFieldAddress, "");
                        mContentValues.put(mDbHelper.mFieldEmail, "");
                        mContentValues.put(mDbHelper.mFieldDOB, "");
                        mContentValues.put(mDbHelper.mFieldDiseases, "");
                        mContentValues.put(mDbHelper.mFieldWebURL, "");
                        mContentValues.put(mDbHelper.mFieldPrescription, "");
                        mContentValues.put(mDbHelper.mFieldStatus, mStringStatusActive);
                        mContentValues.put(mDbHelper.mFieldCreatedAt, mTimeFormateFull.format(currentLocalTime));
                        mContentValues.put(mDbHelper.mFieldUpdatedAt, mTimeFormateFull.format(currentLocalTime));
                        mContentValues.put(mDbHelper.mFieldServerClientID, "-1");
                        mContentValues.put(mDbHelper.mFieldIsSync, "0");
                        if (mDbHelper.insertRecord(mDbHelper.mTableClient, mContentValues) != -1) {
                            System.out.println("Succeess");
                            AlertDialog.Builder builder = null;
                            // On Lollipop and above the confirmation uses the app's Dialog style.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                builder = new AlertDialog.Builder(mActivity, R.style.Dialog);
                            } else {
                                builder = new AlertDialog.Builder(mActivity);
                            }
                            // The confirmation can't be cancelled, so pressing OK, which refreshes
                            // the list, is the only way to close it.
                            builder.setMessage("Patient Added successfully")
                                    .setCancelable(false)
                                    .setPositiveButton(mActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                            // Connectivity is checked again at tap time, since it
                                            // may have changed since the save.
                                            if (mUtility.haveInternet()) {
                                                new GetPatientList().execute();
                                            } else {
                                                getDBPatientList();
                                            }
                                        }
                                    });
                            builder.create().show();
                        } else {
                            System.out.println("fail");
                        }
                    }
                }
            }
        });

        mButtonCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mUtility.hideKeyboard();
                myDialog.dismiss();
            }
        });
        myDialog.show();
    }

    public void makeCall(final String no) {
        // Shows the number in a confirmation dialog; the call starts only when its button is
        // tapped.
        myDialog = new Dialog(mActivity);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.popup_call);
        myDialog.setCancelable(true);
        Button mButtonCall = (Button) myDialog.findViewById(R.id.popup_call_btn_call);
        TextView mTextViewNo = (TextView) myDialog.findViewById(R.id.popup_call_textview_no);
        mTextViewNo.setText(no);
        mButtonCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                // A tel: URI with ACTION_CALL dials directly rather than opening the dialer.
                callIntent.setData(Uri.parse("tel:" + no));
                // If CALL_PHONE isn't granted, nothing happens and the dialog stays open; no
                // permission request is made here.
                if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    mActivity.startActivity(callIntent);
                    myDialog.dismiss();
                }
            }

        });
        myDialog.show();
    }

    // CHECK PATIENT IS EXIST IN LOCAL DB OR NOT
    public String CheckPatinetExistInDB(String server_client_id) {
        // Returns "-1" when no local row has the given server id; otherwise it returns the
        // server-id column value of the first match.
        DataHolder mDataHolder = new DataHolder();
        String storedId = "-1";

        // The id is escaped into a quoted string literal, the same way the list query is built.
        String sql = "select * from " + mDbHelper.mTableClient + " where " + mDbHelper.mFieldServerClientID + "= " + DatabaseUtils.sqlEscapeString(server_client_id);
        mDataHolder = mDbHelper.read(sql);
        if (mDataHolder != null) {

            System.out.println(" FragmentPatineList : " + sql + " : " + mDataHolder.get_Listholder().size());

            // An empty result keeps the "-1" default, which GetPatientList reads as "insert".
            if (mDataHolder != null && mDataHolder.get_Listholder().size() != 0) {
                storedId = mDataHolder.get_Listholder().get(0).get(mDbHelper.mFieldServerClientID);
            } else {
                return storedId;
            }
        }
        return storedId;
    }
}
