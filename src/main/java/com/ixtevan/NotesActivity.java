/*
 * Shows a patient's active notes, either all of them or only those for one tooth, in a list filled
 * from the local notes table through DBHelper. When the device is online, PatientNotesList first
 * fetches the notes from the server and inserts or updates each one locally by its server note id,
 * then reads the list back from the table; offline, the table is read directly. Deleting a row
 * either calls DeletePatientNotes on the server, for notes that have a server id, or marks the
 * local row Inactive with is_sync "0"; both paths end in the same reload. Adding or editing opens
 * NoteActivity with request code 100, and its return triggers that reload too.
 * PatinetNotesListAdapter keeps no list of its own and reads mArrayListZaws, which each load
 * replaces.
 */
package com.ixtevan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtevan.db.DBHelper;
import com.ixtevan.db.DataHolder;
import com.ixtevan.services.JSONParser;
import com.ixtevan.services.ModelZaw;
import com.ixtevan.utils.Constant;
import com.ixtevan.utils.URLClass;
import com.ixtevan.utils.Utility;
import com.ixtevan.view.ProgressHUD;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotesActivity extends Activity {
    private ImageView mImageViewBack, mImageViewAddNotes;
    private ListView mListViewNotes;
    /**
     * strPtientID is the local patient id used in local queries, and strServerPatientID is the id
     * sent to the server. mStringZawNo stays empty unless the screen is limited to one tooth. The
     * two status strings are the values written to the status column: list queries keep only
     * "Active" rows, and local deletes write "Inactive".
     */
    private String strPtientID = "", strServerPatientID = "", mStringUSerID = "", mStringZawNo = "", mStringStatusActive = "Active",
            mStringStatusInActive = "Inactive";
    /**
     * Both use the same full date-time pattern. mTimeFormateFull stamps created_at and updated_at
     * values, and mSimpleDateFormat parses stored note dates in the adapter.
     */
    private SimpleDateFormat mTimeFormateFull, mSimpleDateFormat;
    private PatinetNotesListAdapter mNotesAdapter;
    DBHelper mDbHelper;
    private JSONParser mJsonParser;
    /**
     * Shared by both AsyncTasks: each one overwrites it when it starts and dismisses it in
     * onPostExecute.
     */
    public ProgressHUD mProgressHUD;
    private Utility mUtility;
    /**
     * True shows every note of the patient and hides the add button; false limits queries to
     * mStringZawNo.
     */
    private boolean mBooleanIsDisplayAllList;
    /**
     * Replaced by every load. The adapter looks it up on each call, so it always reads whichever
     * list is current.
     */
    private ArrayList<ModelZaw> mArrayListZaws;
    private NotesListAdapter adapter;

    @Override
    protected void onPause() {
        super.onPause();
        // Reports the pause to Dr32cApp; onResume reports the matching resume.
        Dr32cApp.activityPaused();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notes);

        mDbHelper = new DBHelper(this);
        mTimeFormateFull = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        mUtility = new Utility(NotesActivity.this);
        mJsonParser = new JSONParser();
        mStringUSerID = mUtility.getAppPrefString(Constant.USER_ID);
        // Defaults to true when the caller passes no flag, which means the screen shows all notes.
        mBooleanIsDisplayAllList = getIntent().getBooleanExtra("intent_isDisplayAllList", true);
        strPtientID = getIntent().getStringExtra("intent_patientID");
        strServerPatientID = getIntent().getStringExtra("intent_patientServerID");
        if (!mBooleanIsDisplayAllList) {
            // The tooth arrives as an int and is stored as text, so 12 becomes "12"; a missing
            // extra gives "0". It has to be text because it goes into a quoted SQL literal and
            // into NoteActivity's string extra.
            mStringZawNo = "" + getIntent().getIntExtra("intent_toothNumber", 0);
        }

        System.out.println("strPtientID-" + strPtientID);
        System.out.println("strServerPatientID-" + strServerPatientID);

        mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        mImageViewBack = (ImageView) findViewById(R.id.fragment_notes_list_imgview_back);
        mImageViewAddNotes = (ImageView) findViewById(R.id.fragment_notes_list_imageview_addnotes);
        mListViewNotes = (ListView) findViewById(R.id.listNotes);
        // Starts DentitionActivity with both patient ids and finishes, rather than returning to
        // whatever screen lies below in the back stack.
        mImageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NotesActivity.this, DentitionActivity.class);
                intent.putExtra("intent_patientID", strPtientID);
                intent.putExtra("intent_patientServerID", strServerPatientID);
                startActivity(intent);
                finish();
            }
        });
        mImageViewAddNotes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAdd();
            }
        });

        // Adding is offered only in single-tooth mode, where mStringZawNo holds the tooth a new
        // note belongs to.
        if (mBooleanIsDisplayAllList) {
            mImageViewAddNotes.setVisibility(View.GONE);
        } else {
            mImageViewAddNotes.setVisibility(View.VISIBLE);
        }

        // When online, the server fetch runs first and ends by reading the local table itself.
        // When offline, only the local table is read.
        if (mUtility.haveInternet()) {
            new PatientNotesList().execute();
        } else {
            if (mBooleanIsDisplayAllList) {
                getDBALLNotesList();
            } else {
                getDBNotesList();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Same navigation as the back image: DentitionActivity is started with both patient ids
        // before this screen finishes.
        Intent intent = new Intent(this, DentitionActivity.class);
        intent.putExtra("intent_patientID", strPtientID);
        intent.putExtra("intent_patientServerID", strServerPatientID);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Hides any progress shown through Utility before the activity is torn down.
        mUtility.HideProgress();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Dr32cApp.activityResumed();
    }

    private void onAdd() {
        Intent intent = new Intent(NotesActivity.this, NoteActivity.class);
        intent.putExtra("intent_patientID", strPtientID);
        intent.putExtra("intent_patientServerID", strServerPatientID);
        // Passed as a string; in all-notes mode it would be empty, but the add button is hidden in
        // that mode.
        intent.putExtra("intent_toothNumber", mStringZawNo);
        intent.putExtra("intent_isedit", false);
        // Request code 100 is the only one that onActivityResult acts on.
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is checked, so the list reloads whatever result NoteActivity
        // returns, including a cancel.
        if (requestCode == 100) {
            if (mUtility.haveInternet()) {
                new PatientNotesList().execute();
            } else {
                if (mBooleanIsDisplayAllList) {
                    getDBALLNotesList();
                } else {
                    getDBNotesList();
                }
            }
        }
    }

    // Doubles single quotes so a value can be placed inside a quoted SQL literal
    private static String escapeSql(String value) {
        // Null stays null, so the concatenated query would then contain the text null inside
        // quotes.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Reads this user's Active notes for the local patient and one tooth. The status value is a
     * fixed string, so it is not escaped.
     */
    private void getDBNotesList() {
        mArrayListZaws = new ArrayList<>();
        try {
            String sql = "select * from " + mDbHelper.mTablePatientNotes + " where "
                    + mDbHelper.mFieldUserId + " = '" + escapeSql(mStringUSerID) + "' AND "
                    + mDbHelper.mFieldAppClientID + " = '" + escapeSql(strPtientID) + "' AND "
                    + mDbHelper.mFieldZawID + " = '" + escapeSql(mStringZawNo) + "' AND "
                    + mDbHelper.mFieldNotesStatus + " = '" + mStringStatusActive + "'";
            System.out.println("Local url " + sql);
            // The holder's list has one entry per row, and each entry is looked up by column name.
            DataHolder mDataHolder = mDbHelper.read(sql);

            System.out.println("getDBNotesList : " + sql + " : " + mDataHolder.get_Listholder().size());
            if (mDataHolder != null) {
                for (int i = 0; i < mDataHolder.get_Listholder().size(); i++) {
                    System.out.println("UIID-" + mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldId));
                    ModelZaw mModelZaw = new ModelZaw();
                    // The local row id is stored both as the notes id and as the db notes id.
                    // Local soft deletes later match rows on the notes id.
                    mModelZaw.setPatinetNotesID(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldId));
                    mModelZaw.setUserId(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldUserId));
                    mModelZaw.setClientID(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldAppClientID));
                    mModelZaw.setZawNo(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldZawID));
                    mModelZaw.setPatientNotes(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldNotes));
                    mModelZaw.setPatientDate(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldNotesDate));
                    mModelZaw.setPatinetNotesColor(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldNotesColor));
                    mModelZaw.setDbNotesID(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldId));
                    // The server note id may be empty or "-1" for notes created offline. The
                    // delete handler checks both values to choose between a server call and a
                    // local update.
                    mModelZaw.setServer_notes_id(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldServerNotesId));
                    mModelZaw.setServer_client_id(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldServerClientID));

                    mArrayListZaws.add(mModelZaw);
                }
            }

            // Both branches attach a fresh adapter. In the empty case the extra notify makes the
            // list show zero rows.
            if (mArrayListZaws.size() >= 1) {
                mNotesAdapter = new PatinetNotesListAdapter(this);
                mListViewNotes.setAdapter(mNotesAdapter);
            } else {
                mNotesAdapter = new PatinetNotesListAdapter(this);
                mListViewNotes.setAdapter(mNotesAdapter);
                mNotesAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
        }
    }


    /**
     * Same as getDBNotesList but without the tooth filter, so every Active note of the patient is
     * listed.
     */
    private void getDBALLNotesList() {
        mArrayListZaws = new ArrayList<>();
        try {
            String sql = "select * from " + mDbHelper.mTablePatientNotes + " where "
                    + mDbHelper.mFieldUserId + " = '" + escapeSql(mStringUSerID) + "' AND "
                    + mDbHelper.mFieldAppClientID + " = '" + escapeSql(strPtientID) + "' AND "
                    + mDbHelper.mFieldNotesStatus + " = '" + mStringStatusActive + "'";
            System.out.println("Local url " + sql);
            DataHolder mDataHolder = mDbHelper.read(sql);

            System.out.println("getDBALLNotesList : " + sql + " : " + mDataHolder.get_Listholder().size());
            if (mDataHolder != null) {
                for (int i = 0; i < mDataHolder.get_Listholder().size(); i++) {
                    System.out.println("UIID-" + mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldId));
                    ModelZaw mModelZaw = new ModelZaw();
                    mModelZaw.setPatinetNotesID(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldId));
                    mModelZaw.setUserId(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldUserId));
                    mModelZaw.setClientID(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldAppClientID));
                    mModelZaw.setZawNo(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldZawID));
                    mModelZaw.setPatientNotes(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldNotes));
                    mModelZaw.setPatientDate(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldNotesDate));
                    mModelZaw.setPatinetNotesColor(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldNotesColor));
                    mModelZaw.setDbNotesID(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldId));
                    mModelZaw.setServer_notes_id(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldServerNotesId));
                    mModelZaw.setServer_client_id(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldServerClientID));

                    mArrayListZaws.add(mModelZaw);
                }
            }

            if (mArrayListZaws.size() >= 1) {
                mNotesAdapter = new PatinetNotesListAdapter(this);
                mListViewNotes.setAdapter(mNotesAdapter);
            } else {
                mNotesAdapter = new PatinetNotesListAdapter(this);
                mListViewNotes.setAdapter(mNotesAdapter);
                mNotesAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
        }
    }


    //Local DB

    public String CheckNotesExistInDB(String server_notes_id) {

        // Returns "-1" when no local row has this server note id; otherwise it returns that row's
        // server note id, which equals the argument. For example, a stored "57" returns "57". The
        // caller tests only for "-1".
        String existingId = "-1";
        DataHolder mDataHolder = new DataHolder();
        String sql = "select * from " + mDbHelper.mTablePatientNotes + " where " + mDbHelper.mFieldServerNotesId + "= '" + escapeSql(server_notes_id) + "'";
        mDataHolder = mDbHelper.read(sql);
        System.out.println("FragmentNotesList : " + sql + " : " + mDataHolder.get_Listholder().size());
        if (mDataHolder != null) {
            if (mDataHolder.get_Listholder().size() != 0) {
                existingId = mDataHolder.get_Listholder().get(0).get(mDbHelper.mFieldServerNotesId);
            }
        }

        return existingId;
    }


    //List adapter

    public class PatinetNotesListAdapter extends BaseAdapter {
        /**
         * Used only to inflate rows. The rows themselves come from the enclosing activity's
         * mArrayListZaws.
         */
        private Context context;
        /**
         * Display format for the "Last check" label, using the US locale so the digits and order
         * do not change with the device locale.
         */
        private SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

        public PatinetNotesListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Counts whichever list the activity holds at the moment, so it reflects a load only
            // once the list has been replaced.
            return mArrayListZaws.size();
        }

        @Override
        public Object getItem(int position) {
            return mArrayListZaws.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id comes from ModelZaw's hashCode.
            return getItem(position).hashCode();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows are inflated once and their child views cached in a ViewHolder tag;
            // recycled rows reuse that cache.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_note, parent, false);
                holder = new ViewHolder();
                holder.mTextViewToothNo = (TextView) convertView.findViewById(R.id.tooth);
                holder.mTextViewDate = (TextView) convertView.findViewById(R.id.lastcheck);
                holder.mTextViewNotes = (TextView) convertView.findViewById(R.id.content);
                holder.mImageViewRemove = (ImageView) convertView.findViewById(R.id.remove);
                holder.mLinearLayoutContainder = (LinearLayout) convertView.findViewById(R.id.container);
                convertView.setTag(holder);
            } else {
                holder = (NotesActivity.PatinetNotesListAdapter.ViewHolder) convertView.getTag();

            }
            holder.mTextViewToothNo.setText("Tooth : " + mArrayListZaws.get(position).getZawNo());
            holder.mTextViewNotes.setText(mArrayListZaws.get(position).getPatientNotes());
            // The stored color is the decimal text of an ARGB int written by onPostExecute. For
            // example, "-65536" parses to 0xFFFF0000, masking gives 0xFF0000, and formatting gives
            // "#FF0000". The mask drops alpha, so the background is always opaque.
            String hexColor = String.format("#%06X", (0xFFFFFF & Integer.parseInt(mArrayListZaws.get(position).getPatinetNotesColor())));
            holder.mLinearLayoutContainder.setBackgroundColor(Color.parseColor(hexColor));
            Date mdate = null;
            try {
                // Stored dates use the full date-time pattern and are shown again in dd/MM/yyyy
                // form.
                mdate = mSimpleDateFormat.parse(mArrayListZaws.get(position).getPatientDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            String date = sdf.format(mdate);
            holder.mTextViewDate.setText("Last check : " + date);

            // Tapping remove first asks for confirmation and deletes nothing until YES is pressed.
            holder.mImageViewRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder alertDialog;
                    // From Lollipop on, dialogs use the app's R.style.Dialog theme; older versions
                    // use the default.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        alertDialog = new AlertDialog.Builder(NotesActivity.this, R.style.Dialog);
                    } else {
                        alertDialog = new AlertDialog.Builder(NotesActivity.this);
                    }
                    alertDialog.setTitle("Confirmation");
                    alertDialog.setMessage("Are you sure you want delete this notes?");

                    alertDialog.setPositiveButton("YES",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    if (mUtility.haveInternet()) {
                                        // Only a note with a real server id (not null, not empty
                                        // and not "-1") is deleted on the server. Any other note
                                        // exists only locally and is soft-deleted in place.
                                        if (mArrayListZaws.get(position).getServer_notes_id() != null
                                                && !mArrayListZaws.get(position).getServer_notes_id().equals("") &&
                                                !mArrayListZaws.get(position).getServer_notes_id().equals("-1")) {
                                            new DeletePatientNotes(mArrayListZaws.get(position).getServer_notes_id()).execute();
                                        } else {
                                            // Soft delete: the status becomes Inactive, updated_at
                                            // is stamped and is_sync is set to "0". The list
                                            // queries then skip the row, and a later server
                                            // refresh leaves it alone because its update requires
                                            // is_sync "1".
                                            Date currentLocalTime = Calendar.getInstance().getTime();

                                            ContentValues mContentValues = new ContentValues();
                                            mContentValues.put(mDbHelper.mFieldNotesStatus, mStringStatusInActive);
                                            mContentValues.put(mDbHelper.mFieldUpdatedAt, mTimeFormateFull.format(currentLocalTime));
                                            mContentValues.put(mDbHelper.mFieldIsSync, "0");
                                            String[] mArray = {mArrayListZaws.get(position).getPatinetNotesID()};
                                            // Matches on the local row id, which getDBNotesList
                                            // stored as the notes id.
                                            mDbHelper.updateRecord(mDbHelper.mTablePatientNotes, mContentValues, mDbHelper.mFieldId + "=?", mArray);
                                            AlertDialog.Builder builder;
                                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                builder = new AlertDialog.Builder(NotesActivity.this, R.style.Dialog);
                                            } else {
                                                builder = new AlertDialog.Builder(NotesActivity.this);
                                            }
                                            // The message cannot be dismissed by tapping outside.
                                            // Its OK button runs the same online-or-offline reload
                                            // as onCreate.
                                            builder.setMessage("Notes Deleted Successfully")
                                                    .setCancelable(false)
                                                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            dialog.dismiss();
                                                            if (mUtility.haveInternet()) {
                                                                new PatientNotesList().execute();
                                                            } else {
                                                                if (mBooleanIsDisplayAllList) {
                                                                    getDBALLNotesList();
                                                                } else {
                                                                    getDBNotesList();
                                                                }
                                                            }
                                                        }
                                                    });
                                            builder.create().show();
                                        }
                                    } else {
                                        // Offline, every delete is local, even for notes that have
                                        // a server id. is_sync "0" marks the row as changed
                                        // locally.
                                        Date currentLocalTime = Calendar.getInstance().getTime();

                                        ContentValues mContentValues = new ContentValues();
                                        mContentValues.put(mDbHelper.mFieldNotesStatus, mStringStatusInActive);
                                        mContentValues.put(mDbHelper.mFieldUpdatedAt, mTimeFormateFull.format(currentLocalTime));
                                        mContentValues.put(mDbHelper.mFieldIsSync, "0");
                                        String[] mArray = {mArrayListZaws.get(position).getPatinetNotesID()};
                                        mDbHelper.updateRecord(mDbHelper.mTablePatientNotes, mContentValues, mDbHelper.mFieldId + "=?", mArray);
                                        AlertDialog.Builder builder;
                                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                            builder = new AlertDialog.Builder(NotesActivity.this, R.style.Dialog);
                                        } else {
                                            builder = new AlertDialog.Builder(NotesActivity.this);
                                        }
                                        builder.setMessage("Notes Deleted Successfully")
                                                .setCancelable(false)
                                                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        dialog.dismiss();
                                                        if (mUtility.haveInternet()) {
                                                            new PatientNotesList().execute();
                                                        } else {
                                                            if (mBooleanIsDisplayAllList) {
                                                                getDBALLNotesList();
                                                            } else {
                                                                getDBNotesList();
                                                            }
                                                        }
                                                    }
                                                });
                                        builder.create().show();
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
                }
            });

            // Tapping a row opens NoteActivity in edit mode with the row's tooth and model.
            // Passing the model through putExtra requires ModelZaw to be Serializable or
            // Parcelable.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("CLick", "click");
                    Intent intent = new Intent(NotesActivity.this, NoteActivity.class);
                    intent.putExtra("intent_patientID", strPtientID);
                    intent.putExtra("intent_patientServerID", strServerPatientID);
                    intent.putExtra("intent_toothNumber", mArrayListZaws.get(position).getZawNo());
                    intent.putExtra("intent_isedit", true);
                    intent.putExtra("intent_zawModel", mArrayListZaws.get(position));
                    // Shares request code 100 with onAdd, so saving an edit also reloads the list.
                    startActivityForResult(intent, 100);
                }
            });

            return convertView;
        }

        /**
         * Caches a row's child views so getView skips repeated findViewById calls on recycled
         * rows.
         */
        class ViewHolder {
            TextView mTextViewToothNo, mTextViewNotes, mTextViewDate;
            LinearLayout mLinearLayoutContainder;
            ImageView mImageViewRemove;
        }
    }

    //Web service call for the patient notes list
    public class PatientNotesList extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Stored in the shared field so onPostExecute can dismiss it. The cancel listener does
            // nothing.
            mProgressHUD = ProgressHUD.showDialog(NotesActivity.this, true, false,
                    new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                        }
                    });
        }

        @Override
        protected String doInBackground(String... params) {
            // Sends the user id, the server patient id and mStringZawNo, which is empty in
            // all-notes mode. Both branches make the same call.
            return mBooleanIsDisplayAllList ? mJsonParser.GetPatientZawNotesList(URLClass.PATIENT_NOTES_LIST,
                    mStringUSerID, strServerPatientID, mStringZawNo) : mJsonParser.GetPatientZawNotesList(URLClass.PATIENT_NOTES_LIST,
                    mStringUSerID, strServerPatientID, mStringZawNo);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (mProgressHUD != null) {
                mProgressHUD.dismiss();
            }
            // A null result skips the merge, but the local reload at the end still runs.
            if (result != null) {
                System.out.println("resultListNotes...." + result);
                try {
                    JSONObject mJsonObject = new JSONObject(result);
                    // Cleared before parsing; the reload at the end refills it from the local
                    // table.
                    mArrayListZaws = new ArrayList<ModelZaw>();
                    // success is read as a string and compared with "1" ignoring case. Any other
                    // value shows the server's message.
                    if (mJsonObject.getString("success").equalsIgnoreCase("1")) {
                        JSONArray mJsonArray = mJsonObject.getJSONArray("patient_notes_list");
                        if (mJsonArray.length() >= 1) {
                            Log.e("mJsonArraySize", "" + mJsonArray.length());
                            for (int i = 0; i < mJsonArray.length(); i++) {
                                JSONObject mJsonObjectPatient = mJsonArray.getJSONObject(i);
                                Date currentLocalTime = Calendar.getInstance().getTime();
                                ContentValues mContentValues = new ContentValues();
                                mContentValues.put(mDbHelper.mFieldUserId, mJsonObjectPatient.getString("user_id"));
                                // Stores the local patient id rather than a server value, so
                                // merged rows match the client-id filter of the local queries.
                                mContentValues.put(mDbHelper.mFieldAppClientID, strPtientID);
                                mContentValues.put(mDbHelper.mFieldZawID, mJsonObjectPatient.getString("patient_zaw_id"));
                                mContentValues.put(mDbHelper.mFieldNotes, mJsonObjectPatient.getString("patient_notes"));
                                // The server's color string is turned into an int and stored as
                                // decimal text. For example, "#FF0000" becomes "-65536", which the
                                // adapter turns back into a hex color.
                                mContentValues.put(mDbHelper.mFieldNotesColor, "" + Color.parseColor(mJsonObjectPatient.getString("patient_notes_color")));
                                mContentValues.put(mDbHelper.mFieldNotesStatus, mStringStatusActive);
                                mContentValues.put(mDbHelper.mFieldNotesDate, mJsonObjectPatient.getString("notes_date"));
                                mContentValues.put(mDbHelper.mFieldCreatedAt, mTimeFormateFull.format(currentLocalTime));
                                mContentValues.put(mDbHelper.mFieldUpdatedAt, mTimeFormateFull.format(currentLocalTime));
                                // is_sync "1" marks the row as matching the server. Rows with "0"
                                // are protected from this merge by the update's condition.
                                mContentValues.put(mDbHelper.mFieldIsSync, "1");
                                mContentValues.put(mDbHelper.mFieldServerClientID, mJsonObjectPatient.getString("client_id"));
                                mContentValues.put(mDbHelper.mFieldServerNotesId, mJsonObjectPatient.getString("patient_notes_id"));

                                System.out.println("IntCOlor-" + String.format("#%06X", (0xFFFFFF & Color.parseColor(mJsonObjectPatient.getString("patient_notes_color")))));

                                // Inserts a note whose server id is not stored yet; otherwise it
                                // goes to the update below.
                                String existingId = CheckNotesExistInDB(mJsonObjectPatient.getString("patient_notes_id"));
                                if (existingId.equalsIgnoreCase("-1")) {
                                    if (mDbHelper.insertRecord(mDbHelper.mTablePatientNotes, mContentValues) != -1) {
                                        System.out.println("Succeess");
                                    } else {
                                        System.out.println(" Failed Adding In Local DB");
                                    }
                                } else {
                                    // CheckNotesExistInDB returns the stored server id itself, so
                                    // this matches rows by server id, not by local row id. A row
                                    // changed here and not yet sent (is_sync "0") keeps its change.
                                    String[] mArray = {existingId, "1"};
                                    mDbHelper.updateRecord(mDbHelper.mTablePatientNotes, mContentValues, mDbHelper.mFieldServerNotesId + "=? AND " + mDbHelper.mFieldIsSync + "=?", mArray);
                                }
                            }
                        }
                    } else {
                        // Shown only when the response parses and success is not "1"; the list is
                        // still reloaded afterwards.
                        mUtility.errorDialog(mJsonObject.getString("message"));
                    }

                } catch (JSONException e) {
                }
            }

            // Runs after the merge whether or not the request succeeded, so the list shows the
            // local table including any rows just written.
            if (mBooleanIsDisplayAllList) {
                getDBALLNotesList();
            } else {
                getDBNotesList();
            }
        }
    }

    //Web services calling for DeletePatientNotes

    public class DeletePatientNotes extends AsyncTask<String, String, String> {
        /**
         * The note's server id, fixed when the task is created and sent as the only request value.
         */
        String mStringServerNotesId = "";

        public DeletePatientNotes(String mStringServerNotesId) {
            this.mStringServerNotesId = mStringServerNotesId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressHUD = ProgressHUD.showDialog(NotesActivity.this, true, false,
                    new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                        }
                    });
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs off the main thread; the raw response string, or null, goes to onPostExecute.
            return mJsonParser.DeletePatientZawNotes(URLClass.DELETE_PATIENT_NOTES,
                    mStringServerNotesId);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (mProgressHUD != null) {
                mProgressHUD.dismiss();
            }
            if (result != null) {
                System.out.println("resultDeleteNotes...." + result);
                try {
                    JSONObject mJsonObject = new JSONObject(result);
                    if (mJsonObject.getString("success").equalsIgnoreCase("1")) {
                        // Deletes the local row outright, matching on the server id echoed back in
                        // "patientnotes_id" rather than on the id that was sent.
                        String[] mArray = {mJsonObject.getString("patientnotes_id")};
                        mDbHelper.onDelete(mDbHelper.mTablePatientNotes, mDbHelper.mFieldServerNotesId + "=?", mArray);

                        AlertDialog.Builder builder;
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            builder = new AlertDialog.Builder(NotesActivity.this, R.style.Dialog);
                        } else {
                            builder = new AlertDialog.Builder(NotesActivity.this);
                        }
                        // As with local deletes, dismissing the confirmation reloads the list,
                        // from the server when online.
                        builder.setMessage("Notes Deleted Successfully")
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        if (mUtility.haveInternet()) {
                                            new PatientNotesList().execute();
                                        } else {
                                            if (mBooleanIsDisplayAllList) {
                                                getDBALLNotesList();
                                            } else {
                                                getDBNotesList();
                                            }
                                        }
                                    }
                                });
                        builder.create().show();
                    } else {
                        // On failure the local row stays and the list is not reloaded.
                        mUtility.errorDialog(mJsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                }
            }
        }
    }
}
