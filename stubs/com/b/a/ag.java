// Stands in for OkHttp 2's Request (obfuscated name); holds an okhttp 2.2.0 Request.
package com.b.a;

import com.squareup.okhttp.Request;

public class ag {
    final Request request;

    ag(Request request) { this.request = request; }
}
