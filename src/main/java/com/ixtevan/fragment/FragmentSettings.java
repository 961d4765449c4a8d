/*
 * Runs the settings screen: it loads the user's profile to show when the subscription expires, and
 * it opens two dialogs, one to change the password and one to apply an agent code and promo code.
 * Each dialog checks the input and copies it into shared fields on the UI thread. It then starts
 * an AsyncTask, whose doInBackground reads those fields on a worker thread, so the fields must be
 * set before execute is called. A successful password change leads straight into a logout that
 * ends at LoginActivity. A successful promo code restarts the app at SplashActivity. onResume and
 * onDestroyView hide and then restore the host activity's bottom bar and sync view while this
 * screen is shown.
 */
package com.ixtevan.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtevan.LoginActivity;
import com.ixtevan.MainActivity;
import com.ixtevan.R;
import com.ixtevan.SplashActivity;
import com.ixtevan.services.JSONParser;
import com.ixtevan.utils.Constant;
import com.ixtevan.utils.URLClass;
import com.ixtevan.utils.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentSettings extends Fragment
{
    /**
     * Cast from the host in onCreate, so this fragment only works inside MainActivity; its title,
     * sync, delete, share and bottom-bar views are changed directly from here.
     */
    MainActivity mActivity;
    Utility mUtility;
    View createView;
    private TextView mTextViewChanagePassword,mTextViewPromoCode,mTextViewSubscription;
    private LinearLayout mLinearLayoutChangePassword,mLinearLayoutAbout,mLinearLayoutPromoCode;
    private Dialog myDialog;
    /**
     * Written by the dialog click handlers and read later by ChangeUserPassword and ApplyPromoCode
     * on a worker thread; each dialog overwrites its own values on every submit.
     */
    private  String mStringOldPw="",mStringNewPw="",mStringCOnfirmPw="",mStringAgentCode="",mStringPromoCode="";

    JSONParser mJsonParser;
    /**
     * Read once in onCreate, so a change to the stored user id is not seen until the fragment is
     * created again.
     */
    private String mStrUSerID;

    /**
     * formDate parses the server's due_date and toDate renders it in the device's default locale
     * for the expiry message.
     */
    private java.text.SimpleDateFormat formDate,toDate;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A host that is not a MainActivity fails here with a ClassCastException, before any view
        // exists.
        mActivity = (MainActivity) getActivity();
        mUtility = new Utility(mActivity);

        mStrUSerID = mUtility.getAppPrefString(Constant.USER_ID);
        formDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        toDate = new SimpleDateFormat("dd MMM, yyyy", java.util.Locale.getDefault());

        mJsonParser = new JSONParser();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        createView = inflater.inflate(R.layout.fragment_settings,container,false);

        mTextViewChanagePassword = (TextView)createView.findViewById(R.id.fragment_settings_textview_changepassword);
        mTextViewPromoCode = (TextView)createView.findViewById(R.id.fragment_settings_textview_promocode);
        mTextViewSubscription = (TextView)createView.findViewById(R.id.fragment_settings_textview_subscription_exp_msg);

        mLinearLayoutChangePassword = (LinearLayout) createView.findViewById(R.id.fragment_settings_linearlayout_changepassword);
        mLinearLayoutPromoCode = (LinearLayout) createView.findViewById(R.id.fragment_settings_linearlayout_promocode);
        mLinearLayoutAbout = (LinearLayout) createView.findViewById(R.id.fragment_settings_linearlayout_about);

        // The profile is fetched every time the view is created; when offline the expiry text
        // keeps its layout value and only the error dialog appears.
        if (mUtility.haveInternet()) {
            new GetUserDetails().execute();
        } else {
            mUtility.errorDialog(getResources().getString(R.string.txt_no_internet));
        }

        mLinearLayoutChangePassword.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // isSubscribedUser is a string compared case-insensitively with "true"; any other
                // value opens the subscription dialog with two empty strings instead of the
                // password dialog.
                if (mActivity.isSubscribedUser.equalsIgnoreCase("true")) {
                    alertChangePassword();
                } else {
                    mUtility.showSubscribtionDialog("","");
                }
            }
        });

        mLinearLayoutAbout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The title and toolbar icons are set before the fragment swap, so the About
                // screen opens showing only its title.
                mActivity.mTextViewTitle.setText(getResources().getString(R.string.txt_about));
                mActivity.mTextViewSync.setVisibility(View.GONE);
                mActivity.mImageViewDelete.setVisibility(View.GONE);
                mActivity.mImageViewShare.setVisibility(View.GONE);
                mActivity.replashFragment(new FragmentAbout(), true, null);
            }
        });

        mLinearLayoutPromoCode.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                alertPromoCode();
            }
        });

        return  createView;
    }

    public void alertChangePassword()
    {
        // Each call builds a new Dialog and overwrites myDialog; the close and change handlers
        // dismiss whatever myDialog refers to at the time they run.
        myDialog = new Dialog(mActivity);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.popup_change_password);
        myDialog.setCancelable(true);

        TextView mTextViewHeader=(TextView) myDialog.findViewById(R.id.popup_forgotpassword_textview_header);
        final EditText mEditTextOldPW = (EditText) myDialog.findViewById(R.id.popup_changepassword_edit_oldpassword);
        final EditText mEditTextNewPW = (EditText) myDialog.findViewById(R.id.popup_changepassword_edit_newpassword);
        final EditText mEditTextCOnfirmPW = (EditText) myDialog.findViewById(R.id.popup_changepassword_edit_confirmpassword);
        Button mButtonChnagePW = (Button) myDialog.findViewById(R.id.fragment_editprofile_btn_change);
        ImageView mImageViewClose = (ImageView)myDialog.findViewById(R.id.popup_forgotpassword_imageview_close);

        mButtonChnagePW.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0)
            {
                // The connection is checked before the fields are read, so when offline the typed
                // text stays in the dialog for a retry.
                if(mUtility.haveInternet())
                {
                    mStringOldPw = mEditTextOldPW.getText().toString().trim();
                    mStringNewPw = mEditTextNewPW.getText().toString().trim();
                    mStringCOnfirmPw = mEditTextCOnfirmPW.getText().toString().trim();

                    // Inputs are trimmed first, so a field holding only spaces counts as empty;
                    // the checks run in order and only the first failure is reported.
                    if (mStringOldPw.equalsIgnoreCase("")) {
                        mUtility.errorDialog("Please Enter Old Password");
                    }
                    else if (mStringNewPw.equalsIgnoreCase("")) {
                        mUtility.errorDialog("Please Enter New Password");
                    }
                    else if (mStringCOnfirmPw.equalsIgnoreCase("")) {
                        mUtility.errorDialog("Please Enter Conform Password");
                    }
                    else if (!mStringNewPw.equals(mStringCOnfirmPw))
                    {
                        mUtility.errorDialog("Password Do Not Match");
                        mEditTextCOnfirmPW.setText("");
                    }
                    else
                    {
                        // The values are already copied into the shared fields, so the dialog can
                        // be dismissed and its inputs cleared before the task starts without
                        // losing them.
                        myDialog.dismiss();
                        mEditTextOldPW.setText("");
                        mEditTextNewPW.setText("");
                        mEditTextCOnfirmPW.setText("");

                        new ChangeUserPassword().execute();
                    }
                }
                else
                {
                    mUtility.errorDialog("Internet Not Available");
                }
            }
        });

        mImageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                myDialog.dismiss();
            }
        });

        myDialog.show();
    }


    /**
     * Sends the password change for the stored user id. On status "1" it hands off to Logout;
     * otherwise it shows the server's message, and a response it cannot parse shows a retry
     * prompt.
     */
    public class ChangeUserPassword extends AsyncTask<String, String, String>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            mUtility.ShowProgress();
        }

        @Override
        protected String doInBackground(String... params)
        {
            // The confirmation is sent as the new password; it always equals mStringNewPw here,
            // because the click handler starts this task only when the two match.
            String response = mJsonParser.ChangePassword(URLClass.ChangePassword,mStrUSerID,mStringOldPw,mStringCOnfirmPw);
            Log.e("response", response);
            return response;
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            // The progress indicator is hidden only while the fragment is attached; if the view is
            // already gone, onDestroyView has hidden it.
            if (isAdded()) {
                mUtility.HideProgress();
            }
            System.out.println("result..." + result);
            try
            {
                // The reply must contain a changePassword object holding status and, on failure,
                // message; a missing key throws JSONException and reaches the same catch as
                // unparseable text.
                JSONObject mJsonObject = new JSONObject(result);
                System.out.println("result..." + result);

                JSONObject mJsonObjectCangePw = mJsonObject.getJSONObject("changePassword");
                if (mJsonObjectCangePw.getString("status").equalsIgnoreCase("1"))
                {
                    // After a password change the user is logged out
                    new Logout().execute();
                }
                else
                {
                    mUtility.errorDialog(mJsonObjectCangePw.getString("message"));
                }
            }
            catch (JSONException e)
            {
                // A malformed response is logged, and the user is asked to try again.
                System.out.println("JSONException..." + e.toString());
                mUtility.errorDialog("Please try again");
            }
        }
    }

    /**
     * Tells the server to end the session for the stored email and device id, then clears local
     * data and sends the user to the login screen.
     */
    public class Logout extends AsyncTask<String, String, String>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mUtility.ShowProgress();
        }

        @Override
        protected String doInBackground(String... params) {
            // Unlike the other tasks, this URL is built by joining MAINURL and the Logout path.
            return mJsonParser.Logout(URLClass.MAINURL + URLClass.Logout, mUtility.getAppPrefString(Constant.EMAIL),mUtility.getAppPrefString(Constant.DEVICE_ID));

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (isAdded())
                mUtility.HideProgress();

            try
            {
                JSONObject mJsonObject = new JSONObject(result);
                // Only a success value of "1" acts; any other value, or a JSONException, leaves
                // the user on this screen with no message, and the raw result is only printed.
                if (mJsonObject.getString("success").equalsIgnoreCase("1"))
                {
                    // Local data is cleared before the dialog appears, so the stored session is
                    // gone even before the user presses OK.
                    mUtility.clearAllData();
                    AlertDialog.Builder builder;

                    // Lollipop (API 21) and later get the themed Dialog style; older versions use
                    // the default builder theme.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    {
                        builder = new AlertDialog.Builder(mActivity, R.style.Dialog);
                    }
                    else
                    {
                        builder = new AlertDialog.Builder(mActivity);
                    }

                    // The dialog cannot be cancelled, so OK is the only way out; it clears data
                    // again, opens LoginActivity and finishes MainActivity so Back cannot return
                    // to this screen.
                    builder.setMessage(mJsonObject.getString("message"))
                            .setCancelable(false)
                            .setPositiveButton(mActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    dialog.dismiss();

                                    mUtility.clearAllData();

                                    Intent mIntent = new Intent(mActivity, LoginActivity.class);
                                    startActivity(mIntent);
                                    mActivity.finish();
                                }
                            });

                    builder.create().show();

                }
            }
            catch(JSONException e){}
            System.out.println("result...."+result);
        }
    }


    /**
     * The dialog is not cancelable, so the close icon or a valid apply are the only ways to leave
     * it.
     */
    public void alertPromoCode()
    {
        myDialog = new Dialog(mActivity);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.popup_promocode);
        myDialog.setCancelable(false);

        final EditText mEditTextAgentCode = (EditText) myDialog.findViewById(R.id.popup_promocode_edit_agentcode);
        final EditText mEditTextPromoCode = (EditText) myDialog.findViewById(R.id.popup_promocode_edit_promocode);
        Button mButtonApply = (Button) myDialog.findViewById(R.id.fragment_editprofile_btn_applycode);
        ImageView mImageViewClose = (ImageView)myDialog.findViewById(R.id.popup_promocode_imageview_close);

        // The promo code field is only shown for a known agent code
        mEditTextAgentCode.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                // Runs after every edit of the agent code; contains compares with equals, so the
                // trimmed text must match an entry in the host's list exactly, including case.
                if (mActivity.mArrayListAgentCode.contains(mEditTextAgentCode.getText().toString().trim()))
                {
                    mEditTextPromoCode.setVisibility(View.VISIBLE);
                } else {
                    mEditTextPromoCode.setVisibility(View.GONE);
                }
            }
        });

        mButtonApply.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if(mUtility.haveInternet())
                {
                    mStringAgentCode = mEditTextAgentCode.getText().toString().trim();
                    mStringPromoCode = mEditTextPromoCode.getText().toString().trim();

                    // Both codes are required; while the agent code is unknown the promo field is
                    // hidden but still checked, so a hidden empty field gives "Please Enter Promo
                    // Code".
                    if (mStringAgentCode.equalsIgnoreCase(""))
                    {
                        mUtility.errorDialog("Please Enter Agent Code");
                    }
                    else if (mStringPromoCode.equalsIgnoreCase("")) {
                        mUtility.errorDialog("Please Enter Promo Code");
                    }
                    else
                    {
                        myDialog.dismiss();
                        mEditTextAgentCode.setText("");
                        mEditTextPromoCode.setText("");

                        new ApplyPromoCode().execute();
                    }
                }
                else
                {
                    mUtility.errorDialog("Internet Not Available");
                }
            }
        });

        mImageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                myDialog.dismiss();
            }
        });

        myDialog.show();
    }


    /**
     * Submits the agent code and promo code for the stored user id and records the outcome in the
     * USER_SUBSCRIPTION preference.
     */
    public class ApplyPromoCode extends AsyncTask<String, String, String>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            mUtility.ShowProgress();
        }

        @Override
        protected String doInBackground(String... params)
        {
            String response = mJsonParser.ApplyPromoCode(URLClass.PromoCode,mStrUSerID,mStringAgentCode,mStringPromoCode);
            Log.e("response", response);
            return response;
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            if (isAdded()) {
                mUtility.HideProgress();
            }
            System.out.println("result..." + result);
            try
            {
                JSONObject mJsonObject = new JSONObject(result);
                System.out.println("result..." + result);
                // On success the message is shown, the subscription flag is written as "true" and
                // the app restarts at SplashActivity; MainActivity is finished so it is rebuilt
                // with the new flag.
                if (mJsonObject.getString("success").equalsIgnoreCase("1"))
                {
                    mUtility.errorDialog(mJsonObject.getString("message"));

                    mUtility.writeSharedPreferencesString(Constant.USER_SUBSCRIPTION,"true");

                    Intent mIntent = new Intent(mActivity, SplashActivity.class);
                    startActivity(mIntent);
                    mActivity.finish();
                }
                else
                {
                    // A rejected code writes "false", so a failed attempt also overwrites a
                    // subscription flag stored earlier.
                    mUtility.writeSharedPreferencesString(Constant.USER_SUBSCRIPTION,"false");

                    mUtility.errorDialog(mJsonObject.getString("message"));
                }
            }
            catch (JSONException e)
            {
                System.out.println("JSONException..." + e.toString());
            }
        }
    }


    /**
     * Loads the user's profile and, when a due date is present, writes the expiry message into the
     * subscription text view.
     */
    public class GetUserDetails extends AsyncTask<String, String, String>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mUtility.ShowProgress();
        }

        @Override
        protected String doInBackground(String... params)
        {
            String response = mJsonParser.GetUserDetails(URLClass.GetUser_Profile,mStrUSerID);
            Log.e("response", response);
            return response;
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            if (isAdded()) {
                mUtility.HideProgress();
            }
            System.out.println("result..." + result);
            try
            {
                JSONObject mJsonObject = new JSONObject(result);
                System.out.println("result..." + result);

                if (mJsonObject.getString("success").equalsIgnoreCase("1"))
                {
                    JSONObject mJsonObjectTreatment = mJsonObject.getJSONObject("userDetail");

                    // An empty due_date leaves the subscription text as the layout set it.
                    if(mJsonObjectTreatment.getString("due_date") != null && !mJsonObjectTreatment.getString("due_date").equals(""))
                    {
                        Date dueDate;
                        try {
                            // The value is parsed as "yyyy-MM-dd HH:mm:ss" and shown as "dd MMM,
                            // yyyy", so the time part is dropped; text in any other form throws
                            // ParseException, which is printed, and the message is not changed.
                            dueDate = formDate.parse(mJsonObjectTreatment.getString("due_date"));

                            mTextViewSubscription.setText("Your subscription is expired on " + toDate.format(dueDate));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
                else
                {
                    mUtility.errorDialog(mJsonObject.getString("message"));
                }
            }
            catch (JSONException e)
            {
                System.out.println("JSONException..." + e.toString());
            }
        }
    }

    @Override
    public void onDestroyView()
    {
        // The progress indicator is hidden before the view goes, so a task still running does not
        // leave it on screen; the bottom bar that onResume hid is shown again for the next screen.
        mUtility.HideProgress();
        super.onDestroyView();
        mActivity.mLinearLayoutBottom.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every return to this screen, including coming back from About, so the title,
        // sync view and bottom bar are reset each time.
        mActivity.mTextViewSync.setVisibility(View.GONE);

        mActivity.mTextViewTitle.setText("Settings");
        mActivity.mLinearLayoutBottom.setVisibility(View.GONE);
    }
}
