/*
 * A form that adds a drug with a title and description for the current user. The button checks for
 * network first, then checks that the trimmed title and then the description are non-empty, and
 * only then starts AddDrugs. AddDrugs sends the fields and the saved user id to the server and
 * shows the server's "message" in a dialog. On success it also clears both fields.
 */
package com.ixtevan.fragment;

import android.os.AsyncTask;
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
import com.ixtevan.services.JSONParser;
import com.ixtevan.utils.Constant;
import com.ixtevan.utils.URLClass;
import com.ixtevan.utils.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentPatientDrugs extends Fragment{

    MainActivity mActivity;
    JSONParser mJsonParser;
    Utility mUtility;
    View createView;
    EditText mEditTextTitle,mEditTextDesc;
    Button mButtonAddDrug;
    String mStringTitle ="",mStringDescription="";
    String mStringUSerID="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (MainActivity) getActivity();
        mUtility = new Utility(mActivity);
        mJsonParser = new JSONParser();
        // The user id is read once here, so a later change to the stored preference is not seen
        // until the fragment is created again.
        mStringUSerID=mUtility.getAppPrefString(Constant.USER_ID);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        createView = inflater.inflate(R.layout.fragment_add_drugs,container,false);
        mEditTextTitle = (EditText)createView.findViewById(R.id.fragment_add_drugs_edit_title);
        mEditTextDesc = (EditText)createView.findViewById(R.id.fragment_add_drugs_edit_desc);
        mButtonAddDrug = (Button)createView.findViewById(R.id.fragment_add_drugs_btn_add);

        mButtonAddDrug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked before the fields, so when offline only the internet
                // error is shown.
                if(mUtility.haveInternet()) {
                    // Trimmed, so a title made only of spaces counts as empty. The values go into
                    // fields that doInBackground reads later.
                    mStringTitle = mEditTextTitle.getText().toString().trim();
                    mStringDescription = mEditTextDesc.getText().toString().trim();

                    if (mStringTitle.equalsIgnoreCase("")) {
                        mUtility.errorDialog("Please Enter Drug Title");
                    } else if (mStringDescription.equalsIgnoreCase("")) {
                        mUtility.errorDialog("Please Enter Drug Desc");
                    }else {
                        new AddDrugs().execute();
                    }
                }
                    else
                    {
                        mUtility.errorDialog("Internet Not Available");
                    }
            }
        });

        return createView;
    }

    @Override
    public void onDestroyView() {
        mUtility.HideProgress();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the activity title on every resume, because other screens change it.
        mActivity.mTextViewTitle.setText(getString(R.string.title_add_drug));
    }

    public class AddDrugs extends AsyncTask<String,String,String>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mUtility.ShowProgress();
        }

        @Override
        protected String doInBackground(String... params) {
            // Uses the title and description saved on the click, not the current text in the
            // fields.
            return mJsonParser.AddDrugs(URLClass.ADD_Drug,mStringUSerID,"",mStringTitle,mStringDescription,false);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Hides the dialog only while the fragment is still added; otherwise onDestroyView has
            // already closed it.
            if (isAdded()) {
                mUtility.HideProgress();
            }
            if (result != null) {
                System.out.println("result...."+result);
                JSONObject mJsonObject=null;
                try {
                    mJsonObject=new JSONObject(result);
                    // Only "1" counts as success and clears the form for the next entry. Any other
                    // value shows the server message and keeps the text. A reply that is not JSON,
                    // or that lacks "success" or "message", shows no dialog.
                    if (mJsonObject.getString("success").equalsIgnoreCase("1")){
                        mUtility.errorDialog(mJsonObject.getString("message"));
                        mEditTextTitle.setText("");
                        mEditTextDesc.setText("");
                    }
                    else {
                      mUtility.errorDialog(mJsonObject.getString("message"));
                    }
                } catch (JSONException e) {}
            }
        }
    }
}
