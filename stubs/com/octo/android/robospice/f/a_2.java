// Stands in for Robospice's retrofit.RetrofitGsonSpiceService (obfuscated name); extends the robospice-retrofit 1.4.14 one.
package com.octo.android.robospice.f;

import com.octo.android.robospice.retrofit.RetrofitGsonSpiceService;

public abstract class a_2 extends RetrofitGsonSpiceService {
}
