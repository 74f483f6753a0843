// Stands in for Robospice's retrofit.RetrofitSpiceService (obfuscated name); extends the robospice-retrofit 1.4.14 one.
package com.octo.android.robospice.f;

import com.octo.android.robospice.retrofit.RetrofitSpiceService;

public abstract class b_2 extends RetrofitSpiceService {
}
