// Stands in for OkHttp 2's RequestBody (obfuscated name); holds an okhttp 2.2.0 RequestBody.
package com.b.a;

import com.squareup.okhttp.RequestBody;

public class ai {
    final RequestBody body;

    ai(RequestBody body) { this.body = body; }
}
