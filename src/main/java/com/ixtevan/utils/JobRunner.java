package com.ixtevan.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

/**
 * Runs a screen's job off the UI thread and hands its result back on the UI thread. With run, a
 * progress dialog shows the given message until the job is done.
 */
public class JobRunner {

	/** doInBackground runs off the UI thread; its result goes to onPostExecute on the UI thread. */
	public interface Job<T> {
		T doInBackground();

		void onPostExecute(T result);
	}

	private Activity activity;

	public JobRunner(Activity activity) {
		this.activity = activity;
	}

	public <T> void runBackground(Job<T> job) {
		start(job, null);
	}

	public <T> void run(int message, Job<T> job) {
		start(job, ProgressDialog.show(activity, null, activity.getString(message), true, false));
	}

	private <T> void start(final Job<T> job, final ProgressDialog dialog) {
		new AsyncTask<Void, Void, T>() {
			@Override
			protected T doInBackground(Void... params) {
				return job.doInBackground();
			}

			@Override
			protected void onPostExecute(T result) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				job.onPostExecute(result);
			}
		}.execute();
	}
}
