/*
 * Shows a spinner over a WebView while a page loads. onPageStarted adds a full-size LinearLayout
 * holding a centered ProgressBar as a child of the WebView. onPageFinished and onReceivedError
 * remove that overlay and set loadFinished. shouldOverrideUrlLoading keeps link navigation inside
 * the same WebView. The overlay and progressBar fields are shared between the callbacks, so each
 * page start replaces the previous overlay; the remaining overrides only log.
 */
package com.beldario.appid1427.web_module;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class ProgressWebViewClient extends WebViewClient {
    /**
     * Set false when a page starts and true when it finishes or fails to load.
     */
    boolean loadFinished;
    ProgressBar progressBar;
    LinearLayout overlay;
    Context context;
    WebView webView;
    final String tag = "MyWebViewClient";

    /**
     * The overlay is added to and removed from this stored WebView, not the view passed to each
     * callback.
     */
    public ProgressWebViewClient(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        Log.d(tag, "doUpdateVisitedHistory");
    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        Log.d(tag, "onFormResubmission");
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        Log.d(tag, "onLoadResource");
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Log.d(tag, "Finish Load");
        // Removing a view that is not a child leaves the WebView unchanged. A finish that follows
        // an error therefore needs no extra check.
        webView.removeView(overlay);
        loadFinished = true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Log.d(tag, "onPageStarted");
        loadFinished = false;
        // A page started again before it finished (a redirect) replaces the overlay it has.
        webView.removeView(overlay);

        // The overlay fills the WebView in both directions; the weight of 1 only matters inside a
        // LinearLayout parent.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1F);

        overlay = new LinearLayout(context);
        overlay.setBackgroundColor(Color.BLACK);
        overlay.getBackground().setAlpha(-255);

        LinearLayout.LayoutParams paramsProgress;
        progressBar = new ProgressBar(context);
        // Weighted wrap-content params are used from API 12 (HONEYCOMB_MR1) upward, plain ones
        // below it; both get centered gravity next.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
            paramsProgress = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1F);
        else
            paramsProgress = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsProgress.gravity = Gravity.CENTER;

        overlay.addView(progressBar, paramsProgress);
        webView.addView(overlay, params);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Log.d(tag, "Error Load");
        webView.removeView(overlay);
        loadFinished = true;
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        Log.d(tag, "onReceivedHttpAuthRequest");
    }

    @Override
    public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
        Log.d(tag, "onReceivedLoginRequest");
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        Log.d(tag, "onReceivedSslError");
    }

    @Override
    public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
        Log.d(tag, "onTooManyRedirects");
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.d(tag, "Start Load");
        // Loading the URL in the same view and returning true keeps each clicked link in this
        // WebView. The new load calls onPageStarted again, which shows a new overlay.
        view.loadUrl(url);
        return true;
    }
}
