/*
 * Shows a splash screen that prepares the local database and push token, checks the app version
 * with the server, and then opens login or the main screen. onResume starts this flow each time
 * the screen becomes visible: with a network it runs versionCheck, otherwise it goes straight to
 * launchActivity. versionCheck compares the server's version code with a fixed local value and
 * either launches or shows an update prompt. launchActivity waits 1.5 seconds on mHandler, then
 * picks LoginActivity or MainActivity by whether a user id is stored. onPause cancels both the
 * request and the pending launch so they run again on resume.
 */
package com.ixtevan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.ixtevan.VOFiles.VoVersionCheck;
import com.ixtevan.db.DBHelper;
import com.ixtevan.interfaces.API;
import com.ixtevan.utils.Constant;
import com.ixtevan.utils.Utility;
import com.google.firebase.iid.FirebaseInstanceId;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SplashActivity extends Activity {

	Utility mUtility;

	/**
	 * Built once in onCreate; the dental.server system property can replace the default host in
	 * the base URL.
	 */
	public Retrofit mRetrofit;
	public API service;

	DBHelper mDbHelper;

	Call<VoVersionCheck> mCall;
	/**
	 * Created along with the activity, so the delayed launch runs on the main thread; onPause
	 * clears its queue.
	 */
	Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		mUtility = new Utility(SplashActivity.this);
		mDbHelper = new DBHelper(SplashActivity.this);

		//Retrofit Intilalization
		mRetrofit = new Retrofit.Builder()
				.baseUrl(System.getProperty("dental.server", "https://api.example/") + "app/index.php/webservices/")
				.addConverterFactory(GsonConverterFactory.create())
				.build();

		service = mRetrofit.create(API.class);

		//Get Device ID
		if(mUtility.getAppPrefString("DeviceToken").equalsIgnoreCase(""))
			mUtility.writeSharedPreferencesString("DeviceToken", FirebaseInstanceId.getInstance().getToken());

		try
		{
			// A failure creating or opening the database is only printed, and startup continues
			// without it.
			mDbHelper.createDataBase();
			mDbHelper.openDatabase();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Dr32cApp.activityPaused();
		// onResume checks again, so a pending check or launch is dropped here.
		if (mCall != null)
			mCall.cancel();
		mHandler.removeCallbacksAndMessages(null);
		mUtility.HideProgress();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Dr32cApp.activityResumed();

		mUtility = new Utility(SplashActivity.this);
		if(mUtility.haveInternet())
			versionCheck();
		else
			launchActivity();
	}

	public void launchActivity()
	{
		// The token is checked here and again inside the delayed task, so a token missing at
		// onCreate can still be stored before the next screen opens.
		if(mUtility.getAppPrefString("DeviceToken").equalsIgnoreCase(""))
			mUtility.writeSharedPreferencesString("DeviceToken", FirebaseInstanceId.getInstance().getToken());

		mHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// This method will be executed once the timer is over
				if(mUtility.getAppPrefString("DeviceToken").equalsIgnoreCase(""))
					mUtility.writeSharedPreferencesString("DeviceToken", FirebaseInstanceId.getInstance().getToken());

				String userId = mUtility.getAppPrefString(Constant.USER_ID);
				if(userId.equalsIgnoreCase(""))
				{
					Intent mIntent = new Intent(SplashActivity.this, LoginActivity.class);
					startActivity(mIntent);
					finish();
				}
				else
				{
					Intent mIntent = new Intent(SplashActivity.this, MainActivity.class);
					// Tells MainActivity that this start did not come from a notification tap,
					// unlike the intent the push service builds.
					mIntent.putExtra("isFromNotification",false);
					startActivity(mIntent);
					finish();
				}
			}
		}, 1500);
	}

	@Override
	protected void onDestroy()
	{
		mUtility.HideProgress();
		super.onDestroy();
	}


	public void versionCheck()
	{
		mUtility.ShowProgress();
		// The call is kept in a field so onPause can cancel it.
		mCall = service.checkVersion();
		mCall.enqueue(new Callback<VoVersionCheck>()
		{
			@Override
			public void onResponse(Call<VoVersionCheck> call, Response<VoVersionCheck> response) {

				mUtility.HideProgress();

				VoVersionCheck mVoVersionCheck = response.body();
				if (mVoVersionCheck != null)
				{
					// A missing body or a missing version code counts as current and goes straight
					// to launchActivity.
					if(mVoVersionCheck.getVersion_code() != null)
					{
						// The server value is parsed as an integer and must match exactly. For
						// example, a reply of 5 against the local 4 shows the update prompt, while
						// 4 launches.
						int versionCode = 4;
						System.out.println("versionCode-" + versionCode);
						System.out.println("mVoVersionCheck-" + mVoVersionCheck.getVersion_code());

						if (versionCode == Integer.parseInt(mVoVersionCheck.getVersion_code()))
						{
							System.out.println("LATESTVersion");
							launchActivity();
						}
						else
						{
							System.out.println("OLDVersion");

							AlertDialog.Builder alertDialog;

							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
								alertDialog = new AlertDialog.Builder(SplashActivity.this, R.style.Dialog);
							else
								alertDialog = new AlertDialog.Builder(SplashActivity.this);

							// The prompt can't be cancelled, so the user must pick a button.
							// Update opens the store page and does not launch the next screen,
							// while No Thanks goes on to launchActivity.
							alertDialog.setCancelable(false);
							alertDialog.setMessage("Check out the new update for Dr. Rowan! Available now on google play store.");

							alertDialog.setPositiveButton("Update",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {

									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.ixtevan")));
									dialog.cancel();
								}
							});

							alertDialog.setNegativeButton("No Thanks",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.cancel();
									launchActivity();
								}
							});

							alertDialog.show();
						}
					}
					else
						launchActivity();
				}
				else
					launchActivity();
			}

			// A network failure skips the check and continues as if the version were current. A
			// check cancelled by onPause does neither.
			@Override
			public void onFailure(Call<VoVersionCheck> call, Throwable t)
			{
				mUtility.HideProgress();
				t.printStackTrace();
				if (!call.isCanceled())
					launchActivity();
			}
		});
	}
}
