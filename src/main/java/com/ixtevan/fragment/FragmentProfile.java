/*
 * Shows the signed-in user's profile as read-only text, taken from the local application-user
 * table for the user id kept in app preferences. With a connection, a background task first asks
 * the server for the user's profile, and only when it answers success "1" does it fill the views
 * from the local table. Without a connection, the views are filled from that table straight away.
 * While the fragment is visible it takes over the host activity's shared toolbar, turning the
 * delete icon into an edit button, and hands the toolbar back when its view is destroyed.
 */
package com.ixtevan.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixtevan.MainActivity;
import com.ixtevan.R;
import com.ixtevan.db.DBHelper;
import com.ixtevan.db.DataHolder;
import com.ixtevan.services.AgeCalculate;
import com.ixtevan.services.JSONParser;
import com.ixtevan.utils.Constant;
import com.ixtevan.utils.URLClass;
import com.ixtevan.utils.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentProfile extends Fragment {

    View createView;
    MainActivity mActivity;
    Utility mUtility;
    JSONParser mJsonParser;
    DBHelper mDbHelper;
    private Button mButtonEditProfile;
    private RadioButton mRadioButtonMale;
    private RadioButton mRadioButtonFemale;
    private TextView mTextViewFullName;
    private TextView mTextViewFirstName;
    private TextView mTextViewEmail;
    private TextView mTextViewPhone;
    private TextView mTextViewAddress;
    private TextView mTextViewDob;
    private TextView mTextViewDegree;
    private TextView mTextViewClinicName;
    private TextView mTextViewOpeningTime;
    private TextView mTextViewClosingTime;
    private TextView mTextViewDays;
    private TextView mTextViewAge;
    private ImageView mImageViewUserProfilePic;
    private SimpleDateFormat mSimpleDateFormat, mSimpleSendDateFormat;
    private SimpleDateFormat mTimeFormateFull, mTimeFormatter, mTimeSendFormatter;
    private String mStrUSerID = "";

    /**
     * Runs before onCreateView, so the user id, database helper and date formats are ready before
     * any load starts. Dates are stored as yyyy-MM-dd and shown as dd-MM-yyyy. Clinic times are
     * stored as HH:mm:ss and shown in 12-hour form.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (MainActivity) getActivity();
        mUtility = new Utility(mActivity);
        mDbHelper = new DBHelper(mActivity);
        mStrUSerID = mUtility.getAppPrefString((Constant.USER_ID));

        mTimeFormateFull = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        mSimpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        mSimpleSendDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        mTimeFormatter = new SimpleDateFormat("h:mm a");
        mTimeSendFormatter = new SimpleDateFormat("HH:mm:ss");

        mJsonParser = new JSONParser();
    }

    /**
     * The gender radio buttons are disabled, so gender can only be seen here, not changed.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        createView = inflater.inflate(R.layout.fragment_profile, container, false);

        mTextViewFullName = (TextView) createView.findViewById(R.id.fragment_editprofile_tv_fullname);
        mTextViewFirstName = (TextView) createView.findViewById(R.id.fragment_editprofile_tv_firstname);
        mTextViewEmail = (TextView) createView.findViewById(R.id.fragment_editprofile_tv_email);
        mTextViewPhone = (TextView) createView.findViewById(R.id.fragment_editprofile_tv_mobileNo);
        mTextViewAddress = (TextView) createView.findViewById(R.id.fragment_editprofile_tv_address);
        mTextViewDob = (TextView) createView.findViewById(R.id.fragment_editprofile_tv_dob);
        mTextViewDegree = (TextView) createView.findViewById(R.id.fragment_editprofile_tv_degree);
        mTextViewClinicName = (TextView) createView.findViewById(R.id.fragment_editprofile_tv_clinicname);
        mTextViewOpeningTime = (TextView) createView.findViewById(R.id.fragment_editprofile_tv_openingtime);
        mTextViewClosingTime = (TextView) createView.findViewById(R.id.fragment_editprofile_tv_closingtime);
        mTextViewDays = (TextView) createView.findViewById(R.id.fragment_editprofile_textview_days);
        mTextViewAge = (TextView) createView.findViewById(R.id.fragment_profile_textview_age);
        mButtonEditProfile = (Button) createView.findViewById(R.id.fragment_editprofile_btn_editprofile);
        mRadioButtonMale = (RadioButton) createView.findViewById(R.id.fragment_edit_appointment_radiobutton_male);
        mRadioButtonFemale = (RadioButton) createView.findViewById(R.id.fragment_edit_appointment_radiobutton_female);
        mImageViewUserProfilePic = (ImageView) createView.findViewById(R.id.fragment_editprofile_iv_profilepic);
        mRadioButtonMale.setEnabled(false);
        mRadioButtonFemale.setEnabled(false);

        // Both branches end in getDBUserDetails(). The online branch reaches it only after the
        // server reply arrives, and only when that reply reports success.
        if (mUtility.haveInternet()) {
            new GetUserDetails().execute();
        } else {
            getDBUserDetails();
        }
        // The activity's delete icon is shared with other screens, so this listener is set each
        // time the view is created, to open the profile edit screen from here.
        mActivity.mImageViewDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.replashFragment(new FragmentProfileEdit(), true, null);
            }
        });

        return createView;
    }

    /**
     * Sets up the shared toolbar on every resume, since other fragments may have changed it:
     * profile title, edit icon shown, and sync, share and the bottom bar hidden.
     */
    @Override
    public void onResume() {
        super.onResume();
        mActivity.mTextViewTitle.setText(getString(R.string.txt_profile));
        mActivity.mImageViewDelete.setVisibility(View.VISIBLE);
        mActivity.mTextViewSync.setVisibility(View.GONE);
        mActivity.mImageViewDelete.setImageResource(R.drawable.ic_edit_icon);
        mActivity.mImageViewShare.setVisibility(View.GONE);
        mActivity.mLinearLayoutBottom.setVisibility(View.GONE);
    }

    /**
     * Undoes what onResume set: the icon goes back to the delete image and is hidden, and sync and
     * the bottom bar are shown again. Share stays hidden. The progress indicator is hidden first
     * so that a pending fetch does not leave it on screen.
     */
    @Override
    public void onDestroyView() {
        mUtility.HideProgress();
        super.onDestroyView();
        mActivity.mImageViewDelete.setImageResource(R.drawable.ic_delete);
        mActivity.mImageViewDelete.setVisibility(View.GONE);
        mActivity.mTextViewSync.setVisibility(View.VISIBLE);
        mActivity.mLinearLayoutBottom.setVisibility(View.VISIBLE);
    }

    /**
     * Fetches the profile for mStrUSerID off the main thread, then hands the display back to the
     * local-table read.
     */
    public class GetUserDetails extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mUtility.ShowProgress();
        }

        @Override
        protected String doInBackground(String... params) {
            String response = mJsonParser.GetUserDetails(URLClass.GetUser_Profile, mStrUSerID);
            Log.e("response", response);
            return response;
        }

        /**
         * The progress indicator is hidden only while the fragment is still attached. The reply is
         * still parsed after that. A reply whose "success" is not "1" shows the server's "message"
         * in an error dialog. Malformed JSON is only printed, so the views stay empty.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (isAdded())
                mUtility.HideProgress();

            System.out.println("result..." + result);
            try {
                JSONObject mJsonObject = new JSONObject(result);
                System.out.println("result..." + result);
                if (mJsonObject.getString("success").equalsIgnoreCase("1")) {
                    getDBUserDetails();
                } else {
                    mUtility.errorDialog(mJsonObject.getString("message"));
                }
            } catch (JSONException e) {
                System.out.println("JSONException..." + e.toString());
            }
        }
    }

    /**
     * Fills every profile view from the local rows whose user id matches mStrUSerID. Each row
     * writes over the same views, so if there are several rows the last one is what shows. Any
     * exception inside is caught with no action, which leaves the views as far as they had been
     * filled.
     */
    private void getDBUserDetails() {
        try {
            String sql = "select * from "
                    + mDbHelper.mTableApplicationUser + " where "
                    + mDbHelper.mFieldUserId
                    + " = " + "'" + mStrUSerID + "'";
            System.out.println("Local url " + sql);
            DataHolder mDataHolder = mDbHelper.read(sql);
            System.out.println("getDBUserDetails : " + sql + " : " + mDataHolder.get_Listholder().size());
            if (mDataHolder != null
                    ) {
                for (int i = 0; i < mDataHolder.get_Listholder().size(); i++) {
                    // Both name views show the same text, "Dr. " plus first and last name. For
                    // example, first "Ann" and last "Lee" give "Dr. Ann Lee".
                    mTextViewFirstName.setText("Dr. " + mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldFirstName)
                            + " " + mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldLastName));

                    mTextViewFullName.setText("Dr. " + mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldFirstName)
                            + " " + mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldLastName));

                    mTextViewEmail.setText(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldEmail));
                    mTextViewPhone.setText(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldContactNO));
                    mTextViewAddress.setText(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldAddress));

                    // The check ignores case. "m" or "M" selects male and the male picture. Any
                    // other value selects female.
                    String gender = (mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldGender));
                    if (gender.toLowerCase().equals("m")) {
                        mRadioButtonMale.setChecked(true);
                        mImageViewUserProfilePic.setImageResource(R.drawable.ic_patient_male);
                    } else {
                        mRadioButtonFemale.setChecked(true);
                        mImageViewUserProfilePic.setImageResource(R.drawable.ic_patient_female);
                    }

                    String dob = (mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldDOB));
                    // A null, empty or all-zero date shows the placeholder "DD-MM-YYYY", and no
                    // age is shown.
                    if (dob != null && !dob.equals("")) {
                        if (dob.equalsIgnoreCase("0000-00-00")) {
                            mTextViewDob.setText("DD-MM-YYYY");
                        } else {

                            // A stored date such as "1990-05-20" is shown as "20-05-1990". The age
                            // line then reads "Age  :- " plus the whole years, with two spaces
                            // before the colon. If parsing fails, the date and age views keep
                            // their previous text.
                            Calendar cal = Calendar.getInstance();
                            Date dobDate;

                            try {
                                dobDate = mSimpleSendDateFormat.parse(dob);
                                cal.setTime(dobDate);

                                mTextViewDob.setText(mSimpleDateFormat.format(dobDate));
                                AgeCalculate age = calculateAge(cal.getTime());
                                mTextViewAge.setText("Age " + " :- " + age.getYears());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        mTextViewDob.setText("DD-MM-YYYY");
                    }

                    mTextViewDegree.setText(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldDegree));
                    mTextViewClinicName.setText(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldClinicName));

                    String openingTime = (mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldClinicStartTime));
                    String closingTime = (mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldClinicEndTime));

                    // Both times are parsed in one try, so if either one fails, neither view is
                    // updated. For example, "14:30:00" is shown as "2:30 PM", with the AM/PM
                    // marker taken from the default locale.
                    try {
                        Date openDate = mTimeSendFormatter.parse(openingTime);
                        Date closeDate = mTimeSendFormatter.parse(closingTime);
                        mTextViewOpeningTime.setText(mTimeFormatter.format(openDate));
                        mTextViewClosingTime.setText(mTimeFormatter.format(closeDate));

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    mTextViewDays.setText(mDataHolder.get_Listholder().get(i).get(mDbHelper.mFieldClinicDay));
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Splits the time from birthDate to now into whole years, months and leftover days, counted by
     * calendar fields rather than elapsed milliseconds. For example, take a birth on month 5, day
     * 20, and now on month 3, day 10, with a year gap of 34. The month difference is -2, so years
     * becomes 33 and months 12-5+3=10. Day 10 is before day 20, so months drops to 9.
     */
    private static AgeCalculate calculateAge(Date birthDate) {
        int years = 0;
        int months = 0;
        int days = 0;

        Calendar birthDay = Calendar.getInstance();
        birthDay.setTimeInMillis(birthDate.getTime());

        long currentTime = System.currentTimeMillis();

        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(currentTime);

        int currYear = now.get(Calendar.YEAR);
        int birthYear = birthDay.get(Calendar.YEAR);
        years = currYear - birthYear;


        // Calendar.MONTH is zero-based, so one is added to both months. The differences do not
        // change, but the 12-minus formula below needs one-based values.
        int currMonth = now.get(Calendar.MONTH) + 1;
        int birthMonth = birthDay.get(Calendar.MONTH) + 1;
        months = currMonth - birthMonth;

        if (months < 0) {
            years--;
            months = 12 - birthMonth + currMonth;

            if (now.get(Calendar.DAY_OF_MONTH) < birthDay.get(Calendar.DAY_OF_MONTH))
                months--;
        } else if (months == 0 && now.get(Calendar.DAY_OF_MONTH) < birthDay.get(Calendar.DAY_OF_MONTH)) {
            years--;
            months = 11;
        }

        if (now.get(Calendar.DAY_OF_MONTH) > birthDay.get(Calendar.DAY_OF_MONTH)) {
            days = now.get(Calendar.DAY_OF_MONTH) - birthDay.get(Calendar.DAY_OF_MONTH);
        } else if (now.get(Calendar.DAY_OF_MONTH) < birthDay.get(Calendar.DAY_OF_MONTH)) {
            int today = now.get(Calendar.DAY_OF_MONTH);
            now.add(Calendar.MONTH, -1);
            days = now.getActualMaximum(Calendar.DAY_OF_MONTH) - birthDay.get(Calendar.DAY_OF_MONTH) + today;
        } else {
            days = 0;
            if (months == 12) {
                years++;
                months = 0;
            }
        }

        return new AgeCalculate(days, months, years);
    }
}
