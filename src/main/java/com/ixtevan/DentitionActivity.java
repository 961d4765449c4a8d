/*
 * Shows a dental chart for one patient, coloring each tooth by its active notes, and opens the
 * notes screen when a tooth or the list icon is tapped. The patient's local and server ids come
 * from the launching intent. With a connection, the server's notes are first merged into the local
 * notes table and the chart is then colored from that table. Without one, the chart is colored
 * from the table alone. Returning with request code 101 repeats the same refresh.
 */
package com.ixtevan;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import com.ixtevan.db.DBHelper;
import com.ixtevan.db.DataHolder;
import com.ixtevan.services.JSONParser;
import com.ixtevan.services.Patient;
import com.ixtevan.utils.BaseActivity;
import com.ixtevan.utils.Constant;
import com.ixtevan.utils.URLClass;
import com.ixtevan.utils.Utility;
import com.ixtevan.view.DentitionUI;
import com.ixtevan.view.ProgressHUD;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DentitionActivity extends BaseActivity implements DentitionUI.Handler{

    /**
     * Local patient id from the intent. It is matched against the app client id column in every
     * local query.
     */
    private String strPtientID = "";
    private String strServerPatientID = "";
    /**
     * Time of the last accepted tooth tap, from elapsedRealtime, used to drop repeated taps.
     */
    private long mLastClickTime = 0;
    private String mStringUSerID = "";
    private Patient patient;
    private DentitionUI dentition;
    private ImageView mImageViewBack, mImageViewNoteList;
    private Utility mUtility;
    private JSONParser mJsonParser;
    private SimpleDateFormat mTimeFormateFull;
    DBHelper mDbHelper;
    private ProgressHUD mProgressHUD;
    /**
     * Only rows with this status are read, and every note stored from the server gets this status.
     */
    private String mStringStatusActive="Active";
    SparseIntArray colors;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_notes);
        mUtility=new Utility(this);
        mJsonParser=new JSONParser();
        mDbHelper=new DBHelper(this);

        // Gives the created and updated columns a value such as 2000-01-31 13:05:09.
        mTimeFormateFull=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        mStringUSerID = mUtility.getAppPrefString(Constant.USER_ID);

        strPtientID = getIntent().getStringExtra("intent_patientID");
        strServerPatientID = getIntent().getStringExtra("intent_patientServerID");

        System.out.println("strPtientID--"+strPtientID);
        System.out.println("strServerPatientID--"+strServerPatientID);

        dentition = (com.ixtevan.view.DentitionUI) findViewById(R.id.dentition);
        mImageViewBack = (ImageView) findViewById(R.id.fragment_notes_zaw_imgview_back);
        mImageViewNoteList = (ImageView) findViewById(R.id.fragment_notes_zaw_imageview_notelist);

        dentition.setHandler(this);

        // Both branches end in getNotesColorList. The online branch runs it after the server merge
        // finishes.
        if (mUtility.haveInternet()){
            new GetPatientNotesColorList().execute();
        }else{
            getNotesColorList();
        }

        mImageViewBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mImageViewNoteList.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onMenuList();
            }
        });

    }

    @Override
    protected void onResume()
    {
        super.onResume();

        Dr32cApp.activityResumed();// On Resumed notify the Application
    }

    @Override
    protected void onDestroy() {
        mUtility.HideProgress();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        Dr32cApp.activityPaused();// On Pause notify the Application
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101) {
        	if (mUtility.haveInternet()) {
                new GetPatientNotesColorList().execute();
            }else{
                getNotesColorList();
            }
        }
    }

    protected void onMenuList() {

        Intent intent = new Intent(this,
                NotesActivity.class);
        intent.putExtra("intent_patientID", strPtientID);
        intent.putExtra("intent_patientServerID", strServerPatientID);
        // True asks the notes screen for the full list rather than a single tooth's notes.
        intent.putExtra("intent_isDisplayAllList", true);
        startActivityForResult(intent, 101);
        finish();

    }

    @Override
    public void onToothClicked(int toothNumber) {
        // A tap within 1000 ms of the last accepted one is ignored, and ignored taps do not move
        // the timer. For example, taps at 0, 600 and 1100 ms open the screen at 0 and 1100 only.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        Intent intent = new Intent(this,
                NotesActivity.class);
        intent.putExtra("intent_patientID", strPtientID);
        intent.putExtra("intent_patientServerID", strServerPatientID);
        intent.putExtra("intent_toothNumber", toothNumber);
        intent.putExtra("intent_isDisplayAllList", false);
        startActivityForResult(intent, 101);
        finish();

    }

    // Doubles single quotes so a value can't break out of its SQL string literal
    private String escapeSql(String value) {
        // Example: O'Neil becomes O''Neil. A null value stays null and is joined into the query as
        // the text null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Builds a map from tooth number to note color from the local active notes of this user and
     * patient, then redraws the chart with it. The color column holds a packed color integer
     * stored as text, which is read back with parseInt.
     */
    private void getNotesColorList(){
        colors = new SparseIntArray();
        try{
            DataHolder mDataHolder;
            String sql = "select * from " + DBHelper.mTablePatientNotes + " where "
                    + DBHelper.mFieldUserId  + " = '" + escapeSql(mStringUSerID) +"'"
                    + " AND " + DBHelper.mFieldAppClientID + " = '" + escapeSql(strPtientID) +"'"
                    + " AND " + DBHelper.mFieldNotesStatus+ " = '" + mStringStatusActive +"'";

            System.out.println("Local url " + sql);
            mDataHolder = mDbHelper.read(sql);
            System.out.println("getNotesColorList : " +sql+" : "+ mDataHolder.get_Listholder().size());

            if (mDataHolder != null ){
                for (int i = 0; i < mDataHolder.get_Listholder().size(); i++) {
                    LinkedHashMap<String, String> value = mDataHolder.get_Listholder().get(i);
                    // A tooth id that is not a number leaves the method through the outer catch,
                    // so the chart is not updated at all.
                    int toothid = Integer.parseInt(value.get(DBHelper.mFieldZawID));
                    try {
                        DataHolder mDataHolderZaw;
                        // Runs once for each active row, so a tooth with three notes runs the same
                        // query three times.
                        String sqlZaw = "select * from " + DBHelper.mTablePatientNotes + " where "
                                + DBHelper.mFieldUserId + " = '" + escapeSql(mStringUSerID) + "'"
                                + " AND " + DBHelper.mFieldAppClientID + " = '" + escapeSql(strPtientID) + "'"
                                + " AND " + DBHelper.mFieldZawID + " = '" + toothid + "'"
                                + " AND " + DBHelper.mFieldNotesStatus + " = '" + mStringStatusActive + "'";
                        System.out.println("Local urlzaw " + sqlZaw);
                        mDataHolderZaw = mDbHelper.read(sqlZaw);
                        System.out.println("getNotesColorListzaw : " + sqlZaw + " : " + mDataHolderZaw.get_Listholder().size());

                        // Every matching row overwrites the same key, so the tooth keeps the color
                        // of the row the query returns last. Example: rows red then blue for tooth
                        // 14 leave blue for 14.
                        if (mDataHolderZaw != null) {
                            for (int j = 0; j < mDataHolderZaw.get_Listholder().size(); j++) {
                                System.out.println("ZawID" + mDataHolderZaw.get_Listholder().get(j).get(mDbHelper.mFieldZawID));
                                System.out.println("ZawColror" + mDataHolderZaw.get_Listholder().get(mDataHolderZaw.get_Listholder().size() - 1).get(mDbHelper.mFieldNotesColor));
                                colors.put(toothid, Integer.parseInt(mDataHolderZaw.get_Listholder().get(j).get(mDbHelper.mFieldNotesColor)));

                            }
                        }
                    } catch (Exception e) {
                    }
                }

                // The chart gets the whole map at once, and invalidate makes it redraw with the
                // new colors.
                dentition.setColors(colors);
                dentition.invalidate();

            }
        }catch (Exception e) {
        }
    }

    /**
     * Downloads the patient's notes from the server, merges them into the local notes table, and
     * then colors the chart from that table.
     */
    public class GetPatientNotesColorList extends AsyncTask<String, String, String>{
        SparseIntArray colors = new SparseIntArray();
        /**
         * Looks up the chart view again and registers this activity as its handler before the task
         * runs.
         */
        public GetPatientNotesColorList (){
            dentition = (com.ixtevan.view.DentitionUI) findViewById(R.id.dentition);
            dentition.setHandler(DentitionActivity.this);
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A progress dialog shows while the download runs and is dismissed first thing in
            // onPostExecute.
            mProgressHUD = ProgressHUD.showDialog(DentitionActivity.this, true, false, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
        }

        @Override
        protected String doInBackground(String... params) {

            // Requests the notes by user id and server patient id, passing an empty final
            // argument.
            return mJsonParser.GetPatientZawNotesColorList(
                    URLClass.PATIENT_NOTES_LIST,mStringUSerID,strServerPatientID,"");
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (mProgressHUD != null) {
                mProgressHUD.dismiss();
            }

            if (result != null ){
                System.out.println("resultListNotes...."+result);

                try {
                    JSONObject mJsonObject = new JSONObject(result);

                    // A success value other than 1 shows the server's message, and nothing is
                    // stored.
                    if (mJsonObject.getString("success").equalsIgnoreCase("1")){

                        JSONArray mJsonArray= mJsonObject.getJSONArray("patient_notes_list");
                        if (mJsonArray.length() >=1) {

                            for (int i = 0; i < mJsonArray.length(); i++) {

                                JSONObject mJsonObjectPatient = mJsonArray.getJSONObject(i);

                                Date currentLocalTime = Calendar.getInstance().getTime();

                                ContentValues mContentValues = new ContentValues();
                                mContentValues.put(mDbHelper.mFieldUserId, mJsonObjectPatient.getString("user_id"));
                                mContentValues.put(mDbHelper.mFieldAppClientID, strPtientID);
                                mContentValues.put(mDbHelper.mFieldZawID, mJsonObjectPatient.getString("patient_zaw_id"));
                                mContentValues.put(mDbHelper.mFieldNotes, mJsonObjectPatient.getString("patient_notes"));
                                // Example: #FF0000 is parsed to -65536 and stored as the text
                                // -65536. A color string parseColor cannot read throws an
                                // unchecked exception that the JSONException handler does not
                                // catch.
                                mContentValues.put(mDbHelper.mFieldNotesColor, "" + Color.parseColor(mJsonObjectPatient.getString("patient_notes_color")));
                                mContentValues.put(mDbHelper.mFieldNotesStatus, mStringStatusActive);
                                mContentValues.put(mDbHelper.mFieldNotesDate, mJsonObjectPatient.getString("notes_date"));
                                // Created and updated times use this device's current time, not
                                // the note's own date.
                                mContentValues.put(mDbHelper.mFieldCreatedAt,mTimeFormateFull.format(currentLocalTime));
                                mContentValues.put(mDbHelper.mFieldUpdatedAt,mTimeFormateFull.format(currentLocalTime));
                                // Marks the row as already matching the server. The update below
                                // only touches rows with this flag set to 1.
                                mContentValues.put(mDbHelper.mFieldIsSync, "1");
                                mContentValues.put(mDbHelper.mFieldServerNotesId,mJsonObjectPatient.getString("patient_notes_id"));
                                mContentValues.put(mDbHelper.mFieldServerClientID,strServerPatientID);

                                // This is an upsert keyed by the server note id. An id not yet
                                // stored inserts a row. A stored id updates every synced row with
                                // that id, and the created and updated times are reset to now. A
                                // row changed here and not yet sent (is_sync "0") keeps its change.
                                String existingId = CheckNotesExistInDB(mJsonObjectPatient.getString("patient_notes_id"));
                                if (existingId.equalsIgnoreCase("-1")) {

                                    long id = mDbHelper.insertRecord(mDbHelper.mTablePatientNotes,mContentValues);
                                    if (id != -1) {
                                        System.out.println("Succeess");
                                    } else {
                                        System.out.println(" Failed Adding In Local DB");
                                    }
                                }else{
                                    String [] mArray =new String[]{existingId, "1"};
                                    mDbHelper.updateRecord(mDbHelper.mTablePatientNotes, mContentValues, mDbHelper.mFieldServerNotesId + "=? AND " + mDbHelper.mFieldIsSync + "=?", mArray);

                                }
                            }

                        }

                    }else{
                        mUtility.errorDialog(mJsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                }
            }
            // Runs even when the result is null or parsing failed, so the chart always reflects
            // whatever the local table holds.
            getNotesColorList();
        }

    }

    /**
     * Returns the stored server note id when any local row has it, otherwise -1. A found id is the
     * same value passed in.
     */
    public String CheckNotesExistInDB(String server_notes_id){
        String id = "-1";
        DataHolder mDataHolder =new DataHolder();

        String sql = "select * from " + mDbHelper.mTablePatientNotes + " where "+mDbHelper.mFieldServerNotesId +"= '"+escapeSql(server_notes_id)+"'";
        mDataHolder =  mDbHelper.read(sql);
        System.out.println("FragmentNotesList : " +sql+" : "
                + mDataHolder.get_Listholder().size());
        if (mDataHolder != null && mDataHolder.get_Listholder().size() != 0){
            id=mDataHolder.get_Listholder().get(0).get(mDbHelper.mFieldServerNotesId);
        }

        return id;
    }
}
