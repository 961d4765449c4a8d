/*
 * Shows a web page inside the app, loading the terms and conditions address when the screen opens.
 * A progress indicator appears while each page loads and is hidden when it finishes or when the
 * screen is destroyed. The back image closes the screen. Pausing and resuming report to the
 * application class.
 */
package com.ixtevan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.ixtevan.utils.URLClass;
import com.ixtevan.utils.Utility;

@SuppressLint("SetJavaScriptEnabled")
public class ActivityWebView extends Activity {

    WebView mWebView;
    Utility mUtility;
    ImageView mImageViewBack;

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_webview);
        mUtility = new Utility(this);
        mWebView = (WebView) findViewById(R.id.activity_webview_agrement);
        mImageViewBack = (ImageView) findViewById(R.id.activity_webview_imageview_back);

        mImageViewBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
            }
        });

        // The client is set before the first load so that load already shows and hides the
        // progress indicator.
        mWebView.setWebViewClient (new MyBrowser ());
        startWebView(URLClass.TermsAndCondition);

        mWebView.setWebChromeClient(new WebChromeClient() {
        });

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

    /**
     * Keeps every followed link inside this WebView and ties the progress indicator to each page's
     * start and finish.
     */
    private class MyBrowser extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading (WebView view, String url) {

            // Loading the link here and returning true keeps navigation in this view instead of
            // handing it to another app.
            view.loadUrl (url);
            return true;
        }

        public void onPageStarted (WebView view, String url, Bitmap favicon) {

            super.onPageStarted (view, url, favicon);
            mUtility.ShowProgress();
        }

        public void onPageFinished (WebView view, String url) {

            super.onPageFinished (view, url);
            mUtility.HideProgress();
        }
    }

    private void startWebView(String url) {
        // JavaScript and images are turned on before loadUrl so the first page renders with them.
        mWebView.getSettings().setLoadsImagesAutomatically(true);
        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.loadUrl(url);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        Dr32cApp.activityResumed();// On Resumed notify the Application
    }

}
