/*
 * Posts one vote on the IntentService worker thread, one intent at a time. The form holds type,
 * add and server_id, is sent UTF-8 encoded with the Apache HTTP client, and the response body is
 * only logged. An IOException is logged and dropped, so the sender gets no result.
 */
package com.beldario.appid1427.map_module.contact_page;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends one vote for a place to the server: extra "method" "plus" or "minus", extra "id" its
 * server id.
 */
public class IntentServiceRating extends IntentService {

    public IntentServiceRating() {
        super("IntentServiceRating");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("type", "rating"));
        // Any method but "minus", a missing one included, counts as +1.
        params.add(new BasicNameValuePair("add", "minus".equals(intent.getStringExtra("method")) ? "-1" : "1"));
        params.add(new BasicNameValuePair("server_id", intent.getStringExtra("id")));
        try {
            HttpPost post = new HttpPost("http://mapserver.example/map/api/saveDataFromApp");
            post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            // The blocking call is fine here because onHandleIntent runs off the main thread.
            Log.d("IntentServiceRating", EntityUtils.toString(new DefaultHttpClient().execute(post).getEntity()));
        } catch (IOException e) {
            Log.d("IntentServiceRating", "rating not sent", e);
        }
    }
}
