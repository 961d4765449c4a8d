/*
 * Lets the user create a new treatment or edit and delete an existing one, keeping a local
 * database table and a remote server in step. onCreate reads the fragment arguments to choose add
 * or edit mode. onCreateView fills the form, sets the host activity's header and icons, and wires
 * the save, duration and delete actions. Saving goes through AddTreatment when a connection exists
 * and writes the row with sync flag "1", or writes the local row directly with flag "0" when
 * offline. Deleting either runs DeleteTreatment, which removes the row, or marks the row Inactive
 * to sync later.
 */
package com.ixtevan.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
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
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ixtevan.MainActivity;
import com.ixtevan.R;
import com.ixtevan.db.DBHelper;
import com.ixtevan.services.JSONParser;
import com.ixtevan.services.TreatmentList;
import com.ixtevan.utils.Constant;
import com.ixtevan.utils.URLClass;
import com.ixtevan.utils.Utility;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentAddTreatment extends Fragment {
    Button mButtonAdd;
    MainActivity mActivity;
    Utility mUtility;
    JSONParser mJsonParser;
    DBHelper mDbHelper;
    TextView mTextViewTime;
    View createView;
    EditText mEditTextTitle, mEditTextDesc, mEditTextPrice;
    /**
     * Form values are copied here from the inputs when save is pressed, so AddTreatment's
     * background step and the offline database writes all read the same snapshot.
     */
    String mStringTitle = "", mStringDescription = "", mStringUSerID = "", mStringTime = "", mStringPrice = "";
    private LinearLayout mLinearLayoutSelectTime;
    /**
     * Set once in onCreate from the arguments and then read by onCreateView, onResume and
     * AddTreatment to pick between the add and edit paths.
     */
    private Boolean mBooleanIsEdit;
    private TreatmentList mTreatmentListModel;
    /**
     * Formats the created and updated timestamps written to the local table, e.g. a save at
     * 9:05:07 on the first of March 2024 is stored as "2024-03-01 09:05:07".
     */
    private SimpleDateFormat mTimeFormateFull;
    /**
     * The status strings go into the status column: deleting without a confirmed server copy
     * stores "Inactive" instead of removing the row. The hour labels are shown by the duration
     * picker, where picker value 1 maps to index 0, "1 Hrs", and value 24 maps to "24 Hrs".
     */
    private String mStringStatusActive = "Active", mStringStatusInActive = "Inactive", mStringsHours[] = {"1 Hrs", "2 Hrs", "3 Hrs", "4 Hrs", "5 Hrs", "6 Hrs", "7 Hrs", "8 Hrs", "9 Hrs", "10 Hrs", "11 Hrs", "12 Hrs", "13 Hrs", "14 Hrs", "15 Hrs", "16 Hrs", "17 Hrs", "18 Hrs", "19 Hrs", "20 Hrs", "21 Hrs", "22 Hrs", "23 Hrs", "24 Hrs"};
    /**
     * Static, so the OK and Cancel listeners created in showNumberPicker dismiss whichever dialog
     * was built most recently.
     */
    private static Dialog mDialogTreatmentTime;
    static final int TIME_DIALOG_ID = 1111;
    private int hour;
    private int minute;
    private TimePickerDialog mTimePickerDialog;
    /**
     * Called by the TimePickerDialog that setTime builds; it stores the picked clock time as an
     * unpadded "H:m:00" string, e.g. 9 and 5 give "9:5:00", and shows a 12-hour form through
     * updateTime.
     */
    private TimePickerDialog.OnTimeSetListener timePickerListener =
            new TimePickerDialog.OnTimeSetListener() {
                public void onTimeSet(TimePicker view, int hourOfDay, int minutes) {
                    hour = hourOfDay;
                    minute = minutes;
                    mStringTime = hour + ":" + minute + ":00";
                    updateTime(hour, minute);
                }
            };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be MainActivity, whose shared header views this fragment
        // changes later.
        mActivity = (MainActivity) getActivity();
        mUtility = new Utility(mActivity);
        mJsonParser = new JSONParser();
        mStringUSerID = mUtility.getAppPrefString(Constant.USER_ID);
        // getArguments() is used without a null check here, so the fragment must be created with
        // an arguments bundle; a missing key reads as false, meaning add mode.
        mBooleanIsEdit = getArguments().getBoolean("intent_isEditTreatment");
        if (mBooleanIsEdit) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                // In edit mode the parcelled model supplies the local id used in update WHERE
                // clauses and the server id used for server edits and deletes.
                mTreatmentListModel = bundle.getParcelable("intent_model_treatment");
                System.out.println("idddd" + mTreatmentListModel.getId());
            }
        }
        mTimeFormateFull = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // One helper instance is created per fragment and serves every local insert, update and
        // delete below.
        mDbHelper = new DBHelper(mActivity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        createView = inflater.inflate(R.layout.fragment_add_treatment, container, false);
        mEditTextTitle = (EditText) createView.findViewById(R.id.fragment_add_treatment_edit_title);
        mEditTextDesc = (EditText) createView.findViewById(R.id.fragment_add_treatment_edit_desc);
        mTextViewTime = (TextView) createView.findViewById(R.id.fragment_add_treatment_edit_time);
        mEditTextPrice = (EditText) createView.findViewById(R.id.fragment_add_treatment_edit_price);
        mLinearLayoutSelectTime = (LinearLayout) createView.findViewById(R.id.fragment_add_treatment_linearlayout_selecttime);
        mButtonAdd = (Button) createView.findViewById(R.id.fragment_add_treatment_btn_add);
        // Edit mode copies the model's values into both the string fields and the inputs, so an
        // unchanged save sends the original values back.
        if (mBooleanIsEdit) {
            mStringTitle = mTreatmentListModel.getTreatment_title();
            mStringDescription = mTreatmentListModel.getTreatment_desc();
            mStringPrice = mTreatmentListModel.getTreatment_price();
            mStringTime = mTreatmentListModel.getTreatment_time();
            mEditTextTitle.setText(mStringTitle);
            mEditTextDesc.setText(mStringDescription);
            mTextViewTime.setText(mStringTime);
            mEditTextPrice.setText(mStringPrice);
            mActivity.mTextViewTitle.setText(getResources().getString(R.string.title_edit_treatment));
            mButtonAdd.setText(getResources().getString(R.string.title_edit_treatment));
            // The delete icon belongs to the activity; it is shown only when editing, and
            // onDestroy hides it again.
            mActivity.mImageViewDelete.setVisibility(View.VISIBLE);
            mActivity.mImageViewShare.setVisibility(View.GONE);
            mActivity.mTextViewSync.setVisibility(View.GONE);
            mEditTextTitle.setEnabled(true);
        } else {
            mButtonAdd.setText(getResources().getString(R.string.title_add_treatment));
            mActivity.mTextViewTitle.setText(getResources().getString(R.string.title_add_treatment));
        }
        // Tapping the duration row opens the hour picker, whose result replaces the text later
        // read as the treatment time.
        mLinearLayoutSelectTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNumberPicker();
            }
        });
        mButtonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed values are stored in the fields before validation, so whitespace-only
                // input counts as empty and AddTreatment later sends the trimmed text.
                mStringTitle = mEditTextTitle.getText().toString().trim();
                mStringDescription = mEditTextDesc.getText().toString().trim();
                mStringTime = mTextViewTime.getText().toString().trim();
                mStringPrice = mEditTextPrice.getText().toString().trim();
                // Checks run in form order and only the first empty field is reported, e.g. an
                // empty title and an empty price show only the title error.
                if (mStringTitle.equalsIgnoreCase("")) {
                    mUtility.errorDialog("Please Enter Treatment Title");
                } else if (mStringDescription.equalsIgnoreCase("")) {
                    mUtility.errorDialog("Please Enter Treatment Desc");
                } else if (mStringTime.equalsIgnoreCase("")) {
                    mUtility.errorDialog("Please Enter Treatment Time");
                } else if (mStringPrice.equalsIgnoreCase("")) {
                    mUtility.errorDialog("Please Enter Treatment Price");
                } else {
                    // A connection sends the change to the server first; without one the change is
                    // written only locally and flagged as unsynced.
                    if (mUtility.haveInternet()) {
                        new AddTreatment().execute();
                    } else {
                        if (mBooleanIsEdit) {
                            // Offline edit: updates the existing row by its local id, refreshes
                            // only the updated timestamp so the created time is kept, and sets the
                            // sync flag to "0" so the row is marked as not yet sent.
                            Date currentLocalTime = Calendar.getInstance().getTime();
                            ContentValues mContentValues = new ContentValues();
                            mContentValues.put(DBHelper.mFieldUserId, mStringUSerID);
                            mContentValues.put(DBHelper.mFieldTreatmentTitle, mStringTitle);
                            mContentValues.put(DBHelper.mFieldTreatmentDesc, mStringDescription);
                            mContentValues.put(DBHelper.mFieldTreatmentPrice, mStringPrice);
                            mContentValues.put(DBHelper.mFieldTreatmentTime, mStringTime);
                            mContentValues.put(DBHelper.mFieldTratmentDefault, "N");
                            mContentValues.put(DBHelper.mFieldStatus, mStringStatusActive);
                            mContentValues.put(DBHelper.mFieldUpdatedAt, mTimeFormateFull.format(currentLocalTime));
                            mContentValues.put(DBHelper.mFieldIsSync, "0");
                            String mArray[] = new String[]{mTreatmentListModel.getId()};
                            // The "=?" placeholder is bound to the model's local id from the
                            // array, so exactly the edited row is targeted.
                            mDbHelper.updateRecord(mDbHelper.mTableTreatment, mContentValues, DBHelper.mFieldId + "=?", mArray);
                            AlertDialog.Builder builder;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                builder = new AlertDialog.Builder(mActivity, R.style.Dialog);
                            } else {
                                builder = new AlertDialog.Builder(mActivity);
                            }
                            // The dialog cannot be cancelled; its OK button dismisses it and pops
                            // this fragment through the activity's back handling.
                            builder.setMessage("Treatment updated successfully")
                                    .setCancelable(false)
                                    .setPositiveButton(mActivity.getString(R.string.ok),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.dismiss();
                                                    mActivity.onBackPressed();
                                                }
                                            }
                                    );
                            builder.create().show();
                        } else {
                            // Offline add: inserts a new row whose created and updated times are
                            // the same instant, with default flag "N", status Active and sync flag
                            // "0".
                            Date currentLocalTime = Calendar.getInstance().getTime();
                            ContentValues mContentValues = new ContentValues();
                            mContentValues.put(DBHelper.mFieldUserId, mStringUSerID);
                            mContentValues.put(DBHelper.mFieldTreatmentTitle, mStringTitle);
                            mContentValues.put(DBHelper.mFieldTreatmentDesc, mStringDescription);
                            mContentValues.put(DBHelper.mFieldTreatmentPrice, mStringPrice);
                            mContentValues.put(DBHelper.mFieldTreatmentTime, mStringTime);
                            mContentValues.put(DBHelper.mFieldTratmentDefault, "N");
                            mContentValues.put(DBHelper.mFieldStatus, mStringStatusActive);
                            mContentValues.put(DBHelper.mFieldCreatedAt, mTimeFormateFull.format(currentLocalTime));
                            mContentValues.put(DBHelper.mFieldUpdatedAt, mTimeFormateFull.format(currentLocalTime));
                            mContentValues.put(DBHelper.mFieldIsSync, "0");
                            // A result of -1 is treated as a failed insert, in which case only a
                            // console line is printed and no dialog appears.
                            if (mDbHelper.insertRecord(DBHelper.mTableTreatment, mContentValues) != -1) {
                                System.out.println("Succeess");
                                // Only title and description are cleared; price and duration keep
                                // their text until the fragment is closed.
                                mEditTextTitle.setText("");
                                mEditTextDesc.setText("");
                                AlertDialog.Builder builder;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    builder = new AlertDialog.Builder(mActivity, R.style.Dialog);
                                } else {
                                    builder = new AlertDialog.Builder(mActivity);
                                }
                                builder.setMessage("Treatment Added successfully")
                                        .setCancelable(false)
                                        .setPositiveButton(mActivity.getString(R.string.ok),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        dialog.dismiss();
                                                        mActivity.onBackPressed();
                                                    }
                                                }
                                        );
                                builder.create().show();
                            } else {
                                System.out.println("fail");
                            }
                        }
                    }
                }
            }
        });
        // The listener is placed on the activity's shared delete icon, which is visible only in
        // edit mode, so every branch below reads the model.
        mActivity.mImageViewDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialog;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    alertDialog = new AlertDialog.Builder(mActivity, R.style.Dialog);
                } else {
                    alertDialog = new AlertDialog.Builder(mActivity);
                }
                alertDialog.setTitle("Confirmation");
                alertDialog.setMessage("Are you sure you want delete this treatment?");
                alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        if (mUtility.haveInternet()) {
                            // A server id that is null, empty or "-1" means the row has no server
                            // copy, so there is nothing to delete remotely and the row is marked
                            // deleted locally instead.
                            if (mTreatmentListModel.getServer_treatment_id() != null && !mTreatmentListModel.getServer_treatment_id().equals("") && !mTreatmentListModel.getServer_treatment_id().equals("-1")) {
                                new DeleteTreatment().execute();
                            } else {
                                // Soft delete: the row stays in the table with status Inactive and
                                // sync flag "0", leaving it marked as not yet sent.
                                Date currentLocalTime = Calendar.getInstance().getTime();
                                ContentValues mContentValues = new ContentValues();
                                mContentValues.put(DBHelper.mFieldStatus, mStringStatusInActive);
                                mContentValues.put(DBHelper.mFieldUpdatedAt, mTimeFormateFull.format(currentLocalTime));
                                mContentValues.put(DBHelper.mFieldIsSync, "0");
                                String mArray[] = new String[]{mTreatmentListModel.getId()};
                                mDbHelper.updateRecord(mDbHelper.mTableTreatment, mContentValues, DBHelper.mFieldId + "=?", mArray);
                                AlertDialog.Builder builder;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    builder = new AlertDialog.Builder(mActivity, R.style.Dialog);
                                } else {
                                    builder = new AlertDialog.Builder(mActivity);
                                }
                                builder.setMessage("Treatment Deleted Successfully")
                                        .setCancelable(false)
                                        .setPositiveButton(mActivity.getString(R.string.ok),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        dialog.dismiss();
                                                        mActivity.onBackPressed();
                                                    }
                                                }
                                        );
                                builder.create().show();
                            }
                        } else {
                            // Offline delete uses the same soft delete whatever the server id, so
                            // a row that exists on the server is also only marked Inactive until
                            // it is synced.
                            Date currentLocalTime = Calendar.getInstance().getTime();
                            ContentValues mContentValues = new ContentValues();
                            mContentValues.put(DBHelper.mFieldStatus, mStringStatusInActive);
                            mContentValues.put(DBHelper.mFieldUpdatedAt, mTimeFormateFull.format(currentLocalTime));
                            mContentValues.put(DBHelper.mFieldIsSync, "0");
                            String mArray[] = new String[]{mTreatmentListModel.getId()};
                            mDbHelper.updateRecord(mDbHelper.mTableTreatment, mContentValues, DBHelper.mFieldId + "=?", mArray);
                            AlertDialog.Builder builder;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                builder = new AlertDialog.Builder(mActivity, R.style.Dialog);
                            } else {
                                builder = new AlertDialog.Builder(mActivity);
                            }
                            builder.setMessage("Treatment Deleted Successfully")
                                    .setCancelable(false)
                                    .setPositiveButton(mActivity.getString(R.string.ok),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.dismiss();
                                                    mActivity.onBackPressed();
                                                }
                                            }
                                    );
                            builder.create().show();
                        }
                    }
                });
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
     * Converts a 24-hour time to a 12-hour label: 0 becomes 12 AM, 12 stays 12 PM, 13 becomes 1
     * PM, and minutes under ten get a leading zero, e.g. 9 and 5 give "9:05 AM".
     */
    private void updateTime(int hours, int mins) {
        String timeSet = "";
        if (hours > 12) {
            hours -= 12;
            timeSet = "PM";
        } else if (hours == 0) {
            hours += 12;
            timeSet = "AM";
        } else if (hours == 12)
            timeSet = "PM";
        else
            timeSet = "AM";
        // The hour is left unpadded, so 9 o'clock shows as "9" while the minutes always have two
        // digits.
        String minutes = "";
        if (mins < 10)
            minutes = "0" + mins;
        else
            minutes = String.valueOf(mins);
        // Append in a StringBuilder
        String aTime = new StringBuilder().append(hours).append(':')
                .append(minutes).append(" ").append(timeSet).toString();
        mTextViewTime.setText(aTime);
    }

    /**
     * Builds a fresh dialog on each call from the custom picker layout; the value the user
     * confirms replaces the duration text in the form.
     */
    public void showNumberPicker() {
        mDialogTreatmentTime = new Dialog(mActivity);
        mDialogTreatmentTime.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialogTreatmentTime.setContentView(R.layout.custom_number_pickr);
        Button btnCancel = (Button) mDialogTreatmentTime.findViewById(R.id.custom_calender_btn_cancel);
        Button btnOk = (Button) mDialogTreatmentTime.findViewById(R.id.custom_calender_btn_ok);
        final NumberPicker mNumberPicker = (NumberPicker) mDialogTreatmentTime.findViewById(R.id.custom_calender_np_date);
        // The range 1 to 24 has 24 values, which matches the 24 labels set below;
        // setDisplayedValues needs the label count to cover the range.
        mNumberPicker.setMaxValue(24);
        mNumberPicker.setMinValue(1);
        mNumberPicker.setWrapSelectorWheel(false);
        mNumberPicker.setDisplayedValues(mStringsHours);
        mNumberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The plain number is stored, not the label, e.g. choosing "3 Hrs" sets the text
                // to "3", and the save click reads that text as the treatment time.
                mTextViewTime.setText(String.valueOf(mNumberPicker.getValue()));
                mDialogTreatmentTime.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogTreatmentTime.dismiss();
            }
        });
        mDialogTreatmentTime.show();
    }

    /**
     * An empty string seeds the picker with the current clock time; any other string leaves the
     * previously stored hour and minute fields as the starting value instead of parsing the text.
     */
    public void setTime(String mStringTime) {
        if (mStringTime.equalsIgnoreCase("")) {
            final Calendar c = Calendar.getInstance();
            hour = c.get(Calendar.HOUR_OF_DAY);
            minute = c.get(Calendar.MINUTE);
        }
        // The false flag gives a 12-hour picker, and the chosen time comes back through
        // timePickerListener.
        mTimePickerDialog = new TimePickerDialog(mActivity, timePickerListener, hour, minute, false);
        mTimePickerDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The header title belongs to the activity, so it is set again whenever this fragment
        // resumes, to show add or edit to match the mode.
        if (mBooleanIsEdit) {
            mActivity.mTextViewTitle.setText(getString(R.string.title_edit_treatment));
        } else {
            mActivity.mTextViewTitle.setText(getString(R.string.title_add_treatment));
        }
    }

    @Override
    public void onDestroyView() {
        // Hides any progress indicator still showing from a running task before the view goes
        // away; the keyboard is hidden afterwards.
        mUtility.HideProgress();
        super.onDestroyView();
        mUtility.hideKeyboard();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Restores the activity's default header state: the delete and share icons are hidden and
        // the sync label is shown again.
        mActivity.mImageViewDelete.setVisibility(View.GONE);
        mActivity.mImageViewShare.setVisibility(View.GONE);
        mActivity.mTextViewSync.setVisibility(View.VISIBLE);

    }

    /**
     * Sends the form to the server, then mirrors a successful save into the local table with sync
     * flag "1" and the id the server returns.
     */
    public class AddTreatment extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mUtility.ShowProgress();
        }

        protected String doInBackground(String... args) {
            // Edit sends the existing server id with the edit URL and a true flag; add sends an
            // empty id with the add URL and a false flag.
            if (mBooleanIsEdit) {
                return mJsonParser.AddTreatment(URLClass.EDIT_Treatment, mStringUSerID, mTreatmentListModel.getServer_treatment_id(), mStringTitle, mStringDescription, mStringPrice, mStringTime, true);
            } else {
                return mJsonParser.AddTreatment(URLClass.ADD_Treatment, mStringUSerID, "", mStringTitle, mStringDescription, mStringPrice, mStringTime, false);
            }
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The progress indicator is hidden only while the fragment is still attached; a
            // detached fragment already hid it in onDestroyView.
            if (isAdded())
                mUtility.HideProgress();
            // A null reply produces no dialog and no local write, leaving the form as it was.
            if (result != null) {
                System.out.println("result...." + result);
                try {
                    JSONObject mJsonObject = new JSONObject(result);
                    // The server marks success with the string "1"; any other value shows the
                    // server's own message instead.
                    if (mJsonObject.getString("success").equalsIgnoreCase("1")) {
                        // Edit success updates the row by local id, sets sync flag "1" and stores
                        // the server's treatment id, so later deletes can go through the server.
                        if (mBooleanIsEdit) {
                            Date currentLocalTime = Calendar.getInstance().getTime();
                            ContentValues mContentValues = new ContentValues();
                            mContentValues.put(DBHelper.mFieldUserId, mStringUSerID);
                            mContentValues.put(DBHelper.mFieldTreatmentTitle, mStringTitle);
                            mContentValues.put(DBHelper.mFieldTreatmentDesc, mStringDescription);
                            mContentValues.put(DBHelper.mFieldTreatmentPrice, mStringPrice);
                            mContentValues.put(DBHelper.mFieldTreatmentTime, mStringTime);
                            mContentValues.put(DBHelper.mFieldTratmentDefault, "N");
                            mContentValues.put(DBHelper.mFieldStatus, mStringStatusActive);
                            mContentValues.put(DBHelper.mFieldUpdatedAt, mTimeFormateFull.format(currentLocalTime));
                            mContentValues.put(DBHelper.mFieldIsSync, "1");
                            mContentValues.put(DBHelper.mFieldServerTreatmentId, mJsonObject.getString("treatment_id"));
                            String mArray[] = new String[]{mTreatmentListModel.getId()};
                            mDbHelper.updateRecord(mDbHelper.mTableTreatment, mContentValues, DBHelper.mFieldId + "=?", mArray);
                            AlertDialog.Builder builder;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                builder = new AlertDialog.Builder(mActivity, R.style.Dialog);
                            } else {
                                builder = new AlertDialog.Builder(mActivity);
                            }
                            builder.setMessage("Treatment updated successfully")
                                    .setCancelable(false)
                                    .setPositiveButton(mActivity.getString(R.string.ok),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.dismiss();
                                                    mActivity.onBackPressed();
                                                }
                                            }
                                    );
                            builder.create().show();
                        } else {
                            // Add success inserts the row with the returned server id already set,
                            // so no later sync is needed for it.
                            Date currentLocalTime = Calendar.getInstance().getTime();
                            ContentValues mContentValues = new ContentValues();
                            mContentValues.put(DBHelper.mFieldUserId, mStringUSerID);
                            mContentValues.put(DBHelper.mFieldTreatmentTitle, mStringTitle);
                            mContentValues.put(DBHelper.mFieldTreatmentDesc, mStringDescription);
                            mContentValues.put(DBHelper.mFieldTreatmentPrice, mStringPrice);
                            mContentValues.put(DBHelper.mFieldTreatmentTime, mStringTime);
                            mContentValues.put(DBHelper.mFieldTratmentDefault, "N");
                            mContentValues.put(DBHelper.mFieldStatus, mStringStatusActive);
                            mContentValues.put(DBHelper.mFieldCreatedAt, mTimeFormateFull.format(currentLocalTime));
                            mContentValues.put(DBHelper.mFieldUpdatedAt, mTimeFormateFull.format(currentLocalTime));
                            mContentValues.put(DBHelper.mFieldIsSync, "1");
                            mContentValues.put(DBHelper.mFieldServerTreatmentId, mJsonObject.getString("treatment_id"));
                            if (mDbHelper.insertRecord(DBHelper.mTableTreatment, mContentValues) != -1) {
                                System.out.println("Succeess");
                                AlertDialog.Builder builder;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    builder = new AlertDialog.Builder(mActivity, R.style.Dialog);
                                } else {
                                    builder = new AlertDialog.Builder(mActivity);
                                }
                                // Unlike the offline path, the confirmation text here is the
                                // message the server returned.
                                builder.setMessage(mJsonObject.getString("message"))
                                        .setCancelable(false)
                                        .setPositiveButton(mActivity.getString(R.string.ok),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        dialog.dismiss();
                                                        mActivity.onBackPressed();
                                                    }
                                                }
                                        );
                                builder.create().show();
                            } else {
                                System.out.println("fail");
                            }
                        }
                        // Runs after either branch has shown its dialog, clearing title and
                        // description.
                        mEditTextTitle.setText("");
                        mEditTextDesc.setText("");
                    } else {
                        mUtility.errorDialog(mJsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    mUtility.errorDialog("Please try again");
                }
            }
        }
    }

    /**
     * Deletes the treatment on the server by its server id, then removes the matching local row
     * completely instead of marking it Inactive.
     */
    public class DeleteTreatment extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mUtility.ShowProgress();
        }

        protected String doInBackground(String... args) {
            // Runs only when the delete listener found a usable server id, so this id is neither
            // null, empty nor "-1".
            return mJsonParser.DeleteTreatment(URLClass.DELETE_Treatment, mTreatmentListModel.getServer_treatment_id());
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (isAdded())
                mUtility.HideProgress();
            if (result != null) {
                System.out.println("result...." + result);
                try {
                    JSONObject mJsonObject = new JSONObject(result);
                    if (mJsonObject.getString("success").equalsIgnoreCase("1")) {
                        // The row is matched by the treatment_id the server sends back, not the
                        // model's own id, and removed by its server id column.
                        String mArray[] = new String[]{mJsonObject.getString("treatment_id")};
                        mDbHelper.onDelete(mDbHelper.mTableTreatment, DBHelper.mFieldServerTreatmentId + "=?", mArray);
                        AlertDialog.Builder builder;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            builder = new AlertDialog.Builder(mActivity, R.style.Dialog);
                        } else {
                            builder = new AlertDialog.Builder(mActivity);
                        }
                        builder.setMessage("Treatment Deleted Successfully")
                                .setCancelable(false)
                                .setPositiveButton(mActivity.getString(R.string.ok),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                                // After OK the fragment is popped, returning to the
                                                // screen that opened it.
                                                mActivity.onBackPressed();
                                            }
                                        }
                                );
                        builder.create().show();

                    } else {
                        // A failed delete leaves the local row unchanged and shows the server's
                        // message.
                        mUtility.errorDialog(mJsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    mUtility.errorDialog("Please try again");
                }
            }
        }
    }
}
