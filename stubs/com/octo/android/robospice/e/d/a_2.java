// Stands in for Robospice's request.simple.SimpleTextRequest (obfuscated name); extends the robospice 1.4.14 one.
package com.octo.android.robospice.e.d;

import com.octo.android.robospice.request.simple.SimpleTextRequest;

public class a_2 extends SimpleTextRequest {
    public a_2(String url) { super(url); }
}
