// Stands in for OkHttp 2's Response (obfuscated name); hands on to an okhttp 2.2.0 Response.
package com.b.a;

import com.squareup.okhttp.Response;

public class aj {
    private final Response response;

    aj(Response response) { this.response = response; }

    public boolean d() { return response.isSuccessful(); }
    public String e() { return response.message(); }
    public Object h() { return response.body(); }
}
