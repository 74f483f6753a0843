/*
 * Shows a web page. onCreate inflates the web layout, attaches a ProgressWebViewClient so a
 * spinner covers the page while it loads, enables JavaScript, and loads the "url" extra of the
 * launching Intent. The action bar gets its buttons from web_action_bar_buttons, and selections
 * are passed on to the parent handler.
 */
package com.beldario.appid1427.web_module;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.beldario.appid1427.R;
import com.beldario.appid1427.helper.SubActivity;

public class WebActivity extends SubActivity {
    WebView webView;
    String url;

    @Override
    public void setActionBarTitle() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.web);
        webView = (WebView) findViewById(R.id.web_webView);
        // The client is set before loadUrl, so the first page start already shows the loading
        // overlay.
        webView.setWebViewClient(new ProgressWebViewClient(this, webView));
        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        url = getIntent().getStringExtra("url");
        // A null or empty "url" extra loads nothing and leaves the WebView blank.
        if (url != null && !url.equals(""))
            webView.loadUrl(url);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.web_action_bar_buttons, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }
}
