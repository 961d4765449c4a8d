/*
 * Shows a form to create or edit one drug record. When online it sends the record to the server,
 * and when offline it writes it straight to the local drug table. onCreate reads the edit flag
 * and, in edit mode, the parcelled drug model from the arguments. onCreateView fills the form,
 * adjusts the host activity's toolbar and wires the save button and the activity-owned delete
 * icon. The background tasks AddDrugs and DeleteDrugs read the same instance fields as the click
 * handlers (title, description, user id, model), which the handlers set before starting a task.
 * onDestroy restores the toolbar controls that onCreateView changed.
 */
package com.ixtevan.fragment;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.ixtevan.MainActivity;
import com.ixtevan.R;
import com.ixtevan.db.DBHelper;
import com.ixtevan.services.DrugList;
import com.ixtevan.services.JSONParser;
import com.ixtevan.utils.Constant;
import com.ixtevan.utils.URLClass;
import com.ixtevan.utils.Utility;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentAddDrugs extends Fragment {

    /**
     * Cast from getActivity() in onCreate, so this fragment can only be hosted by MainActivity;
     * its title, delete, sync and share views are used directly.
     */
    MainActivity mActivity;
    EditText mEditTextTitle, mEditTextDesc;
    Button mButtonAddDrug;

    Utility mUtility;
    JSONParser mJsonParser;

    /**
     * The title and description are overwritten from the form on each save click, then read by
     * AddDrugs in the background and in onPostExecute, so they must be set before execute().
     */
    String mStringTitle = "", mStringDescription = "", mStringUSerID = "";
    View createView;
    /**
     * A boxed Boolean that is unboxed at every check; it is assigned once in onCreate and never
     * changes afterwards.
     */
    private Boolean mBooleanIsEdit;
    /**
     * Assigned only when the edit flag is true; the update and delete paths read its local id and
     * server id from here.
     */
    private DrugList mDrugListModel;
    /**
     * The pattern yields sortable 24-hour timestamps, so a save at quarter past three in the
     * afternoon records hour 15, not 03.
     */
    private SimpleDateFormat mTimeFormateFull;
    /**
     * The status column values: saves always write Active, and local deletes write Inactive
     * instead of removing the row.
     */
    private String mStringStatusActive = "Active",mStringStatusInActive = "Inactive";

    DBHelper mDbHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = ((MainActivity) getActivity());
        mUtility = new Utility(mActivity);
        mJsonParser = new JSONParser();
        // The pattern-only constructor formats with the default locale and time zone, so stored
        // times are device-local.
        mTimeFormateFull = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        mDbHelper = new DBHelper(mActivity);
        // The user id comes from app preferences; it is stored on every inserted or updated row
        // and sent with every add or edit request.
        mStringUSerID = mUtility.getAppPrefString(Constant.USER_ID);

        // getArguments() is dereferenced before the null check below, so the caller must always
        // supply a Bundle; a missing key reads as false, which means add mode.
        mBooleanIsEdit = getArguments().getBoolean("intent_isEdit");

        if (mBooleanIsEdit) {
            Bundle mBundle = getArguments();
            // The model is stored under "intent_model_drug" and is only looked up when the flag
            // says edit mode.
            if (mBundle != null)
                mDrugListModel = mBundle.getParcelable("intent_model_drug");

        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        createView = inflater.inflate(R.layout.fragment_add_drugs, container, false);

        mEditTextTitle = (EditText) createView.findViewById(R.id.fragment_add_drugs_edit_title);
        mEditTextDesc = (EditText) createView.findViewById(R.id.fragment_add_drugs_edit_desc);
        mButtonAddDrug = (Button) createView.findViewById(R.id.fragment_add_drugs_btn_add);

        // Edit mode pre-fills the form from the model and also seeds the title and description
        // fields, so they hold the original values until the next save.
        if (mBooleanIsEdit) {
            mStringTitle = mDrugListModel.getDrug_title();
            mStringDescription = mDrugListModel.getDrug_desc();

            mEditTextTitle.setText(mStringTitle);
            mEditTextDesc.setText(mStringDescription);
            mButtonAddDrug.setText(getResources().getString(R.string.title_edit_drug));
            mActivity.mTextViewTitle.setText(getString(R.string.title_edit_drug));
            // While editing, the delete icon is shown and sync and share are hidden; onDestroy
            // resets all three.
            mActivity.mImageViewDelete.setVisibility(View.VISIBLE);
            mActivity.mTextViewSync.setVisibility(View.GONE);
            mActivity.mImageViewShare.setVisibility(View.GONE);
        } else {
            mButtonAddDrug.setText(getResources().getString(R.string.title_add_drug));
            mActivity.mTextViewTitle.setText(getString(R.string.title_add_drug));
        }

        // The save flow validates trimmed input first, then picks the server path when a
        // connection exists and the local database path otherwise.
        mButtonAddDrug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Trimming makes whitespace-only input count as empty; equalsIgnoreCase("") is
                // then just an emptiness test.
                mStringTitle = mEditTextTitle.getText().toString().trim();
                mStringDescription = mEditTextDesc.getText().toString().trim();

                if (mStringTitle.equalsIgnoreCase("")) {
                    mUtility.errorDialog("Please Enter Drug Title");
                } else if (mStringDescription.equalsIgnoreCase("")) {
                    mUtility.errorDialog("Please Enter Drug Desc");
                } else {
                    mUtility.hideKeyboard();
                    // A connection check happens on every click, so the same screen can save
                    // online once and offline the next time.
                    if (mUtility.haveInternet()) {
                        new AddDrugs().execute();
                    } else {
                        // An offline edit updates the existing local row in place; created-at is
                        // left alone, and the sync flag is written as "0", whereas a successful
                        // server save writes "1".
                        if(mBooleanIsEdit) {
                            Date myDate = Calendar.getInstance().getTime();
                            ContentValues mContentValues = new ContentValues();
                            mContentValues.put(DBHelper.mFieldUserId, mStringUSerID);
                            mContentValues.put(DBHelper.mFieldDrugTitle, mStringTitle);
                            mContentValues.put(DBHelper.mFieldDrugDesc, mStringDescription);
                            mContentValues.put(DBHelper.mFieldStatus, mStringStatusActive);
                            mContentValues.put(DBHelper.mFieldUpdatedAt, mTimeFormateFull.format(myDate));
                            mContentValues.put(DBHelper.mFieldIsSync, "0");
                            // The where clause matches the local primary key, taken from the
                            // model, not the server id.
                            String mArray[] = {mDrugListModel.getId()};
                            mDbHelper.updateRecord(mDbHelper.mTableDrug, mContentValues, mDbHelper.mFieldId + "=?", mArray);

                            AlertDialog.Builder builder;

                            // On API 21 and above the builder takes the app's Dialog style; older
                            // versions use the default theme.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                builder = new AlertDialog.Builder(mActivity, R.style.Dialog);
                            else
                                builder = new AlertDialog.Builder(mActivity);
                            // The dialog is not cancelable, so the only way out is OK, which
                            // closes the dialog and goes back via onBackPressed.
                            builder.setMessage("Drug updated successfully")
                                    .setCancelable(false)
                                    .setPositiveButton(mActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                            mActivity.onBackPressed();
                                        }
                                    });
                            builder.create().show();

                        }else{
                            // An offline add stamps created-at and updated-at from the same
                            // instant and uses server id "-1"; the online delete path treats "-1"
                            // as a drug with no server copy.
                            Date myDate = Calendar.getInstance().getTime();
                            ContentValues mContentValues = new ContentValues();
                            mContentValues.put(DBHelper.mFieldUserId, mStringUSerID);
                            mContentValues.put(DBHelper.mFieldDrugTitle, mStringTitle);
                            mContentValues.put(DBHelper.mFieldDrugDesc, mStringDescription);
                            mContentValues.put(DBHelper.mFieldStatus, mStringStatusActive);
                            mContentValues.put(DBHelper.mFieldCreatedAt, mTimeFormateFull.format(myDate));
                            mContentValues.put(DBHelper.mFieldUpdatedAt, mTimeFormateFull.format(myDate));
                            mContentValues.put(DBHelper.mFieldIsSync, "0");
                            mContentValues.put(DBHelper.mFieldDrugServerID, "-1");
                            // insertRecord returning -1 means the insert failed; that case only
                            // prints "fail", shows no dialog and keeps the typed values in the
                            // form.
                            if (mDbHelper.insertRecord(mDbHelper.mTableDrug, mContentValues) != -1) {
                                System.out.println("Succeess");
                                // The form is cleared before the confirmation dialog is shown, so
                                // the fields are already empty when the user taps OK.
                                mEditTextTitle.setText("");
                                mEditTextDesc.setText("");

                                AlertDialog.Builder builder;

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                    builder = new AlertDialog.Builder(mActivity, R.style.Dialog);
                                else
                                    builder = new AlertDialog.Builder(mActivity);
                                builder.setMessage("Drug Added successfully")
                                        .setCancelable(false)
                                        .setPositiveButton(mActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                                mActivity.onBackPressed();
                                            }
                                        });
                                builder.create().show();

                            } else {
                                System.out.println("fail");
                            }
                        }
                    }
                }
            }
        });


        // The click listener goes on the activity's shared delete icon and is replaced every time
        // this view is created; it uses mDrugListModel, which exists only in edit mode.
        mActivity.mImageViewDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                AlertDialog.Builder alertDialog;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    alertDialog = new AlertDialog.Builder(mActivity, R.style.Dialog);
                else
                    alertDialog = new AlertDialog.Builder(mActivity);
                alertDialog.setTitle("Confirmation");
                alertDialog.setMessage("Are you sure you want delete this Drug?");
                alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    // The confirmation dialog is closed first, so any progress or result dialog
                    // that follows is shown on its own.
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // When online, a drug that has a real server id is deleted through
                        // DeleteDrugs; otherwise it falls into the local soft delete below.
                        if (mUtility.haveInternet()) {
                            // Drugs never synced to the server are only marked inactive locally
                            if (mDrugListModel.getServer_drug_id() == null || mDrugListModel.getServer_drug_id().equals("") || mDrugListModel.getServer_drug_id().equals("-1")){
                                // The soft delete only changes status, updated-at and the sync
                                // flag; the row stays in the table, matched by its local id.
                                Date myDate = Calendar.getInstance().getTime();
                                ContentValues mContentValues = new ContentValues();
                                mContentValues.put(DBHelper.mFieldStatus, mStringStatusInActive);
                                mContentValues.put(DBHelper.mFieldUpdatedAt, mTimeFormateFull.format(myDate));
                                mContentValues.put(DBHelper.mFieldIsSync, "0");
                                String mArray[] = {mDrugListModel.getId()};
                                mDbHelper.updateRecord(mDbHelper.mTableDrug, mContentValues, mDbHelper.mFieldId + "=?", mArray);

                                AlertDialog.Builder builder;

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                    builder = new AlertDialog.Builder(mActivity, R.style.Dialog);
                                else
                                    builder = new AlertDialog.Builder(mActivity);
                                builder.setMessage("Drug Deleted Successfully")
                                        .setCancelable(false)
                                        .setPositiveButton(mActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                                mActivity.onBackPressed();
                                            }
                                        });
                                builder.create().show();
                            }else
                                new DeleteDrugs().execute();
                        }else{
                            // Offline, every drug is soft-deleted locally, including one that has
                            // a server id; its sync flag "0" marks the change as not yet sent.
                            Date myDate = Calendar.getInstance().getTime();
                            ContentValues mContentValues = new ContentValues();
                            mContentValues.put(DBHelper.mFieldStatus, mStringStatusInActive);
                            mContentValues.put(DBHelper.mFieldUpdatedAt, mTimeFormateFull.format(myDate));
                            mContentValues.put(DBHelper.mFieldIsSync, "0");
                            String mArray[] = {mDrugListModel.getId()};
                            mDbHelper.updateRecord(mDbHelper.mTableDrug, mContentValues, mDbHelper.mFieldId + "=?", mArray);

                            AlertDialog.Builder builder;

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                builder = new AlertDialog.Builder(mActivity, R.style.Dialog);
                            else
                                builder = new AlertDialog.Builder(mActivity);
                            builder.setMessage("Drug Deleted Successfully")
                                    .setCancelable(false)
                                    .setPositiveButton(mActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                            mActivity.onBackPressed();
                                        }
                                    });
                            builder.create().show();
                        }
                    }
                });
                // NO only closes the dialog and leaves the record unchanged.
                alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                alertDialog.show();

            }
        });

        return createView;
    }

    /**
     * The title is set again on resume so it is right when the fragment becomes visible again, not
     * just when the view is first created.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBooleanIsEdit)
            mActivity.mTextViewTitle.setText(getString(R.string.title_edit_drug));
        else
            mActivity.mTextViewTitle.setText(getString(R.string.title_add_drug));
    }

    @Override
    public void onDestroyView() {
        // Any progress dialog is hidden before the view is torn down, in case a task is still
        // running when the user leaves.
        mUtility.HideProgress();
        super.onDestroyView();
        mUtility.hideKeyboard();
    }


    /**
     * The toolbar is reset when the fragment is destroyed: delete hidden, sync shown, share
     * hidden, no matter which mode was used.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mActivity.mImageViewDelete.setVisibility(View.GONE);
        mActivity.mTextViewSync.setVisibility(View.VISIBLE);
        mActivity.mImageViewShare.setVisibility(View.GONE);
    }

    /**
     * Sends a server delete for the model's server id. If the response has success "1", the local
     * row whose server id matches the drug_id returned by the server is removed for good, unlike
     * the soft delete used on the other paths.
     */
    public class DeleteDrugs extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mUtility.ShowProgress();
        }


        @Override
        protected String doInBackground(String... params) {

            // Runs on a worker thread and reads mDrugListModel, which the UI thread does not
            // reassign after onCreate.
            return mJsonParser.DeleteDrugs(URLClass.DELETE_Drug, mDrugListModel.getServer_drug_id());
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The progress dialog is hidden only while the fragment is still attached;
            // onDestroyView hides it otherwise.
            if (isAdded())
                mUtility.HideProgress();

            // A null result, meaning the request returned nothing, leaves the screen unchanged
            // with no message.
            if (result != null) {
                System.out.println("result...." + result);

                try {
                    JSONObject mJsonObject = new JSONObject(result);

                    // success is compared as the string "1". A missing key throws JSONException,
                    // which the empty catch swallows, so nothing is shown.
                    if (mJsonObject.getString("success").equalsIgnoreCase("1")) {
                        String mArray[] = {mJsonObject.getString("drug_id")};
                        // The row is matched on the server-id column using drug_id from the
                        // response, not the local primary key.
                        mDbHelper.onDelete(mDbHelper.mTableDrug, mDbHelper.mFieldDrugServerID + "=?", mArray);

                        AlertDialog.Builder builder;

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                            builder = new AlertDialog.Builder(mActivity, R.style.Dialog);
                        else
                            builder = new AlertDialog.Builder(mActivity);
                        builder.setMessage("Drug Deleted Successfully")
                                .setCancelable(false)
                                .setPositiveButton(mActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        mActivity.onBackPressed();
                                    }
                                });
                        builder.create().show();
                    } else {
                        // Any other success value shows the server's own message in an error
                        // dialog and leaves the local row as it was.
                        mUtility.errorDialog(mJsonObject.getString("message"));
                    }
                } catch (JSONException ignored) {

                }
            }
        }
    }

    /**
     * Saves through the server. Edit mode calls the edit endpoint with the model's server id and
     * flag true, and add mode calls the add endpoint with an empty id and flag false. On success
     * the local table mirrors the change, marked as synced.
     */
    public class AddDrugs extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mUtility.ShowProgress();
        }


        @Override
        protected String doInBackground(String... params) {
            // The mode, user id, title and description are read on the worker thread; the save
            // handler set them just before execute().
            if (mBooleanIsEdit) {
                return mJsonParser.AddDrugs(URLClass.EDIT_Drug, mStringUSerID, mDrugListModel.getServer_drug_id(), mStringTitle, mStringDescription, true);
            } else
                return mJsonParser.AddDrugs(URLClass.ADD_Drug, mStringUSerID, "", mStringTitle, mStringDescription, false);

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (isAdded())
                mUtility.HideProgress();

            if (result != null) {
                System.out.println("result...." + result);

                try {
                    JSONObject mJsonObject = new JSONObject(result);

                    // Only a success value of "1" writes to the local database; other responses
                    // show the server message and change nothing locally.
                    if (mJsonObject.getString("success").equalsIgnoreCase("1")) {
                        if (mBooleanIsEdit) {
                            Date myDate = Calendar.getInstance().getTime();
                            ContentValues mContentValues = new ContentValues();
                            mContentValues.put(DBHelper.mFieldUserId, mStringUSerID);
                            mContentValues.put(DBHelper.mFieldDrugTitle, mStringTitle);
                            mContentValues.put(DBHelper.mFieldDrugDesc, mStringDescription);
                            mContentValues.put(DBHelper.mFieldStatus, mStringStatusActive);
                            mContentValues.put(DBHelper.mFieldUpdatedAt, mTimeFormateFull.format(myDate));
                            // After a confirmed edit, the row is marked synced ("1"), and its
                            // server id is replaced with the drug_id from the response.
                            mContentValues.put(DBHelper.mFieldIsSync, "1");
                            mContentValues.put(DBHelper.mFieldDrugServerID, mJsonObject.getString("drug_id"));
                            String mArray[] = {mDrugListModel.getId()};
                            mDbHelper.updateRecord(mDbHelper.mTableDrug, mContentValues, mDbHelper.mFieldId + "=?", mArray);

                            AlertDialog.Builder builder;

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                builder = new AlertDialog.Builder(mActivity, R.style.Dialog);
                            else
                                builder = new AlertDialog.Builder(mActivity);
                            builder.setMessage("Drug Updated Successfully")
                                    .setCancelable(false)
                                    .setPositiveButton(mActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                            mActivity.onBackPressed();
                                        }
                                    });
                            builder.create().show();
                        } else {
                            Date myDate = Calendar.getInstance().getTime();
                            ContentValues mContentValues = new ContentValues();
                            mContentValues.put(DBHelper.mFieldUserId, mStringUSerID);
                            mContentValues.put(DBHelper.mFieldDrugTitle, mStringTitle);
                            mContentValues.put(DBHelper.mFieldDrugDesc, mStringDescription);
                            mContentValues.put(DBHelper.mFieldStatus, mStringStatusActive);
                            // A server-confirmed add inserts a new local row that already carries
                            // the server's drug_id and sync flag "1", so it needs no later upload.
                            mContentValues.put(DBHelper.mFieldCreatedAt, mTimeFormateFull.format(myDate));
                            mContentValues.put(DBHelper.mFieldUpdatedAt, mTimeFormateFull.format(myDate));
                            mContentValues.put(DBHelper.mFieldIsSync, "1");
                            mContentValues.put(DBHelper.mFieldDrugServerID, mJsonObject.getString("drug_id"));
                            if (mDbHelper.insertRecord(mDbHelper.mTableDrug, mContentValues) != -1) {
                                System.out.println("Succeess");
                                AlertDialog.Builder builder;

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                    builder = new AlertDialog.Builder(mActivity, R.style.Dialog);
                                else
                                    builder = new AlertDialog.Builder(mActivity);
                                // Unlike the other success dialogs, this one shows the server's
                                // message text rather than a fixed string.
                                builder.setMessage(mJsonObject.getString("message"))
                                        .setCancelable(false)
                                        .setPositiveButton(mActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                                mActivity.onBackPressed();
                                            }
                                        });
                                builder.create().show();
                            } else {
                                System.out.println("fail");
                            }
                        }
                        // The form is cleared after both the edit and add branches, including when
                        // the local insert printed "fail".
                        mEditTextTitle.setText("");
                        mEditTextDesc.setText("");

                    } else {
                        // On a non-success response the typed values stay in the form, so the user
                        // can retry.
                        mUtility.errorDialog(mJsonObject.getString("message"));
                    }
                } catch (JSONException ignored) {
                }
            }
        }
    }
}
