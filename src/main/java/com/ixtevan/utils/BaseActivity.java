/*
 * Base activity for subclasses to extend. On creation it turns on the indeterminate title-bar
 * progress indicator and builds a JobRunner and a Settings tied to this activity. Subclasses pass
 * jobs to the runner through execute or executeWithMessage, show or hide the spinner with
 * showProgress and hideProgress, and read or write TextView and CheckBox contents by view id.
 * onResume clears the spinner each time the activity returns to the front.
 */
package com.ixtevan.utils;

import android.os.Bundle;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.ixtevan.Dr32cApp;

public class BaseActivity extends SherlockFragmentActivity {

	private Dr32cApp application;
	protected Settings settings;
	private JobRunner runner;

	@SuppressWarnings("rawtypes")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // Window features must be requested before any content view is set, so subclasses set
	    // their layout only after calling super.onCreate.
	    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		application = (Dr32cApp) getApplication();

		runner = new JobRunner(this);
		settings = new Settings(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears any spinner left on from before the activity was paused.
		hideProgress();
	}

	@SuppressWarnings("rawtypes")
	protected void execute(JobRunner.Job job) {
		runner.runBackground(job);
	}

	@SuppressWarnings("rawtypes")
	protected void executeWithMessage(int message, JobRunner.Job job) {
		runner.run(message, job);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home icon behaves like the back key, and the call still goes on to super, whose
		// result is returned.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}
	public void showProgress() {
		try {
			// Sets visibility through the Sherlock helper and the support method. Any exception
			// from either call is swallowed, so the method never throws.
			getSherlock().setProgressBarIndeterminateVisibility (Boolean.TRUE);
			setSupportProgressBarIndeterminateVisibility(true);
		} catch (Exception e) {
		}
	}

	public void hideProgress() {
		try {
			getSherlock().setProgressBarIndeterminateVisibility (Boolean.FALSE);
			setSupportProgressBarIndeterminateVisibility(false);
		} catch (Exception e) {
		}
	}

	protected void setCtrlText(int ctrlId,String text){
		// The cast fails with ClassCastException if the id names a view that is not a TextView; an
		// id with no view is ignored.
		TextView txt = (TextView) findViewById(ctrlId);
		if(txt!=null) txt.setText(text);
	}
	
	protected String getCtrlText(int ctrlId){
		TextView txt = (TextView) findViewById(ctrlId);
		// Returns null when no view has this id, so callers must check before use.
		if(txt!=null) return txt.getText().toString();
		return null;
	}
	
	protected void setCheck(int ctrlId,boolean b){
		CheckBox chk = (CheckBox) findViewById(ctrlId);
		if(chk != null) chk.setChecked(b);
	}
	
	protected boolean getCheck(int ctrlId){
		CheckBox chk = (CheckBox) findViewById(ctrlId);
		// An id with no view reads as unchecked.
		if(chk != null) return chk.isChecked();
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
