package com.beldario.appid1427.flights;

import com.b.a.ad;
import com.b.a.ae;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import retrofit.client.Request;
import retrofit.client.UrlConnectionClient;

public class TimeoutUrlConnectionClient extends UrlConnectionClient {
    private final ae client;

    public TimeoutUrlConnectionClient() {
        this(buildConfig());
    }
    public TimeoutUrlConnectionClient(ad config) {
        client = new ae(config);
    }
    /**
     * Both values set on the config are 6000 ms (6 seconds), and the no-argument constructor
     * always uses this config.
     */
    private static ad buildConfig() {
        ad config = new ad();
        config.a(6000L, TimeUnit.MILLISECONDS);
        config.b(6000L, TimeUnit.MILLISECONDS);
        return config;
    }
    /**
     * Every request opens its connection through the wrapped client rather than the superclass
     * default.
     */
    @Override protected HttpURLConnection openConnection(Request request) throws IOException {
        return client.a(new URL(request.getUrl()));
    }
}
