// Stands in for Robospice's persistence.exception.CacheCreationException (obfuscated name); extends the robospice-cache 1.4.14 one.
package com.octo.android.robospice.c.a;

import com.octo.android.robospice.persistence.exception.CacheCreationException;

public class a_2 extends CacheCreationException {
    public a_2(String message) { super(message); }
}
