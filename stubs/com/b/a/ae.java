// Stands in for OkHttp 2's OkUrlFactory (obfuscated name); hands on to okhttp-urlconnection 2.2.0.
package com.b.a;

import com.squareup.okhttp.OkUrlFactory;
import java.net.HttpURLConnection;
import java.net.URL;

public class ae {
    private final OkUrlFactory factory;

    public ae(ad client) { factory = new OkUrlFactory(client); }

    public HttpURLConnection a(URL url) { return factory.open(url); }
}
