// Stands in for Robospice's request.listener.RequestListener (obfuscated name and members); SpiceManager adapts it.
package com.octo.android.robospice.e.a;

public interface c_2<T> {
    void a(com.octo.android.robospice.c.a.e spiceException); // onRequestFailure
    void a(T result);                                         // onRequestSuccess
}
