/*
 * Shows FAQ entries as an expandable list in which each title is a group whose only child is its
 * description. When the device is online, getFAQData fetches the list in the background and
 * inserts or updates each entry in the local FAQ table by server id, then rebuilds the list from
 * that table. When offline, getDBFAQList reads the table directly. _listDataHeader and
 * _listDataChild are shared by both loaders and the adapter; each load replaces them with new
 * objects, and the adapter always reads the current fields. Pulling up at the end of the list
 * repeats the same load.
 */
package com.ixtevan.fragment;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ixtevan.MainActivity;
import com.ixtevan.R;
import com.ixtevan.db.DBHelper;
import com.ixtevan.db.DataHolder;
import com.ixtevan.services.JSONParser;
import com.ixtevan.utils.URLClass;
import com.ixtevan.utils.Utility;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The annotation clears lint checks for API 18 calls such as setIndicatorBoundsRelative, while the
 * runtime SDK check in getDBFAQList still picks the older call on earlier devices.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class FragmentFAQ extends Fragment {
    MainActivity mActivity;
    JSONParser mJsonParser;
    DBHelper mDbHelper;
    private Utility mUtility;
    View createView;
    // Expand List View
    ExpandableListAdapter listAdapter;
    ExpandableListView mExpandableListView;
    /**
     * Gives the group order. Each load assigns a new list here instead of clearing the old one,
     * which works only because the adapter reads this field on every call.
     */
    private List<String> _listDataHeader; // header titles
    /**
     * Keyed by title, so two rows with the same title share one entry and the later description
     * wins for both groups.
     */
    private HashMap<String, List<String>> _listDataChild; // child data in format of header title, child title
    // Pull to Refresh List View
    PullToRefreshExpandableListView mPullToRefreshExpandableListView;
    /**
     * Grows by 10 on each pull-up and is set back to 0 in onCreateView and at the start of every
     * getDBFAQList.
     */
    int intStartPosition = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a MainActivity, because the view methods here touch its public title,
        // sync and bottom-bar views.
        mActivity = (MainActivity) getActivity();
        mUtility = new Utility(mActivity);
        mDbHelper = new DBHelper(mActivity);
        mJsonParser = new JSONParser();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        createView = inflater.inflate(R.layout.fragment_faq, container, false);
        mPullToRefreshExpandableListView = (PullToRefreshExpandableListView) createView.findViewById(R.id.fragment_faq_expantable_list);
        // Hides the activity's bottom bar while the FAQ is shown; onDestroyView shows it again.
        mActivity.mLinearLayoutBottom.setVisibility(View.GONE);
        mExpandableListView = mPullToRefreshExpandableListView.getRefreshableView();

        mPullToRefreshExpandableListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                System.out.println("onPullDownToRefresh..." );
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                intStartPosition = intStartPosition + 10;
                // A pull-up reloads the whole list from the server when online, or from the local
                // table when offline. Either path ends by calling onRefreshComplete.
                if(mUtility.haveInternet()) {
                    new getFAQData().execute();
                }
                else {
                    getDBFAQList();
                }
            }
        });
        // Only the pull-up gesture at the end of the list is enabled, so onPullDownToRefresh does
        // not fire in this mode.
        mPullToRefreshExpandableListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        _listDataHeader = new ArrayList<String>();
        _listDataChild = new HashMap<String, List<String>>();
        intStartPosition = 0;
        if(mUtility.haveInternet()) {
            new getFAQData().execute();
        }
        else {
            getDBFAQList();
        }
        return createView;
    }

    /**
     * Method is used get DB faq List
     */
    private void getDBFAQList( ) {
        // Stops the pull-up spinner first, so it ends even if the query below throws.
        mPullToRefreshExpandableListView.onRefreshComplete();
        // Starts from empty lists so the whole table rebuilds the list and no entries from an
        // earlier load remain.
        _listDataHeader = new ArrayList<String>();
        _listDataChild = new HashMap<String, List<String>>();
        intStartPosition = 0;
        try {
            String sql = "select * from " + mDbHelper.mTableFaq;
            System.out.println("Local url " + sql);

            // Each row comes back as a map keyed by column name, and each row becomes one group in
            // the order the table returns them.
            DataHolder mDataHolder = mDbHelper.read(sql);
            System.out.println("DbGetFaqList : " + sql + " : " + mDataHolder.get_Listholder().size());

            if (mDataHolder != null) {
                for (int i = 0; i < mDataHolder.get_Listholder().size(); i++) {
                    _listDataHeader.add(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldTitle));
                    List<String> topic = new ArrayList<String>();
                    topic.add(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldDesc));
                    // For example, rows ("Billing", A) and ("Billing", B) give headers [Billing,
                    // Billing] and a map {Billing: [B]}, so both groups show B.
                    _listDataChild.put(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldTitle), topic);
                }
            }

            // Posted to the main thread's queue so it runs after the current work, by which time
            // the list has usually been laid out. For a list spanning x 0 to 1080, the bounds are
            // 1020 to 1080, which puts the group arrow in the rightmost 60 px.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        mExpandableListView.setIndicatorBounds(mExpandableListView.getRight() - 60, mExpandableListView.getWidth());
                    } else {
                        mExpandableListView.setIndicatorBoundsRelative(mExpandableListView.getRight() - 60, mExpandableListView.getWidth());
                    }
                    // The first load creates and attaches the adapter. Later loads only notify it,
                    // and it then reads the newly assigned lists through the fields.
                    if (listAdapter!=null){
                        listAdapter.notifyDataSetChanged();
                    }else{
                        listAdapter = new ExpandableListAdapter();
                        mExpandableListView.setAdapter(listAdapter);
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs each time the screen returns: it hides the sync view, sets the title and hides the
        // bottom bar again in case another screen showed it.
        mActivity.mTextViewSync.setVisibility(View.GONE);
        mActivity.mTextViewTitle.setText("FAQ");
        mActivity.mLinearLayoutBottom.setVisibility(View.GONE);
    }


    @Override
    public void onDestroyView() {
        // Closes any progress dialog a running getFAQData opened, because onPostExecute hides it
        // only while the fragment is still added.
        mUtility.HideProgress();
        super.onDestroyView();
        // Restores the bottom bar hidden in onCreateView and onResume.
        mActivity.mLinearLayoutBottom.setVisibility(View.VISIBLE);
    }

    /**
     *  JSON Get faq List
     */
    public class getFAQData extends AsyncTask<String,String,String>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the network call. The dialog is closed in
            // onPostExecute, or in onDestroyView if the view goes first.
            mUtility.ShowProgress();
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs off the main thread and returns the raw response text that onPostExecute
            // parses.
            return mJsonParser.getFAQList(URLClass.GET_FAQ_LIST);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            mPullToRefreshExpandableListView.onRefreshComplete();
            if(isAdded()) {
                mUtility.HideProgress();
            }
            // If the result is null or the fragment is no longer added, the method ends with these
            // empty lists and does not read the table.
            _listDataHeader = new ArrayList<String>();
            _listDataChild = new HashMap<String, List<String>>();

            if (result!=null  && isAdded()){
                JSONObject mJsonObjectMain = null;
                try {
                    mJsonObjectMain = new JSONObject(result);
                    // Only "1" counts as success. Any other value, or a JSON error, stores
                    // nothing, and the list is rebuilt from the stored rows below.
                    if (mJsonObjectMain.getString("success").equalsIgnoreCase("1")){
                        // Each item needs "title", "desc" and "id". A missing key throws
                        // JSONException and ends the loop, but the items already stored stay in
                        // the table.
                        JSONArray mJsonArrayData = mJsonObjectMain.getJSONArray("faq_list");

                        for (int i=0;i<mJsonArrayData.length();i++){
                            JSONObject mJsonObjectFAQS = mJsonArrayData.getJSONObject(i);
                            ContentValues mContentValues = new ContentValues();
                            mContentValues.put(mDbHelper.mFieldTitle, mJsonObjectFAQS.getString("title"));
                            mContentValues.put(mDbHelper.mFieldDesc, mJsonObjectFAQS.getString("desc"));
                            // The sync flag "1" marks the row as matching the server copy.
                            mContentValues.put(mDbHelper.mFieldIsSync, "1");
                            mContentValues.put(mDbHelper.mFieldServerFaqId, mJsonObjectFAQS.getString("id"));
                            // An insert-or-update keyed by server id, so fetching the same list
                            // twice does not add rows twice.
                            String strCheckExist = CheckFaqExistInDB(mJsonObjectFAQS.getString("id"));
                            if(strCheckExist.equalsIgnoreCase("-1"))
                            {
                                if(mDbHelper.insertRecord( mDbHelper.mTableFaq, mContentValues)!=-1)
                                { System.out.println("Succeess");   }
                                else {
                                    System.out.println(" Failed Adding In Local DB");
                                }
                            }
                            else
                            {
                                String[] serverFaqIdArgs  = { strCheckExist };
                                // Overwrites title, description and sync flag on every row
                                // carrying this server id.
                                mDbHelper.updateRecord(mDbHelper.mTableFaq, mContentValues, mDbHelper.mFieldServerFaqId + "=?", serverFaqIdArgs);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs whether parsing succeeded or not, so the list shown always comes from the
                // table, which now holds the server entries alongside any earlier rows.
                getDBFAQList();
            }
        }
    }

    // check FAQ Exist In local db while web sync
    public String CheckFaqExistInDB(String server_faq_id){


        // "-1" is the sentinel for "not stored", and the caller compares against exactly this
        // string.
        String FaqID = "-1";
        DataHolder mDataHolderfaq = new DataHolder();
        // escape quotes so the id cannot break out of the SQL literal
        String escapedFaqId = server_faq_id == null ? null : server_faq_id.replace("'", "''");
        // A null id becomes the text null through string concatenation, so the query then looks
        // for the value 'null'.
        String sql = "select * from " + mDbHelper.mTableFaq + " where " + mDbHelper.mFieldServerFaqId + "= '" + escapedFaqId+"'";

        mDataHolderfaq = mDbHelper.read(sql);
        System.out.println(" FragmentFaqList : " + sql + " : " + mDataHolderfaq.get_Listholder().size());
        if (mDataHolderfaq != null && mDataHolderfaq.get_Listholder().size()!=0) {
            // Returns the server id stored in the first matching row. That value equals the id
            // searched for, so the caller can pass it straight to the update as its where
            // argument.
            FaqID = mDataHolderfaq.get_Listholder().get(0).get(mDbHelper.mFieldServerFaqId);
        }
        return FaqID;
    }

    /**
     * Holds no data of its own: every call reads the fragment's current header list and map.
     */
    public class ExpandableListAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return _listDataHeader.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // The loaders always give a group exactly one child. The child list is found through
            // the group's title.
            return _listDataChild.get(_listDataHeader.get(groupPosition)).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return _listDataHeader.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosititon) {
            return _listDataChild.get(_listDataHeader.get(groupPosition)).get(childPosititon);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are just positions; hasStableIds returns false, so the list does not keep them
            // across data changes.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater infalInflater = mActivity
                        .getLayoutInflater();
                // Reuses a recycled row when one is passed in. Inflating with a null parent means
                // the layout's root layout parameters are not applied.
                convertView = infalInflater.inflate(R.layout.list_group, null);
            }

            TextView lblListHeader = (TextView) convertView.findViewById(R.id.lblListHeader);

            lblListHeader.setText((String) getGroup(groupPosition));
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater infalInflater = mActivity.getLayoutInflater();
                convertView = infalInflater.inflate(R.layout.list_item, null);
            }
            TextView txtListChild = (TextView) convertView.findViewById(R.id.lblListItem);
            txtListChild.setText((String) getChild(groupPosition, childPosition));
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Child rows report as selectable, so taps on a description row are handled as child
            // clicks.
            return true;
        }

    }
}
