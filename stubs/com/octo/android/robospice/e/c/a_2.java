// Stands in for Robospice's request.retrofit.RetrofitSpiceRequest (obfuscated name); extends the robospice-retrofit 1.4.14 one.
package com.octo.android.robospice.e.c;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public abstract class a_2<T, I> extends RetrofitSpiceRequest<T, I> {
    public a_2(Class<T> resultClass, Class<I> retrofitedInterfaceClass) { super(resultClass, retrofitedInterfaceClass); }
}
