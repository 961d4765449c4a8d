/*
 * Collects sign-up details, checks them on the device, and posts them with the push token to the
 * registration endpoint. In onCreate, eye-icon taps on the two password fields toggle whether the
 * text is shown. The agreement text opens a web page through a clickable span and also toggles the
 * checkbox. The sign-up button runs checks that stop at the first failure, then starts
 * UserRegister. That task sends the trimmed values held in the activity's fields from a background
 * thread, then shows the server's message and closes the screen on success. The lifecycle
 * callbacks report visibility to Dr32cApp, which the push service reads.
 */
package com.ixtevan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtevan.services.JSONParser;
import com.ixtevan.utils.URLClass;
import com.ixtevan.utils.Utility;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"deprecation", "UnusedAssignment"})
public class RegisterActivity extends Activity
{
	EditText mEditTextFirstName, mEditTextLastName, mEditTextEmail, mEditTextPassword, mEditTextConformPassword,
			 mEditTextPhoneNumber;

	Button mButtonSignUp;

	CheckBox mCheckBoxAgreement;

	TextView mTextViewAgreement;

	// True means the next eye tap on that field will reveal its text; false means it will hide it
	// again.
	Boolean isShowPassword = true;
	Boolean isShowConfirmPassword = true;

	Utility mUtility;

	JSONParser mParser;
	String mStringFirstName = "";
	String mStringLastName = "";
	String mStringEmail = "";
	String mStringPassword = "";
	String mStringConformPassword = "";
	String mStringPhoneNumber = "";
	// Sent as the device-type argument of the registration call and not changed anywhere in this
	// class.
	String mStringIsAndroidDevices = "0";
	// Push token sent with the registration, read from preferences or fetched from Firebase when
	// the stored value is empty.
	String mStringDevicesID = "";

	// Follows the checkbox through its listener; the sign-up checks read the checkbox itself, not
	// this flag.
	boolean isAgrementSelected = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		mUtility = new Utility(RegisterActivity.this);

		mParser = new JSONParser();

		//Findview By Ids
		mEditTextFirstName = (EditText) findViewById(R.id.activity_register_edit_first_name);
		mEditTextLastName = (EditText) findViewById(R.id.activity_register_edit_last_name);
		mEditTextEmail = (EditText) findViewById(R.id.activity_register_edit_email);
		mEditTextPassword = (EditText) findViewById(R.id.activity_register_edit_password);
		mEditTextConformPassword = (EditText) findViewById(R.id.activity_register_edit_conform_password);
		mEditTextPhoneNumber = (EditText) findViewById(R.id.activity_register_edit_phone_number);
		mButtonSignUp = (Button) findViewById(R.id.activity_register_btn_sine_up);
		mCheckBoxAgreement = (CheckBox) findViewById(R.id.actiity_register_checkbox_agrement);
		mTextViewAgreement = (TextView) findViewById(R.id.actiity_register_textview_agrement);
		// The agreement string is parsed as HTML and then wrapped so part of it becomes a link;
		// LinkMovementMethod is what lets that span react to taps.
		mTextViewAgreement.setText(Html.fromHtml(getResources().getString(R.string.user_agrement)));
		mTextViewAgreement.setMovementMethod(LinkMovementMethod.getInstance());
		// The cast relies on the movement method set just above, which makes the view keep its
		// text as a Spannable.
		Spannable mSpannable = (Spannable) mTextViewAgreement.getText();
		mTextViewAgreement.setText(addClickablePart(mSpannable), TextView.BufferType.SPANNABLE);

		//Save token to prefs
		mStringDevicesID = mUtility.getAppPrefString("DeviceToken");
		// The stored token is reused across launches, so Firebase is asked only when none is
		// saved.
		if (mStringDevicesID.equalsIgnoreCase(""))
		{
			mStringDevicesID = FirebaseInstanceId.getInstance().getToken();
			mUtility.writeSharedPreferencesString("DeviceToken", mStringDevicesID);
		}

		mEditTextPassword.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Index 2 of getCompoundDrawables is the right-hand drawable, since the array is
				// ordered left, top, right, bottom.
				final int DRAWABLE_RIGHT = 2;

				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					// A release counts as an eye tap when its x is within one drawable width of
					// the field's right edge. For example, with getRight at 1000 and a 60-pixel
					// icon, any x from 940 up toggles the field.
					if (event.getRawX() >= (mEditTextPassword.getRight() - mEditTextPassword.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width()))
					{
						if (isShowPassword)
						{
							// The visible-password variation shows the text
							mEditTextPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
							mEditTextPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_password, 0, R.drawable.ic_passwordhide, 0);
							isShowPassword = false;
						}
						else
						{
							// Icon and input type change together, so the eye shows the action the
							// next tap will perform.
							mEditTextPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_password, 0, R.drawable.ic_passwordshow, 0);
							mEditTextPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
							isShowPassword = true;
						}
						// Returning true consumes the release, so the field does not also handle
						// it as an ordinary tap.
						return true;
					}
				}
				return false;
			}
		});

		mEditTextConformPassword.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				final int DRAWABLE_RIGHT = 2;
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					if (event.getRawX() >= (mEditTextConformPassword.getRight() - mEditTextConformPassword.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width()))
					{
						if (isShowConfirmPassword)
						{
							// The visible-password variation shows the text
							mEditTextConformPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
							mEditTextConformPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_confirm_password, 0, R.drawable.ic_passwordhide, 0);
							isShowConfirmPassword = false;
						}
						else
						{
							mEditTextConformPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_confirm_password, 0, R.drawable.ic_passwordshow, 0);
							mEditTextConformPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
							isShowConfirmPassword = true;
						}
						return true;
					}
				}
				return false;
			}
		});

		mCheckBoxAgreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
					isAgrementSelected = true;
				else
					isAgrementSelected = false;
			}
		});

		// setChecked also fires the checkbox listener, which sets the same flag a second time to
		// the same value.
		mTextViewAgreement.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (isAgrementSelected)
				{
					isAgrementSelected = false;
					mCheckBoxAgreement.setChecked(false);
				}
				else
				{
					isAgrementSelected = true;
					mCheckBoxAgreement.setChecked(true);
				}
			}
		});

		mButtonSignUp.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Connectivity is checked first, so with no network the fields are neither read
				// nor validated.
				if (mUtility.haveInternet())
				{
					mStringFirstName = mEditTextFirstName.getText().toString().trim();
					mStringLastName = mEditTextLastName.getText().toString().trim();
					mStringEmail = mEditTextEmail.getText().toString().trim();
					mStringPassword = mEditTextPassword.getText().toString().trim();
					mStringConformPassword = mEditTextConformPassword.getText().toString().trim();
					mStringPhoneNumber = mEditTextPhoneNumber.getText().toString().trim();

					// Checks run in this fixed order and only the first failing one shows a
					// dialog. The phone checks come before the confirm-password checks, so an
					// empty confirm field is reported only once the phone number passes. Example:
					// a phone entry of 12345 has length 5, fails the under-10 test, and stops
					// there. The final match test is exact and case-sensitive on the trimmed
					// values.
					if (mStringFirstName.equalsIgnoreCase(""))
					{
						mUtility.errorDialog("Please Enter First Name");
					}
					else if (mStringLastName.equalsIgnoreCase(""))
					{
						mUtility.errorDialog(
								"Please Enter Last Name");
					}
					else if (mStringEmail.equalsIgnoreCase(""))
					{
						mUtility.errorDialog(
								"Please Enter Email");
					}
					else if (!mUtility.isValidEmail(mStringEmail))
					{
						mUtility.errorDialog(
								"Please Enter Valid Email");
						// Only the invalid email and the mismatched confirm password are cleared;
						// other failures leave the input as typed.
						mEditTextEmail.setText("");
					}
					else if (mStringPassword.equalsIgnoreCase(""))
					{
						mUtility.errorDialog(
								"Please Enter Password");
					}
					else if (mStringPhoneNumber.equalsIgnoreCase(""))
					{
						mUtility.errorDialog(
								"Please Enter Phone Number");
					}
					else if (mStringPhoneNumber.length() < 10)
					{
						mUtility.errorDialog("Please Enter Valid Phone Number");
					}
					else if (mStringConformPassword.equalsIgnoreCase(""))
					{
						mUtility.errorDialog("Please Enter Confirm Password");
					}
					else if (!mStringPassword.equals(mStringConformPassword))
					{
						mUtility.errorDialog("Password Do Not Match");
						mEditTextConformPassword.setText("");
					}
					else if (!mCheckBoxAgreement.isChecked())
					{
						mUtility.errorDialog("Please click on terms of service");
					}
					else
					{
						new UserRegister().execute();
					}
				}
				else
				{
					mUtility.errorDialog("Internet Not Available");
				}
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Reports this screen as visible to Dr32cApp, whose isActivityVisible the push service
		// consults.
		Dr32cApp.activityResumed();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		Dr32cApp.activityPaused();
	}

	@Override
	protected void onDestroy()
	{
		// Closes any progress dialog still showing, for a screen destroyed while registration is
		// running.
		mUtility.HideProgress();
		super.onDestroy();
	}

	// Copies the text and makes the range from character 15 to the end open ActivityWebView when
	// tapped. The text must be at least 15 characters long, or setSpan throws.
	private SpannableStringBuilder addClickablePart(Spannable str)
	{
		SpannableStringBuilder ssb = new SpannableStringBuilder(str);
		ClickableSpan clickableSpan = new ClickableSpan()
		{
			@Override
			public void onClick(View widget)
			{
				Intent mIntent = new Intent(RegisterActivity.this,ActivityWebView.class);
				startActivity(mIntent);

			}
		};
		ssb.setSpan(clickableSpan, 15, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ssb;
	}

	// Reads the activity's field values from the background thread; the button handler assigns
	// them immediately before execute.
	public class UserRegister extends AsyncTask<String,String,String> {
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			mUtility.ShowProgress();
		}

		@Override
		protected String doInBackground(String... strings) {
			// Arguments go in the order names, phone, email, password, device type, token; the
			// parser returns the response body as a string.
			return mParser.Register(URLClass.User_Registrer,mStringFirstName,mStringLastName,mStringPhoneNumber,mStringEmail,mStringPassword,mStringIsAndroidDevices,mStringDevicesID);
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			mUtility.HideProgress();

			// A null result only closes the progress dialog and shows nothing else.
			if (result != null)
			{
				System.out.println("result...."+result);
				try
				{
					JSONObject mJsonObject = new JSONObject(result);
					// Registration counts as successful only when success is the string 1; any
					// other value shows the server's message as an error. A missing success or
					// message key ends in the JSONException handler.
					if (mJsonObject.getString("success").equalsIgnoreCase("1"))
					{
						AlertDialog.Builder builder;

						// The custom dialog theme is applied from level 21 up; older devices get
						// the default look.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
						{
							builder = new AlertDialog.Builder(RegisterActivity.this, R.style.Dialog);
						}
						else
						{
							builder = new AlertDialog.Builder(RegisterActivity.this);
						}

						// The dialog can't be cancelled, so OK is the only way out; it closes this
						// screen and returns to the previous one in the back stack.
						builder.setMessage(mJsonObject.getString("message"))
								.setCancelable(false)
								.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int id)
							{
								dialog.dismiss();
								finish();
							}
						});

						builder.create().show();
					}
					else
					{
						mUtility.errorDialog(mJsonObject.getString("message"));
					}
				}
				catch (JSONException e)
				{
					mUtility.errorDialog("Please try again");
				}
			}
		}
	}
}
