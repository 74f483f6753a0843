// Stands in for OkHttp 2's OkHttpClient (obfuscated name); extends OkHttpClient of okhttp 2.2.0.
package com.b.a;

import com.squareup.okhttp.OkHttpClient;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class ad extends OkHttpClient {
    public void a(long timeout, TimeUnit unit) { setConnectTimeout(timeout, unit); }
    public void b(long timeout, TimeUnit unit) { setReadTimeout(timeout, unit); }
    public Call a(ag request) { return new Call(newCall(request.request)); }

    /** OkHttp's Call (unnamed in the code). */
    public static class Call {
        private final com.squareup.okhttp.Call call;
        Call(com.squareup.okhttp.Call call) { this.call = call; }
        public aj a() throws IOException { return new aj(call.execute()); }
    }
}
