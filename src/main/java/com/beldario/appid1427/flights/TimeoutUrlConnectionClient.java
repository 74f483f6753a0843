/*
 * A Retrofit client that opens each request's URL through OkHttp's URL factory instead of the
 * platform connection, so the timeouts set on the OkHttp client apply to every call.
 */
package com.beldario.appid1427.flights;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import retrofit.client.Request;
import retrofit.client.UrlConnectionClient;

public class TimeoutUrlConnectionClient extends UrlConnectionClient {
    private final OkUrlFactory client;

    public TimeoutUrlConnectionClient() {
        this(buildConfig());
    }
    public TimeoutUrlConnectionClient(OkHttpClient config) {
        client = new OkUrlFactory(config);
    }
    /**
     * Default setup: up to six seconds to connect and six to read before a call fails with a
     * timeout.
     */
    private static OkHttpClient buildConfig() {
        OkHttpClient config = new OkHttpClient();
        config.setConnectTimeout(6000L, TimeUnit.MILLISECONDS);
        config.setReadTimeout(6000L, TimeUnit.MILLISECONDS);
        return config;
    }
    @Override protected HttpURLConnection openConnection(Request request) throws IOException {
        return client.open(new URL(request.getUrl()));
    }
}
