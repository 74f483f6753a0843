/*
 * Sends one flight search as a JSON POST on a background thread and passes the parsed reply back
 * on the main thread, showing the optional progress bar meanwhile.
 */
package com.beldario.appid1427.flights;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Posts the signed search that FlightsSearchRequest built as a JSON body and hands the parsed reply
 * (null on any failure) to FlightsSearchActivity.onSearchResponse.
 */
public class FlightsSearchTask extends AsyncTask<Void, Void, Object> {
    static final String SEARCH_URL = "http://api.travelpayouts.com/v1/flight_search";
    Context context;
    String logTag;
    org.json.simple.JSONObject search;
    ProgressBar progressIcon;

    public FlightsSearchTask(Context context, String logTag, org.json.simple.JSONObject search, ProgressBar progressIcon) {
        this.context = context;
        this.logTag = logTag;
        this.search = search;
        this.progressIcon = progressIcon;
    }

    @Override
    protected void onPreExecute() {
        if (progressIcon != null) progressIcon.setVisibility(View.VISIBLE);
    }

    @Override
    protected Object doInBackground(Void... params) {
        try {
            HttpPost post = new HttpPost(SEARCH_URL);
            // The search object is serialized as UTF-8 JSON text with an application/json content
            // type.
            StringEntity body = new StringEntity(search.toString(), HTTP.UTF_8);
            body.setContentType("application/json");
            post.setEntity(body);
            HttpResponse response = new DefaultHttpClient().execute(post);
            String reply = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
            Log.d(logTag, "search reply= " + reply);
            // The result is whatever JSON value the reply text holds, such as a JSONObject; any
            // network, read or parse exception yields null instead.
            return new org.json.simple.parser.JSONParser().parse(reply);
        } catch (Exception e) {
            Log.d(logTag, "search failed", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        // The context must be a FlightsSearchActivity, because the result is delivered through a
        // cast; the bar is hidden on success and failure alike.
        if (progressIcon != null) progressIcon.setVisibility(View.GONE);
        ((FlightsSearchActivity) context).onSearchResponse(result);
    }
}
