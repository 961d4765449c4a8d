/*
 * Groups helpers that act on one Activity given at construction. It offers typed reads and writes
 * of the preferences file named by Constant.PREFS_NAME, alert and custom dialogs, a progress HUD
 * that closes itself, network and email checks, keyboard hiding, and the bottom tab icons of
 * MainActivity. Reads fall back to an empty string, zero or false when a key is missing or the
 * lookup throws. The HUD and dialog fields keep the latest instance so later calls and click
 * handlers can close it.
 */
package com.ixtevan.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.ixtevan.MainActivity;
import com.ixtevan.R;
import com.ixtevan.view.ProgressHUD;

public class Utility {

	/**
	 * Holds only the HUD from the most recent ShowProgress call, which is the one HideProgress
	 * closes.
	 */
	public ProgressHUD mProgressHUD;
	private Dialog myDialog,myDialogSubscription;
	Activity mActivity;

	public Utility(Activity mActivity) {
		this.mActivity = mActivity;
	}

	/**
	 * Each write opens the file in private mode and commits synchronously, so a getAppPref call
	 * made after this returns sees the new value.
	 */
	public void writeSharedPreferencesString(String name, String value) {

		SharedPreferences settings = mActivity
				.getSharedPreferences(Constant.PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putString(name, value);

		// Commit the edits!
		editor.commit();

	}

	public void writeSharedPreferencesInt(String name, int value) {

		SharedPreferences settings = mActivity
				.getSharedPreferences(Constant.PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putInt(name, value);

		// Commit the edits!
		editor.commit();

	}

	public void writeSharedPreferencesBool(String name, Boolean value) {

		SharedPreferences settings = mActivity
				.getSharedPreferences(Constant.PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putBoolean(name, value);

		// Commit the edits!
		editor.commit();

	}

	/**
	 * Removes every key in the shared file, including the login and subscription entries, not only
	 * those written through this instance.
	 */
	public void clearAllData() {
		SharedPreferences settings = mActivity.getSharedPreferences(
				Constant.PREFS_NAME, Context.MODE_PRIVATE);
		settings.edit().clear().commit();
	}

	/**
	 * Returns "" both when the key is absent and when the lookup throws, so callers cannot tell
	 * the two apart.
	 */
	public String getAppPrefString(String pref) {
		String result = "";

		try {
			SharedPreferences settings = mActivity
					.getSharedPreferences(Constant.PREFS_NAME, Context.MODE_PRIVATE);
			result = settings.getString(pref, "");
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return result;
	}

	/**
	 * Missing keys and failures both give 0.
	 */
	public Integer getAppPrefInt(String pref) {
		Integer result = 0;

		try {
			SharedPreferences settings = mActivity
					.getSharedPreferences(Constant.PREFS_NAME, Context.MODE_PRIVATE);
			result = settings.getInt(pref, 0);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return result;
	}

	/**
	 * Missing keys and failures both give false.
	 */
	public Boolean getAppPrefBool(String pref) {
		Boolean result = false;

		try {
			SharedPreferences settings = mActivity
					.getSharedPreferences(Constant.PREFS_NAME, Context.MODE_PRIVATE);
			result = settings.getBoolean(pref, false);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return result;
	}

	public void errorDialog(String message) {
		android.app.AlertDialog.Builder mBuilder;
		// R.style.Dialog is applied only on API 21 and later; older versions use the default
		// theme.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mBuilder = new android.app.AlertDialog.Builder(mActivity,R.style.Dialog);
		} else {
			mBuilder = new android.app.AlertDialog.Builder(mActivity);
		}
		mBuilder.setMessage(message);
		// Not cancelable, so back presses and outside touches are ignored and only OK closes it.
		mBuilder.setCancelable(false);
		mBuilder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		mBuilder.show();

	}

	public boolean haveInternet() {
		ConnectivityManager connectivityManager = (ConnectivityManager) mActivity
				.getSystemService(mActivity.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// Any connected active network counts, and both roaming branches return true, so roaming
		// never changes the answer. No active network gives false.
		if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
			if (activeNetworkInfo.isRoaming()) {
				return true;
			} else {
				return true;
			}
		} else {

			return false;
		}
	}

	public void hideKeyboard() {
		// Check if no view has focus:
		View view = mActivity.getCurrentFocus();
		// With no focused view there is no window token to pass, so nothing happens.
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) mActivity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public final boolean isValidEmail(String target) {
		if (target == null) {
			return false;
		} else {
			// Null is rejected before the platform email pattern is applied to the whole string.
			return android.util.Patterns.EMAIL_ADDRESS.matcher(target)
					.matches();
		}
	}

	public void ShowProgress() {
		mProgressHUD = ProgressHUD.showDialog(mActivity, true, false,
				new DialogInterface.OnCancelListener() {

					// Cancelling the HUD runs no extra code.
					@Override
					public void onCancel(DialogInterface dialog) {

					}

				});
		// The Handler is bound to the calling thread's looper. Each timer closes whatever HUD the
		// field holds when it fires. For example, calls at 0 s and 10 s leave the second HUD
		// closed at 15 s, not 25 s.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				HideProgress();

			}

		}, 15000);
	}

	public void HideProgress() {
		try {
			// Does nothing when no HUD was shown or it is already closed. Exceptions from dismiss
			// are printed, not thrown.
			if (mProgressHUD != null && mProgressHUD.isShowing()) {
				mProgressHUD.dismiss();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void showDialog(String mStringTitle, String mStringMSG) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			myDialog = new Dialog(mActivity, R.style.Dialog);
		} else {
			myDialog = new Dialog(mActivity);
		}
		myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		myDialog.setContentView(R.layout.alert_dialog);
		myDialog.setCancelable(true);
		// A transparent window background lets the alert_dialog layout's own shape show through.
		myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Only the message is placed in the layout; the title argument is not shown.
		TextView view=(TextView) myDialog.findViewById(R.id.input_dialog_txt_lable);
		view.setText(mStringMSG);

		TextView mTextViewOk = (TextView) myDialog
				.findViewById(R.id.input_dialog_txt_ok);
		mTextViewOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});

		myDialog.show();

	}

	public void showSubscribtionDialog(String mStringTitle, String mStringMSG) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			myDialogSubscription = new Dialog(mActivity, R.style.Dialog);
		} else {
			myDialogSubscription = new Dialog(mActivity);
		}
		myDialogSubscription.requestWindowFeature(Window.FEATURE_NO_TITLE);
		myDialogSubscription.setContentView(R.layout.alertsubscribtion);
		myDialogSubscription.setCancelable(true);
		// Color value 0 is fully transparent, the same as Color.TRANSPARENT in showDialog.
		myDialogSubscription.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		TextView view=(TextView) myDialogSubscription.findViewById(R.id.input_dialog_txt_lable);

		TextView mTextViewOk = (TextView) myDialogSubscription
				.findViewById(R.id.input_dialog_txt_ok);
		final TextView mTextViewno = (TextView) myDialogSubscription
				.findViewById(R.id.input_dialog_txt_contact);
		mTextViewOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myDialogSubscription.dismiss();
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				// Dials whatever number the layout shows in the contact view, so changing that
				// text changes the number called.
				callIntent.setData(Uri.parse("tel:" + mTextViewno.getText().toString()));
				// Without CALL_PHONE granted, OK only closes the dialog and no call starts.
				if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
					mActivity.startActivity(callIntent);
				}
			}
		});

		myDialogSubscription.show();

	}

	public static void setBottomImages(MainActivity mActivity, int selection) {
		mActivity.mImageViewAppointment.setImageResource(R.drawable.ic_unselected_appointment);
		mActivity.mImageViewPatient.setImageResource(R.drawable.ic_unselected_patient);
		mActivity.mImageViewTreatment.setImageResource(R.drawable.ic_unselected_treatment);
		mActivity.mImageViewDrug.setImageResource(R.drawable.ic_unselected_drug);
		mActivity.mImageViewReport.setImageResource(R.drawable.ic_unselected_report);
		// All five icons are reset first, so exactly one is highlighted: 1 appointment, 2 patient,
		// 3 treatment, 4 drug, 5 report. Any other value leaves all five unselected.
		switch (selection){
			case 1:
				mActivity.mImageViewAppointment.setImageResource(R.drawable.ic_selected_appointment);
				break;
			case 2:
				mActivity.mImageViewPatient.setImageResource(R.drawable.ic_selected_patient);
				break;
			case 3:
				mActivity.mImageViewTreatment.setImageResource(R.drawable.ic_selected_treatment);
				break;
			case 4:
				mActivity.mImageViewDrug.setImageResource(R.drawable.ic_selected_drug);
				break;
			case 5:
				mActivity.mImageViewReport.setImageResource(R.drawable.ic_selected_report);
				break;
		}
	}
}
