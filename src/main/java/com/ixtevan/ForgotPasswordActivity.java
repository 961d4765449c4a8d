/*
 * Asks the server to send a password reset for an email address. A button tap checks for a
 * connection and then validates the email. A background task then posts the email and reads the
 * reply. A status of 1 shows the server's message in a dialog whose OK button closes the screen.
 * Any other status, or an unreadable reply, shows an error dialog and leaves the screen open.
 */
package com.ixtevan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixtevan.services.JSONParser;
import com.ixtevan.utils.URLClass;
import com.ixtevan.utils.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends Activity {

    JSONParser mParser;
    Utility mUtility;
    EditText mEditTextEmail;
    Button mButtonSend;
    String mStringEmail="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        mUtility=new Utility(this);
        mParser=new JSONParser();

        mEditTextEmail=(EditText)findViewById(R.id.activity_forgot_password_edit_email);
        mButtonSend=(Button)findViewById(R.id.activity_forgot_password_btn_send);

        mButtonSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                mStringEmail=mEditTextEmail.getText().toString().trim();

                // Connectivity is checked before the field, so offline taps always get the
                // connection message, even with an empty email.
                if (mUtility.haveInternet()){

                    // An empty email only gets a message. A malformed one also clears the field.
                    if (mStringEmail.equalsIgnoreCase("")){
                        mUtility.errorDialog("Please Enter Email");
                    }else if (!mUtility.isValidEmail(mStringEmail)){
                        mUtility.errorDialog("Please Enter Valid Email");
                        mEditTextEmail.setText("");
                    }else{
                        new ForgotPassword().execute();

                    }

                }else{
                    mUtility.errorDialog("Internet Not Available");
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        Dr32cApp.activityResumed();// On Resumed notify the Application
    }

    @Override
    protected void onPause() {
        super.onPause();

        Dr32cApp.activityPaused();// On Pause notify the Application
    }

    @Override
    protected void onDestroy() {
        mUtility.HideProgress();
        super.onDestroy();
    }

    public class ForgotPassword extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mUtility.ShowProgress();
        }

        @Override
        protected String doInBackground(String... params) {

            // Posts the trimmed email read at tap time to the change password address and returns
            // the raw reply, or null.
            return mParser.Forgotpassword(URLClass.ChangePassword,mStringEmail);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            mUtility.HideProgress();

            // A null reply only hides the progress indicator and shows nothing else.
            if (result != null) {

                System.out.println("result...."+result);

                try {
                    JSONObject mJsonObject=new JSONObject(result);

                    if (mJsonObject.getString("status").equalsIgnoreCase("1")){

                        AlertDialog.Builder builder;
                        // Android 5.0 (API 21) and later get the app's dialog style, and earlier
                        // versions get the default dialog.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                            builder = new AlertDialog.Builder(ForgotPasswordActivity.this,R.style.Dialog);
                        else
                            builder = new AlertDialog.Builder(ForgotPasswordActivity.this);
                        builder.setMessage(mJsonObject.getString("message"))
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                });
                        builder.create().show();

                    }else{
                        mUtility.errorDialog(mJsonObject.getString("message"));
                    }

                } catch (JSONException e) {
                    mUtility.errorDialog("Please try again");
                }

            }
        }

    }
}
