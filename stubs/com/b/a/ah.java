// Stands in for OkHttp 2's Request.Builder (obfuscated name); hands on to okhttp 2.2.0.
package com.b.a;

import com.squareup.okhttp.Request;

public class ah {
    private final Request.Builder builder = new Request.Builder();

    public ah a(String url) { builder.url(url); return this; }
    public ah a(ai body) { builder.post(body.body); return this; }
    public ag a() { return new ag(builder.build()); }
}
